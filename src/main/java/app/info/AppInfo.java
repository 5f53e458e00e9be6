package app.info;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Source of the process-wide keys, ids and request codes. Every call gives a new value, so no two
 * constants drawn from it are equal; code compares them only through the constants.
 */
public class AppInfo {

    /** The application package (the manifest's). */
    public static final String PACKAGE_NAME = "com.briravio.chantillyDLFR";

    public static final AtomicInteger counter = new AtomicInteger(100);

    /** A new int id, also used as an activity request code. */
    public static int newId() {
        return counter.incrementAndGet();
    }

    /** A new key: letters and digits only, so that it can stand in a URL. */
    public static String nextId() {
        return "k" + newId();
    }

    public static String nextKey() {
        return nextId();
    }

    public static String newKey() {
        return nextId();
    }

    public static String createKey() {
        return nextId();
    }

    public static String getName() {
        return nextId();
    }

    public static String getString() {
        return nextId();
    }

    public static String getIdentifier() {
        return nextId();
    }

    public static String getAppId() {
        return nextId();
    }

    public static String newViewId() {
        return nextId();
    }

    public static int nextRequestCode() {
        return newId();
    }

    public static int getRequestCode() {
        return newId();
    }

    public static int getDefaultValue() {
        return newId();
    }

    public static int getInstance() {
        return newId();
    }

    public static int getLoadContext() {
        return newId();
    }

    /**
     * Ends each history marker, so that one marker is never the start of another ("h=f" of
     * "h=fp"): a marker is matched only as built from its constant.
     */
    public static String paramSuffix() {
        return nextId();
    }

    public static String getPackageName() {
        return PACKAGE_NAME;
    }
}
