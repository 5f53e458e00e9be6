/*
 * Holds the runtime state of one portal context: the configuration map, attributes stored by key
 * id, the parsed configuration document, the factories and helpers built on demand. load must run
 * first: it merges a properties file into the given map, builds the factories from that map,
 * parses the optional document into a BrokerRouter and appends the session itself to the
 * startables. init then runs every startable once and clears the list, while runShutdown runs each
 * task stored in the listeners map and clears it. getDataCache and getSequencer create their
 * object on first call and reuse it after that.
 */
package app.portal;

import com.briravio.portal.geotransform.IGeoTransformer;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

import geo.shape.GeometryFactory;

import app.belrirel.xml.BelrirelReader;

import app.layout.Element;
import app.layout.FontRegistry;
import app.location.LocationProvider;
import app.location2.DataSourceConfig;
import app.location2.LocationSource;
import app.query.CategoryLoader;
import app.index.Utf8FileLoader;
import app.carto.config.ConfigLoader;
import app.registry.RegisteredComponent;
import app.sequencer.TaskSequencer;
import app.broker.Broker;

import location.PositionTracker;
import location.TrackerRegistry;

import util.IoUtils;

import app.info.AppInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import app.broker.BrokerRouter;

/** Root of the runtime context. */
public abstract class BaseSession implements PortalContext, PortalContext.Initializable {

    /**
     * Keyed by Key.id, not by the Key object, so setAttribute and getAttribute meet on the id
     * string.
     */
    public Map   attributes = new HashMap();

    /**
     * One slot per factory kind, filled in fixed order by createFactories: criteria, ifoi, ifoi
     * header, geometry and tiled layer source.
     */
    public RegisteredComponent[] factories = new RegisteredComponent[5];

    public DataSourceConfig layerConfig = null;

    /** overall data source and provider **/
    public LocationSource dataSource = null;
    /**
     * Built from dataSource by getDataCache on first use and null until then.
     */
    public TrackerRegistry         dataCache  = null;

    /** overall parameters **/
    public Map config;

    /** overall session data **/
    public AppInfo sessionCounter = new AppInfo();
    public String          sessionId = null;
    public BrokerRouter  sessionHandler = null;
    public Vector    pending    = new Vector();

    /** cache and startup / shutdown **/

    public Element document = null;
    /**
     * Initializable tasks run in insertion order by runStartables; load appends this session after
     * anything added before it.
     */
    public Vector  startables = new Vector();
    /**
     * Category name to task; runShutdown casts each key to String and each value to StartupTask.
     */
    public Map     listeners  = new HashMap();
    public Map     cache      = new HashMap();

    /**
     * Created once by getSequencer, with the sleeping time read from config at that moment.
     */
    public TaskSequencer sequencer = null;
    
    /** registered listeners **/
    public Vector tasks = new Vector();
    
    /**
     * geoTransformer stays null until setGeoTransformers is called.
     */
    public BaseSession(LocationSource src, IGPSPositionGeoTransformer geoPositionTransformer) {
        dataSource = src;
        this.geoPositionTransformer = geoPositionTransformer;
    }

    @Override
    public void initialize(PortalContext session) {
    }

    public PositionTracker getRequestStore() {
        return dataSource;
    }

    public LocationSource getDataSourceConfig() {
        return dataSource;
    }

    public String getProperty(String key) {
        // config is set only by load, so calling this earlier throws NullPointerException; a
        // non-String value throws ClassCastException.
        return (String) config.get(key);
    }

    public void addStartable(PortalContext.Initializable operation) {
        startables.add(operation);
    }

    public Element getConfigDocument() {
        return document;
    }

    public void addListener(PortalContext.Listener listener) {
        if (listener != null) {
            tasks.add(listener);
        }
    }

    public TrackerRegistry getDataCache() {
        if (dataCache == null) {
            // Wraps the data source once; later calls return the same LocationProvider even if
            // dataSource has changed since.
            dataCache = new LocationProvider(dataSource);
        }
        return dataCache;
    }

    public Object getAttribute(PortalContext.Key key) {
        return attributes.get(key.id);
    }

    public String getVersion() {
        return "1";
    }

    public boolean matchesProperty(String key, String match) {

        Object candidate = getRawProperty(key);
        // A missing key or a non-String value gives false instead of a ClassCastException.
        if (!(candidate instanceof String)) {
            return false;
        }
        String result = (String)candidate;

        // Empty values never match; with mode=demo in config, matchesProperty("mode", "demo") is
        // true. match must not be null when the value is non-empty.
        return result != null && result.length() != 0 && match.equals(result);
    }

    public IGeoTransformer getGeoTransformer() {
        return geoTransformer;
    }

    public IGPSPositionGeoTransformer geoPositionTransformer;
    public IGeoTransformer geoTransformer;

    public TaskSequencer getSequencer() {
        // The sleeping time is read only here, so config changes after the first call do not reach
        // the sequencer.
        if (sequencer == null) {
            // create only one task sequencer per runtime context
            sequencer = new TaskSequencer(getSequencerSleepingTime());
        }
        return sequencer;
    }

    public void setAttribute(PortalContext.Key key, Object value) {
        attributes.put(key.id, value);
    }

    public Broker getSession() {
        return sessionHandler;
    }

    /**
     * Runs all the registered shutdown tasks, then clears them.
     */
    public void runShutdown() {

        // Each value is cast to StartupTask; a failing task is only logged and the loop goes on to
        // the next one.
        for (Enumeration e = Collections.enumeration(listeners.keySet());e.hasMoreElements();) {

            String category = (String) e.nextElement();
            PortalContext.StartupTask operation = (PortalContext.StartupTask) listeners.get(category);

            if (operation != null) {
                try {

                    operation.initialize(this);

                } catch (PortalContext.ContextException ce) {
                    ce.printStackTrace();
                }
            }
        }

        // After clearing, a second runShutdown runs nothing until tasks are stored again.
        listeners.clear();
    }

    public void load(Map config, String name, InputStream input, String sessionId, String propertiesFile) throws PortalContext.ContextException {
        // Assigned first because createFactories reads it through getProperty later in this
        // method; the map passed in is the one that receives the new keys.
        this.config = config;

        final Properties p = new Properties();
        // A missing properties file is skipped without notice; any other read error aborts the
        // load.
        if (propertiesFile != null && propertiesFile.length() > 0) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(propertiesFile);
                p.load(is);
            }
            catch (FileNotFoundException e) {
            }
            catch (IOException ioe) {
                throw new PortalContext.ContextException(ioe);
            }
            finally {
				IoUtils.closeQuietly(is);
			}
        }

        // copies keys from the properties file to the config map, keeping existing values
        for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
            String key = e.nextElement().toString();
            String value = p.getProperty(key);
            // Example: with zoom=5 already in config and zoom=7 in the file, 5 stays and a warning
            // goes to stderr; equal values are kept without a warning.
            if (config.containsKey(key)) {
                String oldValue = (String)config.get(key);
                if (!oldValue.equals(value)) {
                    System.err.println(key + " presents in 2 config files with diff values");
                }
                continue;
            }
            config.put(key, value);
        }
        
        this.sessionId = sessionId;
        // Runs after the merge so class-name properties from the file can choose the factories; a
        // class load failure aborts load before the document is read.
        createFactories();
        // Without input, document and sessionHandler keep their earlier values, null on a new
        // session.
        if (input != null) {

            try {
                // A FileNotFoundException from parsing is swallowed, leaving document and
                // sessionHandler unset; other I/O errors are logged and rethrown.
                document = FontRegistry.getInstance().loadStream(input,
                        AppInfo.getLoadContext());
                sessionHandler = new BrokerRouter(document);

            } catch (RegisteredComponent.ClassLoadException cle) {

                cle.printStackTrace();
                throw new PortalContext.ContextException(cle);
            } catch (FileNotFoundException fnfe) {

            } catch (IOException ioe) {

                ioe.printStackTrace();

                throw new PortalContext.ContextException(ioe);
            }
        }

        // register itself to be initialized
        startables.add(this);
    }

	/**
	 * Replaces both transformers, including the GPS one given to the constructor.
	 */
	public void setGeoTransformers(IGPSPositionGeoTransformer geoPositionTransformer, IGeoTransformer geoTransformer) {
		this.geoPositionTransformer = geoPositionTransformer;
		this.geoTransformer = geoTransformer;		
	}

    public void init() {
        runStartables(false);
    }

    public void runStartables(boolean keepAfter) {

        // size() is read on each pass, so a task that calls addStartable during initialize is run
        // in the same pass.
        for (int i = 0; i < startables.size(); i++) {
            try {

                PortalContext.Initializable operation = (PortalContext.Initializable) startables.get(i);
                operation.initialize(this);

            } catch (PortalContext.ContextException ce) {
                // A failing task is logged and does not stop the rest.
                ce.printStackTrace();
            }
        }
        // With keepAfter false each task runs once; true keeps them for another run.
        if (!keepAfter) {
            startables.clear();
        }
    }

    public Object getRawProperty(String name) {
		return config.get(name);
	}
    public int getSequencerSleepingTime() {
        // Example: sequencerSleepingTime=250 gives 250; a missing or non-numeric value, or a null
        // config, gives 5000. Negative numbers are returned unchanged.
        if (config != null && config.get("sequencerSleepingTime") != null) {
            String strTime  = (String)config.get("sequencerSleepingTime");
            try
            {
                return Integer.parseInt(strTime);
            }
            catch(NumberFormatException ex)
            {
                //ignore
            }
        }
        return 5000;
    }
    
    /**
     * Each slot takes the class named in its property when that value is non-empty, else the
     * built-in default; a failing class load stops at that slot, leaving earlier slots set and
     * later ones as they were, and is rethrown as ContextException.
     */
    public final void createFactories() throws PortalContext.ContextException {

        try {

            String classValue = getProperty("criteriaFactoryClassName");
            if (classValue != null && classValue.length() > 0) {
                factories[0] = RegisteredComponent.createInstance(classValue);
            } else {
                factories[0] = new CategoryLoader();
            }

            classValue = getProperty("ifoiFactoryClassName");
            if (classValue != null && classValue.length() > 0) {
                factories[1] = RegisteredComponent.createInstance(classValue);
            } else {
                factories[1] = new BelrirelReader();
            }

            classValue = getProperty("ifoiHeaderFactoryClassName");
            if (classValue != null && classValue.length() > 0) {
                factories[2] = RegisteredComponent.createInstance(classValue);
            } else {
                factories[2] = new Utf8FileLoader();
            }

            classValue = getProperty("geometryFactoryClassName");
            if (classValue != null && classValue.length() > 0) {
                factories[3] = RegisteredComponent.createInstance(classValue);
            } else {
                factories[3] = new GeometryFactory();
            }

            classValue = getProperty("tiledLayerSourceFactoryClassName");
            if (classValue != null && classValue.length() > 0) {
                factories[4] = RegisteredComponent.createInstance(classValue);
            } else {
                factories[4] = new ConfigLoader();
            }

        } catch (RegisteredComponent.ClassLoadException cle) {
            cle.printStackTrace();
            throw new PortalContext.ContextException(cle);
        }
    }
}
