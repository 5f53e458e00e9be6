package app.routes.download;

import android.app.Activity;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

/**
 * Interface du gestionnaire des routes téléchargées. Cette interface fournit toutes les méthodes de gestion des
 * téléchargements.
 * 
 */
public interface RoutesRemovalManager extends IRoutesDownloadManager {

    /**
     * Supprime une route.
     *
     * @param routeName
     *            le nom de la route à supprimer.
     * @param destId
     *            l'identifiant de la destination.
     */
    void removeRoute(String routeName, String destId, Activity activity);

}
