/*
 * An abstract thumbnail cache that tracks entries in three maps plus a usage-ordered queue and
 * renders them on one background worker. setup fixes the size-specific thumbnail directory. start3
 * resolves the database, settings and cache root once, then starts the worker or rescans. A scan
 * turns every queried node into an entry through createEntry. Keys named by collectKeys go to
 * activeEntries and the queue, and the rest go to pendingEntries. The worker then processes queued
 * entries first, pending ones in insertion order next, and finally retries failed ones, until all
 * are empty or it is stopped. Every compound change to the maps and queue holds the pendingEntries
 * monitor.
 */
package app.thumbnail;

import app.broker.Broker;
import app.broker.BrokerException;
import app.filter.IndexFilter;
import app.filter.QueryPlan;
import app.layout.Element;
import app.model.NodeCollection;
import app.model.NodeIterator;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.slideshow.model.Settings2;
import tree.Style;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.StringTokenizer;

public abstract class ThumbnailCache
implements ThumbCache {
    public String thumbDir;
    /**
     * Stays -1 until initialize copies in the subclass sizes.
     */
    public int width = -1;
    public int height = -1;
    public Settings2 decoder;
    public String cacheRoot;
    public PortalContext settings;
    public Broker database;
    public Element session;
    public long timestamp;
    /**
     * null while no worker thread is running. run clears it when it ends, so a later start3 starts
     * a new thread.
     */
    public ThumbWorker worker;
    /**
     * Ordered by ThumbEntry.compareTo, so poll returns the entry with the largest usage. Changing
     * usage does not reorder an entry already inside; it has to be removed and offered again.
     */
    public final PriorityQueue<ThumbEntry> queue = new PriorityQueue<ThumbEntry>();
    public final Map<String, ThumbEntry> activeEntries = Collections.synchronizedMap(new HashMap<String, ThumbEntry>());
    /**
     * Insertion order matters here. The worker always takes the first key, and putting a key back
     * moves it to the end.
     */
    public final Map<String, ThumbEntry> pendingEntries = Collections.synchronizedMap(new LinkedHashMap());
    public final Map<String, ThumbEntry> failedEntries = Collections.synchronizedMap(new HashMap());

    @Override
    public void setup(PortalContext context, File workdir) {
        this.initialize(context, workdir, this.getWidth(), this.getHeight());
    }

    @Override
    public String lookup(String relativeNotePath, String prefix, String cacheKey) {
        // The relative path is appended with no separator. When the file is missing, the key is
        // promoted so the worker renders it sooner, and the caller gets null for now.
        String existing = this.getThumbDir() + relativeNotePath;
        if (new File(existing).exists()) {
            return prefix + this.getThumbDir() + relativeNotePath;
        }
        this.promote(cacheKey);
        return null;
    }

    @Override
    public void start3() {
        ThumbWorker thc;
        // A null database marks the first call. The session, decoder and cache root are resolved
        // only then, and later calls reuse them.
        if (this.database == null) {
            this.database = this.settings.getSession();
            this.session = this.database.getElement();
            this.decoder = (Settings2)this.settings.getAttribute(ContextKeys.SETTINGS);
            this.cacheRoot = ((ApplicationPaths)this.settings.getAttribute(ContextKeys.APPLICATION_PATHS)).getRootDir() + File.separator + "NC";
        }
        if ((thc = this.worker) == null) {
            // The field is set before the thread starts, so a second start3 sees a worker and only
            // rescans. That rescan runs on the caller's thread while it holds the lock.
            this.worker = ThumbnailCache.attachWorker(this, new ThumbWorker());
            PortalContext.ContextThread task = new PortalContext.ContextThread(this.worker, "ThumbComputer");
            task.start();
        } else {
            this.worker.scanEntries();
        }
    }

    @Override
    public String getThumbDir() {
        return this.thumbDir;
    }

    public abstract ThumbEntry createEntry(Style item);

    public abstract void collectKeys(HashSet<String> keys);

    public abstract void setTotal(int total);

    public abstract void onComplete(int count, long timestamp);

    public abstract void onProcess(String key, long startTime);

    public abstract void onFinish();

    public abstract long getTimestamp();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Milliseconds the worker sleeps after each processed entry.
     */
    public int getDelay() {
        return 5;
    }

    public static ThumbWorker attachWorker(ThumbnailCache cache, ThumbWorker worker) {
        cache.worker = worker;
        return worker;
    }

    public void initialize(PortalContext portalSettings, File cacheDir, int width, int height) {
        this.width = width;
        this.height = height;
        this.settings = portalSettings;
        if (cacheDir != null) {
            StringTokenizer tok;
            // For example, width 96 and height 96 under /data/c give /data/c/thumbs96x96. A
            // languages value of "en,fr" then adds the en and fr sub-directories.
            this.thumbDir = cacheDir.getAbsolutePath() + File.separator + "thumbs" + this.width + "x" + this.height;
            File cacheLangDir = new File(this.thumbDir);
            if (!cacheLangDir.exists()) {
                cacheLangDir.mkdirs();
            }
            // one sub-directory per configured language
            String langs = this.settings.getProperty("languages");
            tok = new StringTokenizer(langs, ",");
            while (tok.hasMoreTokens()) {
                String next = this.thumbDir + File.separator + tok.nextToken();
                cacheLangDir = new File(next);
                if (cacheLangDir.exists()) continue;
                cacheLangDir.mkdirs();
            }
        }
    }

    /**
     * An active entry is taken out of the queue, has its usage raised and is offered again so the
     * heap places it by the new value. A pending or failed entry moves to activeEntries and is
     * queued with its current usage. An unknown key changes nothing.
     */
    public void promote(String key) {
        Map<String, ThumbEntry> map = this.pendingEntries;
        synchronized (map) {
            ThumbEntry entry = this.activeEntries.remove(key);
            if (entry != null) {
                this.queue.remove(entry);
                ++entry.usage;
                this.activeEntries.put(key, entry);
                this.queue.offer(entry);
                return;
            }
            entry = this.pendingEntries.remove(key);
            if (entry != null) {
                this.activeEntries.put(key, entry);
                this.queue.offer(entry);
                return;
            }
            entry = this.failedEntries.remove(key);
            if (entry != null) {
                this.activeEntries.put(key, entry);
                this.queue.offer(entry);
            }
        }
    }

    public class ThumbWorker
    implements PortalContext.ListenerTask {
        public boolean stopped = false;

        /**
         * The whole scan holds the lock, so the worker loop and promote wait until it ends. A
         * BrokerException returns before setTotal and onComplete.
         */
        public void scanEntries() {
            NodeCollection thumbs;
            Map<String, ThumbEntry> map = ThumbnailCache.this.pendingEntries;
            synchronized (map) {
                ThumbnailCache.this.timestamp = ThumbnailCache.this.getTimestamp();
                QueryPlan plan = ThumbnailCache.this.session.getTable();
                plan.getRoot().applyFilter(IndexFilter.ALL_MATCHER, true);
                try {
                    thumbs = ThumbnailCache.this.database.query(plan);
                }
                catch (BrokerException e) {
                    e.printStackTrace();
                    return;
                }
                ThumbnailCache.this.setTotal(thumbs.size());
                HashSet<String> thumbDirs = new HashSet<String>();
                ThumbnailCache.this.collectKeys(thumbDirs);
                NodeIterator iter = thumbs.iterator();
                while (!this.stopped && iter.hasNext()) {
                    Style item = iter.nextNode();
                    // createEntry may return null, and such items are skipped.
                    ThumbEntry entry = ThumbnailCache.this.createEntry(item);
                    // A key still tracked from an earlier scan keeps its entry.
                    if (entry != null && !ThumbnailCache.this.activeEntries.containsKey(entry.key)
                            && !ThumbnailCache.this.pendingEntries.containsKey(entry.key)
                            && !ThumbnailCache.this.failedEntries.containsKey(entry.key)) {
                        if (thumbDirs.contains(entry.key)) {
                            ThumbnailCache.this.activeEntries.put(entry.key, entry);
                            // Raising usage to at least 2 puts these keys ahead of entries that
                            // were queued with the starting usage of 1.
                            ++entry.usage;
                            ThumbnailCache.this.queue.offer(entry);
                        } else {
                            ThumbnailCache.this.pendingEntries.put(entry.key, entry);
                        }
                    }
                    try {
                        Thread.sleep(0L);
                        continue;
                    }
                    catch (InterruptedException ignored) {}
                }
                // Reports the total node count, not the number of new entries. It is also called
                // when stopped cut the loop short.
                ThumbnailCache.this.onComplete(thumbs.size(), ThumbnailCache.this.timestamp);
                return;
            }
        }

        @Override
        public void run() {
            boolean terminated;
            // The first scan runs on the worker thread itself, before any entry is picked.
            this.scanEntries();
            for (terminated = false; !this.stopped && !terminated; ) {
                ThumbEntry entry = null;
                Priority priority = null;
                Map<String, ThumbEntry> map = ThumbnailCache.this.pendingEntries;
                // requested entries first, then pending ones, then failed ones get another try
                synchronized (map) {
                    if (!ThumbnailCache.this.queue.isEmpty()) {
                        // The polled entry stays in activeEntries until its outcome is known.
                        // Likewise a BULK entry stays in pendingEntries while it loads.
                        entry = ThumbnailCache.this.queue.poll();
                        priority = Priority.PRIORITY;
                    } else if (ThumbnailCache.this.pendingEntries.size() != 0) {
                        entry = ThumbnailCache.this.pendingEntries.get(ThumbnailCache.this.pendingEntries.keySet().iterator().next());
                        priority = Priority.BULK;
                    } else if (ThumbnailCache.this.failedEntries.size() == 0) {
                        // The loop ends only when the queue, the pending entries and the failed
                        // entries are all empty.
                        terminated = true;
                    } else {
                        // Starts a retry round by moving every failed entry back to pending.
                        ThumbnailCache.this.pendingEntries.putAll(ThumbnailCache.this.failedEntries);
                        ThumbnailCache.this.failedEntries.clear();
                        entry = ThumbnailCache.this.pendingEntries.get(ThumbnailCache.this.pendingEntries.keySet().iterator().next());
                        priority = Priority.BULK;
                    }
                }
                if (entry != null) {
                    long timestamp = System.currentTimeMillis();
                    // load runs outside the lock, so lookup and promote are not blocked while an
                    // image is decoded.
                    entry.load();
                    ThumbnailCache.this.onProcess(entry.key, timestamp);
                    map = ThumbnailCache.this.pendingEntries;
                    synchronized (map) {
                        // Priority tells which map holds the entry. A done entry is removed there.
                        // A failed one gets usage reset to 1 and moves to failedEntries unless its
                        // count equals 5. Otherwise a queued entry is queued again, and a pending
                        // one moves to the end of pendingEntries.
                        if (entry.done) {
                            if (priority == Priority.PRIORITY) {
                                ThumbnailCache.this.activeEntries.remove(entry.key);
                            } else {
                                ThumbnailCache.this.pendingEntries.remove(entry.key);
                            }
                        } else if (entry.failures != 0) {
                            // entries that failed 5 times are dropped
                            if (priority == Priority.PRIORITY) {
                                ThumbEntry active = ThumbnailCache.this.activeEntries.remove(entry.key);
                                active.usage = 1;
                                if (entry.failures != 5) {
                                    ThumbnailCache.this.failedEntries.put(entry.key, active);
                                }
                            } else {
                                ThumbnailCache.this.pendingEntries.remove(entry.key);
                                entry.usage = 1;
                                if (entry.failures != 5) {
                                    ThumbnailCache.this.failedEntries.put(entry.key, entry);
                                }
                            }
                        } else if (priority == Priority.PRIORITY) {
                            ThumbnailCache.this.queue.offer(entry);
                        } else if (priority == Priority.BULK) {
                            ThumbnailCache.this.pendingEntries.remove(entry.key);
                            ThumbnailCache.this.pendingEntries.put(entry.key, entry);
                        }
                    }
                    try {
                        Thread.sleep(ThumbnailCache.this.getDelay());
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Detaching the worker here lets the next start3 start a fresh thread.
            ThumbnailCache.this.onFinish();
            ThumbnailCache.attachWorker(ThumbnailCache.this, null);
        }
    }

    /**
     * A single thumbnail to render. usage sets its queue order, done marks success, and failures
     * counts failed attempts.
     */
    public abstract static class ThumbEntry
    implements Comparable<ThumbEntry> {
        public String key;
        public File file;
        public String path;
        public int usage;
        public boolean done = false;
        public int failures = 0;

        public abstract void load();

        public ThumbEntry(String key, File file, String path) {
            this.key = key;
            this.file = file;
            this.path = path;
            this.usage = 1;
        }

        public ThumbEntry(ThumbEntry copy, String key) {
            this.key = key;
            if (copy != null) {
                this.file = copy.file;
                this.path = copy.path;
            }
            this.usage = 1;
        }

        @Override
        public int compareTo(ThumbEntry o) {
            // Orders by descending usage. With usage 3 against 1 the result is 1 - 3 = -2, so the
            // entry with 3 is polled first.
            return o.usage - this.usage;
        }
    }

    /**
     * Records whether the worker took an entry from the queue (PRIORITY) or from pendingEntries
     * (BULK), so the outcome updates the right map.
     */
    public static enum Priority {
        PRIORITY,
        BULK,
        FAILED;

    }
}
