package service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;

import app.feedback.Subscription;

/**
 * The notification that keeps a service in the foreground, on its own channel. Its restart and
 * stop actions open the target activity (the launcher) with Subscription.restartExtra or
 * Subscription.exitExtra set.
 */
public abstract class ServiceNotificationBase {
    public static final String CHANNEL_ID = "service";

    public final Context context;

    public ServiceNotificationBase(Context context) {
        this.context = context;
    }

    public abstract Class<?> getTargetClass();

    public abstract String getTitle();

    public abstract int getIconResId();

    public abstract String getContentText();

    public abstract String getRestartActionKey();

    public abstract String getRestartLabel();

    public abstract int getCancelIconResId();

    public abstract String getStopActionKey();

    public abstract String getStopLabel();

    public int getNotificationId() {
        return 1;
    }

    public Notification createNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getTitle(), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(getTitle())
                .setContentText(getContentText())
                .setSmallIcon(getIconResId())
                .setOngoing(true)
                .addAction(new Notification.Action.Builder(Icon.createWithResource(context, getIconResId()), getRestartLabel(),
                        createIntent(getRestartActionKey(), Subscription.restartExtra)).build())
                .addAction(new Notification.Action.Builder(Icon.createWithResource(context, getCancelIconResId()), getStopLabel(),
                        createIntent(getStopActionKey(), Subscription.exitExtra)).build())
                .build();
    }

    public PendingIntent createIntent(String action, String extra) {
        Intent intent = new Intent(context, getTargetClass()).setAction(action).putExtra(extra, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void dismiss() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getNotificationId());
    }
}
