package com.briravio.application.limousin.routesDL.routeRemoveDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.container.AppContext;
import app.poi.PoiController;
import app.poi.PoiKeys;
import app.routes.download.DownloadConstants;
import app.routes.download.RoutesRemovalManager;
import app.web.Localizer;

/**
 * Permet d'afficher un message et de supprimer une route
 */
public abstract class RouteRemoveDialog{

    /**
     * Interface de notification de suppression de route
     */
    public interface RemoveCallback{
        void onRemoved();
    }

    /**
     * Action de suppression de route
     */
    public void removeRoute(final String routeId, String routeVersion, AppContext appCtx, RemoveCallback removeCallback, Activity activity) {
        // The controller is reset first, and only when it holds the route being removed; a null id
        // never matches.
        final PoiController ctrl = (PoiController) appCtx.getAttribute(PoiKeys.tag);
        if (ctrl != null) {
            final String poiControllerId = ctrl.getId();
            if(poiControllerId != null && poiControllerId.equals(routeId))
                ctrl.reset();
        }
        // The removal manager is read from the context on each call and must be registered under
        // this key.
        RoutesRemovalManager routeReadyManager = (RoutesRemovalManager) appCtx.getAttribute(DownloadConstants.removalManagerKey);
        routeReadyManager.removeRoute(routeId, routeVersion, activity);
        // The callback is optional and runs only after removeRoute has returned.
        if(removeCallback != null)
            removeCallback.onRemoved();
    }

    /**
     * Affiche le message de suppression de route après confirmation positive du message,
     * lance l'action de suppression
     */
    public void showConfirmDialog(final String routeId, final String routeVersion, final Activity activity, final AppContext appCtx, final RemoveCallback removeCallback) {
        // The activity must still be live, because the builder and the dialog are tied to it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Localizer.translate("RouteRemoveDialog.message"))
               .setTitle(Localizer.translate("RouteRemoveDialog.title"))
               .setPositiveButton(Localizer.translate("RouteRemoveDialog.ok"), new DialogInterface.OnClickListener() {
                           // Removal runs only from the positive button; AlertDialog dismisses
                           // itself on either button.
                           public void onClick(DialogInterface dialog, int id) {
                               removeRoute(routeId, routeVersion, appCtx, removeCallback, activity);
                           }})
               .setNegativeButton(Localizer.translate("RouteRemoveDialog.cancel"), new DialogInterface.OnClickListener() {
                           // Cancelling leaves the route in place and does not call the callback.
                           public void onClick(DialogInterface dialog, int id) {
                               // User cancelled the dialog
                           }});
        builder.create().show();
    }

    /****
     * Affichage d'une boite de dialogue par défaut, a surcharger
     */
    public abstract void showAlertDialog(String message);
}
