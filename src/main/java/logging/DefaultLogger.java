package logging;

import android.util.Log;

/**
 * Writes to the Android log when enabled.
 */
public class DefaultLogger extends Logger {

    public static final String TAG = "briravio";

    public boolean enabled;

    public DefaultLogger(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void log(String message, int level) {
        if (enabled) {
            Log.println(level >= 4 ? Log.ERROR : level >= 2 ? Log.WARN : Log.INFO, TAG, String.valueOf(message));
        }
    }
}
