package app.portal;

import com.briravio.portal.geotransform.IGeoTransformer;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

import app.broker.Broker;
import app.layout.Element;
import app.location2.LocationSource;
import app.sequencer.TaskSequencer;

import location.PositionTracker;
import location.TrackerRegistry;

import app.info.AppInfo;

import java.io.InputStream;
import java.util.Map;

/** Gives access to the runtime environment of the mapping application. */
public interface PortalContext {

    /** a named thread running a listener task */
    class ContextThread extends Thread implements PortalContext.Listener {

        /**
         * Same object as the Runnable handed to Thread, so the task can be reached from the
         * thread.
         */
        public PortalContext.Listener task;

        public ContextThread(PortalContext.ListenerTask operation, String name) {
            super(operation, name);
            task = operation;
        }
    }

    /**
     * Assigned by AppInfo.nextId when the interface is initialized, so code must not depend on its
     * literal value.
     */
    String DEFAULT_PROPERTY_FILE = AppInfo.nextId();

    /** a key to be used in case of a context attribute */
    final class Key {

        /**
         * Each Key instance draws its own id. Attribute lookups compare this string, not the Key
         * object.
         */
        public final String id = AppInfo.nextId();

    }

    /** a listener that can be run */
    public interface ListenerTask extends PortalContext.Listener, Runnable {
    }

    /**
     * Shared default key, created once with the interface.
     */
    Key KEY_DEFAULTS = new Key();
    String DEFAULT_VALUE = AppInfo.nextId();
    
    /** tasks run when the runtime context is shut down */
    public interface StartupTask extends PortalContext.Initializable {
    }

    /** a task that can be initialized */
    public interface Initializable {

        /**
         * BaseSession catches this exception from each task, prints it, and goes on with the next.
         */
        public void initialize(PortalContext runtimeContext) throws PortalContext.ContextException;

    }

    /** a listener of the runtime context */
    public interface Listener {
    }

    /** a task started with the runtime context */
    public interface Startable extends PortalContext.Initializable {

        default void start(PortalContext runtimeContext) {
        }

        @Override
        default void initialize(PortalContext runtimeContext) {
            start(runtimeContext);
        }
    }

    PositionTracker getRequestStore();

    /** property based data source */
    LocationSource getDataSourceConfig();

    /** property */
    String getProperty(String key);

    /**
     * Registers a task to be initialized.
     * 
     * @param task task to be launched
     */
    void addStartable(Initializable task);

    /** returns the whole standard XML configuration used in the application */
    Element getConfigDocument();

    /**
     * Stores the listener.
     * 
     * @param listener listener to store (ignored if null)
     */
    void addListener(PortalContext.Listener listener);

    /** overall data source and provider */
    TrackerRegistry getDataCache();

    /** the attribute corresponding to this key or null otherwise **/
    Object getAttribute(PortalContext.Key key);

    default Object getObject(PortalContext.Key key) {
        return getAttribute(key);
    }

    default void addListener2(PortalContext.ContextThread listener) {
        addListener(listener);
    }

    /** returns the runtime context version */
    String getVersion();

    /** returns true if the runtime context contains the property with the expected value otherwise false */
    boolean matchesProperty(String key, String value);

    /** returns the geographic transformer */
    IGeoTransformer getGeoTransformer();

    /** returns the task sequencer */
    TaskSequencer getSequencer();

    /** sets attribute in the runtime context */
    void setAttribute(PortalContext.Key key, Object value);

    /** session handler */
    app.broker.Broker getSession();


    /** Finishes the runtime context, just calls all shutdown tasks available. */
    void runShutdown();

    /**
     * Loads runtime context.
     * 
     * @param config configuration for the environment
     * @param name name to add to the runtime context
     * @param input entry onto the context (null accepted)
     * @param sessionId session's name
     * @param propertiesFile configuration parameters (null accepted)
     * @throws ContextException
     */
    void load(Map config, String name, InputStream input, String sessionId, String propertiesFile)  throws PortalContext.ContextException;

    /** set up the positions transformer for the GPS locator and the geographic transformer */
    void setGeoTransformers(IGPSPositionGeoTransformer geoPositionTransformer, IGeoTransformer geoTransformer);

    /* initialize all tasks */
    void init();

    default void start() {
        init();
    }

    /** An exception */
    class ContextException extends Exception {

        public ContextException(Throwable cause) {
            super(cause);
        }

        /**
         * The cause's message is this interface's class name plus the code: code 3 gives
         * "app.portal.PortalContext-3".
         */
        public ContextException(int code) {
            super(new Throwable(PortalContext.class.getName() + "-" + code));
        }
    }
}
