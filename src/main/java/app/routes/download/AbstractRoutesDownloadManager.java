package app.routes.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import app.history.HistoryStore;
import app.index.IndexCodec;
import app.index.IndexEntry;
import app.thumbnail.ThumbCache;
import app.update.UpdateTask;
import app.web.Localizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base for route download managers. The route id sets, the running downloaders and the progress
 * notifications are static. All instances and the background download and removal threads
 * therefore share them; init fills the rest per instance.
 */
public abstract class AbstractRoutesDownloadManager implements RoutesRemovalManager {

    /** répertoire des index des routes */
    public static String crcDirectory;

    /** répertoire des index des routes téléchargées */
    public static String downloadDirectory;

    /** liste des routes téléchargées */
    public static Set<String> downloadedRouteIds = Collections.synchronizedSet(new HashSet<String>());

    /** liste des routes en cours de téléchargement */
    public static Set<String> downloadingRouteIds = Collections.synchronizedSet(new HashSet<String>());

    /** tâches de téléchargement en cours, par id de route */
    public static Map<String, Runnable> downloaders = Collections.synchronizedMap(new HashMap<String, Runnable>());

    public String routesCrcPath;

    public String mainCrcName;

    public String routesDirectory;

    /** adresse du site à télécharger */
    public String serverUrl;

    /** titre des notifications de téléchargement */
    public String appDirectory;

    public String packageName;

    public Context context;

    /** La map stocke les objets avec l'id de chaque téléchargement et la notification associée. */
    public static Map<String, DownloadNotification> progressNotifications = new HashMap<String, DownloadNotification>();

    /** Le dialogue de supression de route. */
    public ProgressDialog progressDialog;

    /** Historique des adresses consultées, utilisé pour recharger la page d'une route téléchargée. */
    public HistoryStore dataListener;

    /** La référence sur la WebView à recharger. */
    public WeakReference<WebView> webViewRef;

    /** Prévenu à la fin de chaque téléchargement. */
    public ThumbCache completionListener;

    /** icône affichée en cas de téléchargement réussi */
    public int successIcon;

    /** La référence sur le handler principal de l'application. */
    public WeakReference<Handler> handlerRef;

    /**
     * Retourne l'adresse de la page d'une route, à compléter par l'id de la route.
     * 
     * @return l'adresse de base.
     */
    public abstract String getRouteBaseUrl();

    /**
     * Retourne l'adresse de la page rechargée après la suppression d'une route.
     * 
     * @return l'adresse, ou null pour ne pas recharger.
     */
    public abstract String getDestinationUrl();

    /**
     * Initialisation du DownloadManager.
     * 
     * @param crcDir
     *            répertoire des index des routes
     * @param downloadDir
     *            répertoire des index des routes téléchargées
     * @param serverUrl
     *            URL de base du serveur à télécharger
     * @param routesDirectory
     *            le réprtoire des ressources de l'application
     * @param routesCrcPath
     *            index des ressources du serveur à télécharger
     * @param appDirectory
     *            titre des notifications de téléchargement
     * @param mainCrcName
     *            nom de l'index local
     * @param context
     *            contexte de l'application
     * @param packageName
     *            nom du package de l'application
     * @param reloader
     *            WebView à recharger
     * @param listener
     *            historique des adresses consultées
     * @param successIcon
     *            icône affichée en cas de téléchargement réussi
     * @param handler
     *            handler principal de l'application
     * @param thumbListener
     *            prévenu à la fin de chaque téléchargement
     */
    public void init(String crcDir, String downloadDir, String serverUrl, String routesDirectory,
            String routesCrcPath, String appDirectory, String mainCrcName, Context context, String packageName,
            final WebView reloader, HistoryStore listener, int successIcon, Handler handler,
            ThumbCache thumbListener) {

        // crcDirectory and downloadDirectory get file names appended directly, so both must end
        // with a separator. Each file in downloadDirectory must end in a 7-character suffix:
        // route12-FR.CRC becomes route12. The set is only added to, so ids from earlier calls
        // remain.
        crcDirectory = crcDir;
        downloadDirectory = downloadDir;

        File downloadedRoutesDirectory = new File(downloadDirectory);
        if (downloadedRoutesDirectory.exists()) {
            String[] childFiles = downloadedRoutesDirectory.list();
            if (childFiles != null) {
                for (String s : childFiles) {
                    // retire le suffixe "-XX.CRC" pour obtenir l'id de la route
                    downloadedRouteIds.add(s.substring(0, s.length() - 7));
                }
            }
        }
        else {
            downloadedRoutesDirectory.mkdirs();
        }

        this.serverUrl = serverUrl;
        this.routesDirectory = routesDirectory;
        this.routesCrcPath = routesCrcPath;
        this.appDirectory = appDirectory;
        this.mainCrcName = mainCrcName;
        this.packageName = packageName;
        this.context = context;
        // The WebView and handler are held weakly, so this manager does not keep them alive. Every
        // use reads the reference and skips its work when the reference is cleared.
        this.webViewRef = new WeakReference<WebView>(reloader);
        this.dataListener = listener;
        this.successIcon = successIcon;
        this.handlerRef = new WeakReference<Handler>(handler);

        this.completionListener = thumbListener;
    }

    /**
     * Supprime toutes les notifications de téléchargement.
     */
    public void cancelAllNotifications() {
        // Récupère tous les objets stockés dans la Map progressNotifications
        Set<Map.Entry<String, DownloadNotification>> mapEntry = progressNotifications.entrySet();
        // Entries stay in the map, so progress queries still answer after this.
        for (Map.Entry<String, DownloadNotification> entry : mapEntry) {
            // et annule la notification associée
            entry.getValue().cancelNotification();
        }
    }

    /**
     * Modifie le contexte de l'application.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Modifie la référence sur le handler de l'application.
     * 
     * @param h
     *            le handler.
     */
    public void setHandler(Handler h) {
        this.handlerRef = new WeakReference<Handler>(h);
    }

    /**
     * Enregistre une route comme téléchargée.
     * 
     * @param id
     *            l'id de la route téléchargée.
     * @param version
     *            le nom de la route.
     */
    public void markDownloaded(String id, String version) {
        // version is not used; only the id is recorded.
        downloadedRouteIds.add(id);
    }

    /**
     * Modifie l'historique des adresses consultées.
     * 
     * @param listener
     *            l'historique.
     */
    public void setDataListener(HistoryStore listener) {
        this.dataListener = listener;
    }

    /**
     * Modifie la référence sur la WebView à recharger.
     * 
     * @param reloader
     *            la WebView.
     */
    public void setWebView(WebView reloader) {
        this.webViewRef = new WeakReference<WebView>(reloader);
    }

    @Override
    public String[] getDownloadedRouteIds() {
        return downloadedRouteIds.toArray(new String[downloadedRouteIds.size()]);
    }

    /**
     * The notification is registered before the thread starts, so progress queries find it at
     * once. routesCrcPath is the server index and mainCrcName the local index, and the download
     * runs on its own named thread.
     */
    @Override
    public void startDownload(String routeId, String routeName) {
        // prépare l'affichage de la notification du téléchargement de la route
        DownloadNotification notif = new DownloadNotification(routeId, routeName, packageName, appDirectory, context);
        // et l'ajoute à la Map avec l'id de la route.
        progressNotifications.put(routeId, notif);

        // instancie le téléchargement
        RouteDownloadTask routeUpdate = new RouteDownloadTask(serverUrl, routesDirectory, routesCrcPath, mainCrcName,
                notif, downloadDirectory, routeId, Localizer.getLocale().getLanguage());
        DownloaderTask routeDownloader = new DownloaderTask(routeUpdate, routeId, routeName);
        // exécute le téléchargement
        downloaders.put(routeId, routeDownloader);
        new Thread(routeDownloader, routeId + " downloader").start();
    }

    @Override
    public String getDownloadProgressMega(String routeId) {
        // Returns "?" for a route with no notification; otherwise the whole megabytes, without
        // unit.
        DownloadNotification notification = progressNotifications.get(routeId);
        if (notification == null) {
            return "?";
        }
        else {
            return formatSize(notification.getDoneBytes(), false);
        }
    }

    @Override
    public String getDownloadProgressPercent(String routeId) {
        DownloadNotification notification = progressNotifications.get(routeId);
        if (notification == null) {
            return "?";
        }

        // Floors the percentage: 74.9 becomes "74".
        double percent = notification.getProgressPercent();

        return Integer.toString((int) Math.floor(percent));
    }

    @Override
    public boolean isRouteDownloaded(String routeId) {
        return downloadedRouteIds.contains(routeId);
    }

    @Override
    public boolean isRouteUpdateAvailable(String routeId) {
        // True only while a DownloaderTask for this route is running.
        if (downloadingRouteIds.contains(routeId)) {
            return true;
        }
        return false;
    }

    @Override
    public void removeRoute(String routeId, String destinationId, Activity activity) {
        /*
         * La route est supprimée en tâche de fond.
         */
        RouteDeleter deleter = new RouteDeleter(routesDirectory, mainCrcName, getDownloadedRouteIds());
        // The deleter gets a snapshot of the downloaded ids taken now. Files the route shares with
        // any other downloaded route are kept.
        new Thread(new RemoverTask(deleter, routeId, destinationId, activity), routeId + " remover").start();
    }

    @Override
    public String getRouteDirectory(String routeId) {
        // Returns the bytes that removing the route would free, in whole megabytes with unit.
        long size = getRouteSize(routeId);
        if (size == -1)
            return "?";
        return formatSize(size, true);
    }

    @Override
    public String getRouteVersion(String routeId) {
        // Returns the bytes still missing for the route, in whole megabytes with unit, or "?" when
        // its index cannot be read.
        long size = getRemainingBytes(routeId);
        if (size == -1)
            return "?";
        return formatSize(size, true);
    }

    /**
     * Formate une taille en octets, toujours exprimée en Mo.
     */
    public final String formatSize(long size, boolean showUnit) {
        // Splits size into base-1024 digits and always prints the megabyte digit, without adding
        // larger units: 5,242,880 gives "5 Mo" and 500,000 gives "0 Mo".
        String[] units = { "o", "Ko", "Mo", "Go", "To" };
        long scaled[] = new long[units.length];
        int i = 0;
        do {
            scaled[i] = size % 1024;
            size /= 1024;
            i++;
        } while (size >= 1024L && i < scaled.length);
        scaled[i] = size;
        return "" + scaled[2] + (showUnit ? (" " + units[2]) : "");
    }

    /**
     * Encode une valeur pour l'insérer dans une chaîne JavaScript entre apostrophes.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Retourne la taille du répertoire sur le disque.
     * 
     * @param routeId
     *            l'id de la route.
     * @return la taille du répertoire associé à la route.
     */
    public long getRouteSize(String routeId) {
        RouteDeleter deleter = new RouteDeleter(routesDirectory, mainCrcName, getDownloadedRouteIds());
        return deleter.getRemovableSize(routeId);
    }

    /**
     * Retourne l'écart en octet avec l'état d'origine.
     * 
     * @param routeId
     *            l'id de la route.
     * @return la différence en octet ou -1 en cas d'erreur.
     */
    public long getRemainingBytes(String routeId) {
        // crcDirectory is concatenated directly. The result counts the size of every indexed file
        // that is missing under routesDirectory or whose length differs. Take a at 100 bytes
        // present, b at 200 missing and c at 300 found with 250: the result is 500. An unreadable
        // index gives -1.
        File mainIdxFile = new File(crcDirectory + routeId + "-" + Localizer.getLocale().getLanguage().toUpperCase()
                + ".CRC");
        try {
            Map<String, IndexEntry> entries = new IndexCodec().read(null, new FileInputStream(mainIdxFile), true);
            long result = 0;
            for (Iterator<String> iterator = entries.keySet().iterator(); iterator.hasNext();) {
                String name = iterator.next();
                IndexEntry entry = entries.get(name);
                File file = new File(routesDirectory, name);
                if (file.exists() && file.length() == entry.size)
                    continue;
                result += entry.size;
            }
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Ce thread supprime une route téléchargée et met à jour l'interface graphique.
     */
    public final class RemoverTask implements Runnable {
        public final RouteDeleter deleter;

        public String routeId;

        public String destinationId;

        public WeakReference<Activity> activityRef;

        /**
         * Only a weak reference to the activity is kept, so a closed activity is not held during
         * deletion.
         */
        public RemoverTask(RouteDeleter deleter, String routeName, String destId, Activity activity) {
            this.deleter = deleter;
            this.routeId = routeName;
            this.destinationId = destId;
            this.activityRef = new WeakReference<Activity>(activity);
        }

        public void run() {
            // Deletion runs on this background thread; the dialog is shown and dismissed through
            // the handler. Both runnables go to the same handler queue, so the show runs before
            // the dismiss. When the activity is gone, no dialog is shown.
            Handler handler = handlerRef == null ? null : handlerRef.get();
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        Activity activity = activityRef == null ? null : activityRef.get();
                        if (activity == null) {
                            return;
                        }
                        progressDialog = ProgressDialog.show(activity, Localizer.translate("DeletingDialog.title"),
                                Localizer.translate("DeletingDialog.message"), true);
                    }
                });
            }

            deleter.deleteRoute(routeId);
            // modifie le tableau des routes, pour ne plus afficher le lien "supprimer" dans la liste des routes
            downloadedRouteIds.remove(routeId);

            // mais ne pas oublier de mettre à jour l'interface
            handler = handlerRef == null ? null : handlerRef.get();
            // The handler is read again because setHandler may have replaced it during the
            // deletion.
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // recharger la page web
                        String url = getDestinationUrl();
                        if (url != null) {
                            // Adds destinationId as a query parameter, joined with & when the URL
                            // already has a query.
                            if (destinationId != null && destinationId.length() != 0) {
                                url += (url.indexOf('?') != -1 ? "&" : "?") + "destinationId="
                                        + escapeJsString(destinationId);
                            }

                            WebView reloader = webViewRef == null ? null : webViewRef.get();
                            if (reloader != null) {
                                reloader.loadUrl("javascript:jsGo.go('" + url + "')");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Charge et enregistre le téléchargement d'une route dans un thread de fond.
     */
    public final class DownloaderTask implements Runnable {
        public final UpdateTask downloader;

        public String routeId;

        public String routeName;

        public DownloaderTask(UpdateTask downloader, String routeId, String routeName) {
            this.downloader = downloader;
            this.routeId = routeId;
            this.routeName = routeName;
        }

        // les résultats 0 et 3 signalent un téléchargement réussi
        public final String buildResultMessage(int result, String routeName) {

            String resultMessage = (result == 0 || result == 3 ? routeName
                    + " : "
                    + Localizer.translate("download.downloadOk")
                    : routeName + " : " + Localizer.translate("download.downloadKo"));
            return resultMessage;
        }

        public final void notifyResult(int result, DownloadNotification notif) {

            if (dataListener != null && dataListener.size() > 1) {
                String lastUrlInHistory = dataListener.getUrl(dataListener.size() - 1)
                        .substring(dataListener.getBaseUrl().length() + 1);
                if (lastUrlInHistory.contains(getRouteBaseUrl() + routeId)) {

                    // recharge la page si la dernière adresse consultée est celle de la route téléchargée
                    Handler handler = handlerRef == null ? null : handlerRef.get();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                WebView reloader = webViewRef == null ? null : webViewRef.get();
                                if (reloader != null) {
                                    reloader.loadUrl("javascript:jsGo.go('" + getRouteBaseUrl()
                                            + escapeJsString(routeId) + "')");
                                }
                            }
                        });
                    }
                }
            }

            String downloadingLabel = buildResultMessage(result, routeName);

            // Success uses the configured icon; any other result uses the system error icon.
            notif.showResultNotification((result == 0 || result == 3 ? successIcon
                    : android.R.drawable.stat_notify_error), downloadingLabel);
        }

        public void run() {
            // The route counts as downloading only during the execute call. It is then dropped
            // from the running downloaders whatever the result.
            downloadingRouteIds.add(routeId);
            int result = downloader.execute();
            downloadingRouteIds.remove(routeId);
            downloaders.remove(routeId);
            final String message = buildResultMessage(result, routeName);

            // Marked downloaded before notifyResult, so a page reloaded there already sees the
            // route as downloaded.
            if (result == 0 || result == 3) {
                markDownloaded(routeId, routeName);
            }
            Handler handler = handlerRef == null ? null : handlerRef.get();
            // Toasts need a looper thread, so the message is posted to the handler; with no
            // handler it is skipped.
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // traiter les résultats de téléchargement
            notifyResult(result, progressNotifications.get(routeId));

            // Called on the download thread, after every download whatever its result.
            if (completionListener != null) {
                completionListener.locationChanged();
            }
        }
    }

}
