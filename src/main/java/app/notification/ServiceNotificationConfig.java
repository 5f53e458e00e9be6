/*
 * Supplies the inherited service notification base with its title, texts, icons, target activity
 * class and restart and stop action keys. Texts are read from the app's string resources through
 * the context held by the base.
 */
package app.notification;

import android.content.Context;

import com.briravio.chantillyDLFR.Main;
import com.briravio.chantillyDLFR.R;

import app.feedback.Subscription;

import service.ServiceNotificationBase;

public class ServiceNotificationConfig extends ServiceNotificationBase {

    public ServiceNotificationConfig(Context context) {
        super(context);
    }

    @Override
    public Class<?> getTargetClass() {
        return Main.class;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.app_name);
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_app;
    }

    @Override
    public String getContentText() {
        // The is_running string serves as a format pattern with the app name as its only argument,
        // so the name appears only if the pattern holds a specifier for it.
        return String.format(context.getString(R.string.is_running),
                context.getString(R.string.app_name));
    }

    @Override
    public String getRestartActionKey() {
        // The action keys come from Subscription constants rather than resources, so unlike the
        // labels they do not change with the locale.
        return Subscription.restartAction;
    }

    @Override
    public String getRestartLabel() {
        return context.getString(R.string.restart);
    }

    @Override
    public int getCancelIconResId() {
        return R.drawable.ic_cancel;
    }

    @Override
    public String getStopActionKey() {
        return Subscription.stopAction;
    }

    @Override
    public String getStopLabel() {
        return context.getString(R.string.stop);
    }

}
