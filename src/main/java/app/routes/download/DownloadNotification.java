package app.routes.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import task.Task;
import app.web.Localizer;

/**
 * Classe gérant les notifications de progression du téléchargement.
 */
public class DownloadNotification implements Task {

    /** canal des notifications de téléchargement */
    public static final String CHANNEL_ID = "download";

    /** notification affichée dans la barre d'état */
    public Notification notification;

    /** identifiant de la notification */
    public int notificationId = 1;

    public String routeId;

    /** nom de la route affiché dans la notification */
    public String routeName;

    /** nom du package de l'application */
    public String packageName;

    /** titre de la notification */
    public String title;

    public NotificationManager notificationManager;

    public PendingIntent pendingIntent;

    public Context context;

    /** nombre de fichiers téléchargés */
    public int doneCount = 0;

    /** nombre total de fichier à télécharger */
    public int totalCount = 0;

    /** nombre d'octets récupéré */
    public long doneBytes = 0;

    /** taille totale du téléchargement */
    public long totalBytes = 0;

    /**
     * Requires a non-null routeId, whose hash becomes the notification id. The start notification
     * is posted here, so notificationManager and pendingIntent are set before any other method
     * runs.
     */
    public DownloadNotification(String routeId, String routeName, String packageName, String title, Context context) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.packageName = packageName;
        this.title = title;
        this.context = context;
        // Each route gets its own notification slot; two route ids with the same hash code would
        // share one.
        this.notificationId = routeId.hashCode();

        // affiche le démarrage du téléchargement dans la zone de notification
        showStartNotification();
    }

    @Override
    public void start2() {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * Adds deltas: the files and bytes finished since the previous call. It then redraws the
     * percentage.
     */
    @Override
    public void seek(int value, long bytes) {
        this.doneCount += value;
        this.doneBytes += bytes;

        // met à jour la notification lors d'un téléchargement
        showProgressNotification((int) Math.floor(getProgressPercent()));
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void pause() {
        onCompleted();
    }

    /**
     * Replaces the totals set earlier; the percentage stays at 0 until these are positive.
     */
    @Override
    public void progress(int count, long bytes) {
        this.totalCount = count;
        this.totalBytes = bytes;
    }

    @Override
    public void setPriority(int level) {
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Traitement à effectuer en fin de téléchargement. (Méthode vide)
     */
    public void onCompleted() {
    }

    /**
     * Affiche la notification du téléchargement lorsqu'il démarre.
     */
    public void showStartNotification() {
        // récupère le gestionnaire de notifications
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                NotificationManager.IMPORTANCE_LOW));

        String tickerText = routeName;
        long when = System.currentTimeMillis();

        // remplit la notification
        notification = new Notification(android.R.drawable.stat_sys_download, tickerText, when);

        String contentText = "0% " + Localizer.translate("download.of") + "\"" + routeName + "\"";

        CharSequence contentTitle = title;
        // l'intent permet d'intéragir avec la notification
        Intent notificationIntent = new Intent().setClassName(packageName, packageName + ".Main");

        // permet l'ouverture de l'application si l'utilisateur clique sur la notification
        notificationIntent.putExtra("targetIFOI", routeId);

        // crée l'intent différé ouvrant l'activité principale
        pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis()), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The request code above comes from the clock, so routes started at different moments keep
        // separate pending intents, each with its own targetIFOI extra. FLAG_IMMUTABLE is required
        // for pending intents on recent Android versions.
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        Notification startNotification = builder.setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(contentTitle)
                .setContentText(contentText).build();

        // Ongoing keeps the start notification from being swiped away; auto-cancel removes it when
        // tapped.
        startNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(notificationId, startNotification);
    }

    /**
     * Affiche la notification du téléchargement lorsqu'il est terminé.
     * 
     * @param icon
     *            icône de la notification
     * @param message
     *            message affiché
     */
    public void showResultNotification(int icon, String message) {
        // The start notification is cancelled and the result posted fresh under the same id. It
        // reuses the pending intent, so a tap still opens the route.
        notificationManager.cancel(notificationId);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setContentIntent(pendingIntent).setSmallIcon(icon).setContentTitle(title).setContentText(message);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Retourne le nombre d'octets récupéré.
     * 
     * @return the doneBytes
     */
    public long getDoneBytes() {
        return doneBytes;
    }

    /**
     * Retourne le pourcentage de progression du téléchargement en cours.
     * 
     * @return la valeur de progression
     */
    public double getProgressPercent() {
        // Returns 0 until all four counters are positive. Bytes are preferred: 3,000,000 of
        // 4,000,000 gives 75. If the byte ratio falls outside 0 to 100, file counts are used
        // instead: 5,000,000 of 4,000,000 bytes gives 125, so 3 of 4 files gives 75.
        double percent = 0;

        // vérifie que les variables sont correctement initialisées
        if (totalCount > 0 && doneCount > 0 && doneBytes > 0 && totalBytes > 0) {

            // calcule des pourcentages de progression
            double byteProgress = (double) doneBytes / (double) totalBytes * 100;
            double countProgress = (double) doneCount / totalCount * 100;

            // choix de la méthode de calcul pour afficher le pourcentage
            // le pourcentage est correct
            if (byteProgress >= 0 && byteProgress <= 100) {
                percent = byteProgress;
            }
            // le pourcentage est faux => on utilise la deuxième méthode de calcul
            else {
                percent = countProgress;
            }

            // ne dépasse jamais 99% lors du téléchargement
            if (percent > 99) {
                percent = 99;
            }

        }
        return percent;
    }

    /**
     * Affiche la notification de progression du téléchargement.
     * 
     * @param percent
     *            pourcentage de progression du téléchargement
     */
    public void showProgressNotification(int percent) {
        String message = percent + "% " + Localizer.translate("download.of") + "\"" + routeName + "\"";
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setContentIntent(pendingIntent).setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title).setContentText(message);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Supprime la notification du téléchargement de la route.
     */
    public void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

}
