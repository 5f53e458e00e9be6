/*
 * Manages a set of push layers. refresh builds a broker query over the criteria index. loadLayers
 * turns each matching id into a Trigger through the subclass's createLayer and registers this
 * manager as its listener. valueChanged routes raised and lowered events to subclass hooks after
 * the name filters. resume and suspend enable or disable all loaded layers together under the
 * object's lock, and the suspended flag, which starts true, decides whether newly loaded layers
 * start enabled. run is a polling loop that, after startDelay, calls beginPushing and then feeds
 * the current position into the location tracker every updateInterval milliseconds until stopped
 * is set. init must run before any of this, and the constructor calls it.
 */
package app.push2;

import com.briravio.portal.userlocator.IPosition;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.filecache.FileCache;
import app.filter.IndexFilter;
import app.filter.QueryPlan;
import app.layout.Element;
import app.layout.FontRegistry;
import app.location2.LocationSource;
import app.model.NodeCollection;
import app.model.NodeIterator;
import app.portal.ApplicationPaths;
import app.push.trigger.PushTrigger;
import app.push.trigger.Trigger;
import app.registry.RegisteredComponent.ClassLoadException;
import app.schedule.EntryInfo;
import app.schedule2.DocumentFeature;
import app.tracking.CompositeTracker;
import app.tracking.LocationTracker;
import app.tracking.PositionFilter;
import app.tracking.PositionStore;
import app.tracking.TrackPoint;
import app.tracking.TrackerClock;
import events.ValueChangeEvent;
import events.ValueChangeListener;
import filter2.Filter;
import location.PositionTracker;
import location.Track;
import tree.Tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Maintains the set of push layers.
 *
 */
public abstract class PushLayerManager implements PushLayerSource,
    ValueChangeListener {

  /**
   * Timer(true) runs its thread as a daemon, so pending tasks do not keep the JVM alive.
   */
  public final Timer timer = new Timer(true);

  /**
   * Override this to instantiate the specific type of layer supported.
   */
  public abstract Trigger createLayer(EntryInfo info);


  /**
   * Called from valueChanged for any event whose PushTrigger source fails one of the filters,
   * whatever the event name.
   */
  public abstract void onSkipped(Trigger layer);

  /**
   * Override for special handling when layers are raised.
   */
  public abstract void onRaised(Trigger layer);

  /**
   * Override for special handling when layers are lowered.
   */
  public abstract void onLowered(Trigger layer);


  /**
   * Index location passed to the query factory.
   */
  public String criteriaPath;
  /**
   * The criteria for the query.
   */
  public Element criteria;
  /**
   * Retrieve items.
   */
  public BrokerApi query = null;
  /**
   * May be null, and refresh then falls back to a new DefaultQueryFactory.
   */
  public PushLayerSource.QueryFactory layerFactory;

  /**
   * Milliseconds
   */
  public int updateInterval;
  /**
   * Source of positions.
   */
  public PositionTracker positionSource;
  /**
   * Observed location values.
   */
  public LocationTracker tracker;

  public ArrayList pendingIds = new ArrayList();

  /**
   * Starts true, so layers loaded before the first resume are created disabled. It is read and
   * changed under this object's lock through isSuspended, resume and suspend.
   */
  public boolean suspended = true;
  /**
   * Layers whose id fails any of these filters are skipped.
   */
  public PushLayerSource.LayerNameFilter[] filters = null;
  /**
   * Loaded layers.
   */
  public Set activeLayers = new HashSet();
  /**
   * Layers whose ids make up the layer map.
   */
  public Set layerKeys = new HashSet();
  /**
   * Used to dynamically stop the worker thread.
   */
  public boolean stopped;
  /**
   * When set, positions are only read while it reports fresh data.
   */
  public LocationSource gate = null;
  /**
   * Milliseconds.
   */
  public int startDelay;
  public final LinkedList history = new LinkedList();

  /**
   * Application paths.
   */
  public ApplicationPaths config;
  public ArrayList cachedIds = null;


  /**
   * Copies the given ids into a set at construction, and a null list yields an empty set, which
   * matches nothing.
   */
  public class IdMatchFilter implements Filter {

    public Set ids = new HashSet();

    public IdMatchFilter(List ids) {
      if (ids != null) {
        Iterator f = ids.iterator();
        while (f.hasNext()) {
          this.ids.add(f.next());
        }
      }
    }

    public boolean matches(String s) {
      // only the part after the first '-' is compared
      int p = s.indexOf("-");
      // With no '-', p is -1 and substring(0) keeps the whole name. "sec-42" yields "42", and
      // "a-b-c" yields "b-c".
      String key = s.substring(p + 1);
      return ids.contains(key);
    }
  }

  /**
   * Default factory, backed by FileCache.
   */
  public static class DefaultQueryFactory implements PushLayerSource.QueryFactory {


    /** Create a file cache for this layer. */
    @Override
    public BrokerApi create(String indexFileName, Element xml, Filter filter) {
      // Each call builds a new FileCache over the index file, the criteria element and the
      // optional filter.
      return new FileCache(indexFileName, xml, filter);
    }
  }


  public PushLayerManager(ApplicationPaths config,
                          Element criteria,
                          QueryFactory factory,
                          int updateInterval, //ms
                          PositionTracker tracker,
                          float geoProximity,
                          Map options,
                          int startDelay) {
    super();
    // All setup is delegated to init, which is public and can be called again on the same object.
    init(config, criteria, factory, updateInterval, tracker, geoProximity, options, startDelay);
  }

  public void init(ApplicationPaths config,
                    Element criteria,
                    QueryFactory factory,
                    int updateInterval, //positon update interval
                    PositionTracker channel,
                    float geoProximity,
                    Map options,
                    int startDelay) {
    this.config = config;
    final String SEPARATOR = File.separator;
    // The query index is a "pa" entry under the internal directory, e.g. internal dir "/data/int"
    // gives "/data/int/pa" on Unix.
    criteriaPath = config.getInternalDir() + SEPARATOR + "pa";
    // With no criteria passed in, they are read from PushLocalCriteria.xml in the conf directory.
    // If loading throws, the trace is printed and this.criteria keeps its previous value, which is
    // null on the first init.
    if (criteria == null) {
      try {
        this.criteria = FontRegistry.getInstance().loadFile(
            config.getConfDir() + SEPARATOR + "PushLocalCriteria.xml");
      } catch (ClassLoadException x) {
        x.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      this.criteria = criteria;
    }

    this.layerFactory = factory;
    this.updateInterval = updateInterval;
    this.positionSource = channel;

    // gate is set only when the tracker also implements LocationSource; otherwise run reads
    // positions on every poll without a freshness check.
    if (channel instanceof app.location2.LocationSource) {
      this.gate = (app.location2.LocationSource) channel;
    }

    stopped = false;


    this.startDelay = startDelay;

    // A new CompositeTracker with its own PositionStore replaces any previous one on each init, so
    // positions gathered before a re-init stay in the old tracker.
    tracker = new CompositeTracker(new PositionStore(),
        new PositionFilter(),
        new TrackerClock(System.currentTimeMillis()));

  }

  public synchronized boolean isSuspended() {
    return suspended;
  }

  /**
   * Acts only while suspended: it enables every loaded Trigger and then clears the flag, so a
   * second call does nothing. Entries that are not Triggers are left alone.
   */
  public synchronized void resume() {
    if (isSuspended()) {
      Iterator f = activeLayers.iterator();
      while (f.hasNext()) {
        Object en = f.next();
        if (en instanceof Trigger) {
          ((Trigger)en).setEnabled(true);
        }
      }
      suspended = false;
    }
  }

  /**
   * A non-null ids list narrows the new query to names whose part after the first '-' is in the
   * list, while null means no id filtering. Being synchronized like resume and suspend, this
   * method does not swap the layer set while they iterate it.
   */
  public synchronized void refresh(List ids) {
    // If the factory call below throws, query stays null rather than pointing at the old index.
    query = null;

    //dispose existing layers if any.
    if (!activeLayers.isEmpty()) {
      Iterator f = activeLayers.iterator();
      while (f.hasNext()) {
        PushTrigger en = (PushTrigger)f.next();
        // Each old layer is disabled and this manager stops listening to it before the sets are
        // cleared.
        en.setEnabled(false);
        en.removeListener(this);
      }
    }

    activeLayers.clear();
    layerKeys.clear();
    // layerFactory wins when set; otherwise a one-off DefaultQueryFactory builds a FileCache. Both
    // receive the same criteriaPath, criteria and filter.
    query = (layerFactory != null) ?
        layerFactory.create(criteriaPath, criteria,
            (ids != null) ? new IdMatchFilter(ids) : null) :
        (new DefaultQueryFactory()).create(criteriaPath, criteria,
            (ids != null) ? new IdMatchFilter(ids) : null);
    loadLayers();

  }

  /**
   * Requires query to be set, as refresh does just before calling it. Each id from fetchIds is
   * looked up, wrapped in a DocumentFeature and passed to createLayer. A null layer is skipped,
   * and a BrokerException on one id is printed while the remaining ids still load.
   */
  public void loadLayers() {
    List typeNames = fetchIds(query);
    if (typeNames != null) {
      Iterator names = typeNames.iterator();
      while (names.hasNext()) {
        String typeName = (String)names.next();
        try {
          Tree xml = query.lookup(typeName);
          Trigger layer = createLayer(new DocumentFeature(xml));
          if (layer != null) {
            layer.addListener(this);
            // New layers follow the current suspension state, so a refresh while suspended leaves
            // them disabled until resume.
            layer.setEnabled(!isSuspended());
            activeLayers.add(layer);
          }
        } catch (BrokerException x) {
          x.printStackTrace();
        }
      }
    }
  }

  /**
   * Builds a plan whose root accepts every node, runs it and collects each result node's id in
   * result order. On a BrokerException the trace is printed, and the method returns null if the
   * failure came before the list was made, or the ids gathered so far otherwise. loadLayers treats
   * null as no layers.
   */
  public List fetchIds(BrokerApi index) {
    QueryPlan plan = index.getRegistry().createPlan();
    //match all...
    plan.getRoot().applyFilter(IndexFilter.ALL_MATCHER, true);
    NodeCollection results;
    NodeIterator kids;
    List matches = null;
    try {
      results = index.query(plan);
      kids = results.iterator();
      int size = results.size();
      matches = new ArrayList(size);
      while (kids.hasNext()) {
        matches.add(kids.nextNode().getId());
      }
    } catch (BrokerException x) {
      x.printStackTrace();
    }
    return matches;
  }

  public Set getLayerKeys() {
    return layerKeys;
  }

  /**
   * Maps each PushTrigger id in layerKeys to itself, e.g. ids "a" and "b" give {a=a, b=b}. A new
   * map is built on every call.
   */
  public Map getLayerMap() {
    Map layerMap = new HashMap();
    Iterator f = layerKeys.iterator();
    while (f.hasNext()) {
      String k = ((PushTrigger)f.next()).getId();
      layerMap.put(k, k);
    }
    return layerMap;
  }


  /**
   * Subclass hook.
   */
  public void beginPushing() {
    resume();
  }

  public Timer getTimer() {
    return timer;
  }

  /**
   * Blocks the calling thread until stopped is set. An interrupt only cuts the current sleep short
   * and the loop carries on. A negative startDelay or updateInterval makes Thread.sleep throw
   * IllegalArgumentException.
   */
  public void run() {
    // Clears any earlier stop request, so setting stopped before run starts has no effect.
    stopped = false;
    try {
      Thread.sleep(startDelay);
    } catch (InterruptedException ix) {
    }
    beginPushing();
    while (!stopped) {
      if (!isSuspended()) {
        // Without a gate, positions are read on every poll; with one, they are read only when
        // isFresh returns true.
        if (gate == null || gate.isFresh()) {
          Track ch = positionSource.getChannel(1);
          // The tracker is updated only when the channel holds at least one position.
          if (ch.size() > 0) {
            IPosition pos = ch.getCurrentPosition();
            TrackPoint loc = new TrackPoint(pos.getCenterX(), pos.getCenterY(),
                pos.getZ());
            tracker.getInput().update(loc);
          }
        }
      }

      // This sleep also runs while suspended, so the loop waits updateInterval between polls
      // instead of spinning.
      try {
        Thread.sleep(updateInterval);
      } catch (InterruptedException ix) {
      }
    }

  }


  public LocationTracker getTracker() {
    return tracker;
  }

  /**
   * Mirror of resume: it disables every loaded Trigger and sets the flag only when not already
   * suspended, so repeat calls do nothing.
   */
  public synchronized void suspend() {
    if (!isSuspended()) {
      Iterator f = activeLayers.iterator();
      while (f.hasNext()) {
        Object en = f.next();
        if (en instanceof Trigger) {
          ((Trigger)en).setEnabled(false);
        }
      }
      suspended = true;
    }
  }



  /**
   * Event receiver.
   */
  public void valueChanged(ValueChangeEvent e) {

    // Only Trigger sources are handled. A PushTrigger's id is checked against each filter in turn,
    // and the first rejection sends it to onSkipped whatever the event; other Triggers always
    // pass.
    Object source = e.getSource();
    Object newValue = e.getNewValue();

    if (source instanceof Trigger) {

      Trigger layer = (Trigger)source;

      boolean passed = true;
      if (layer instanceof PushTrigger) {
        String layerName = ((PushTrigger)layer).getId();
        if (filters != null) {
          for (int x = 0; x < filters.length; x++) {
            if (!filters[x].accepts(layerName)) {
              passed = false;
              break;
            }
          }
        }

      }
      if (!passed) {
        onSkipped(layer);
      } else
        if ("raised".equals(e.getName())) {
          if (Boolean.TRUE.equals(newValue)) {
            onRaised(layer);
          }
          else if (Boolean.FALSE.equals(newValue)) {
            onLowered(layer);
          }
        }
    }
  }

  /**
   * Linear search with equals over the history list.
   */
  public boolean isInHistory(String name) {
    return history.contains(name);
  }

}
