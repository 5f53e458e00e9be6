package logging;

import android.util.Log;

/**
 * The process-wide logger. The launcher and the player install one at their first start; until
 * then getInstance returns null. Levels run from 1 (information) to 4 (errors).
 */
public abstract class Logger {

    public static Logger instance = null;

    public static Logger getInstance() {
        return instance;
    }

    public static void setInstance(Logger logger) {
        instance = logger;
    }

    public abstract boolean isEnabled();

    public abstract void log(String message, int level);

    public boolean isDebugEnabled() {
        return isEnabled();
    }

    public boolean isLoggingEnabled() {
        return isEnabled();
    }

    public void write(String message, int level) {
        log(message, level);
    }

    public void logException(Throwable e) {
        log(Log.getStackTraceString(e), 4);
    }

    public void debug(Throwable e) {
        logException(e);
    }
}
