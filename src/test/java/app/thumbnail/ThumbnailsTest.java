package app.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.belrirel.xml.SyncParser;
import app.container.AppContext;
import app.container.ContextEvent;
import app.index.Utf8FileLoader;
import app.layout.FontRegistry;
import app.poi2.PoiSearch;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.query.CategoryLoader;
import app.slideshow.model.DiaporamaMedia;
import app.slideshow.model.Settings2;
import cache.DefaultThumbCache;
import finder.GeoTimePOIFinderTest;
import java.io.File;
import logging.DefaultLogger;
import logging.Logger;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)

public class ThumbnailsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An interface answered from a map by the method's first argument; property reads from props. */
    static <T> T host(Class<T> type, Map<Object, Object> attributes, Map<String, Object> props, List<Object> added) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getAttribute": return attributes.get(args[0]);
                case "setAttribute": return attributes.put(args[0], args[1]);
                case "addStartable": return added.add(args[0]);
                default: return props.get(method.getName() + (args == null ? "" : args[0]));
            }
        }));
    }

    @Test
    public void theListedItemsGetThumbnailsOfTheConfiguredSizeThatTheLookupThenGives() throws Exception {
        Logger.setInstance(new DefaultLogger(false));
        new SyncParser();
        new Utf8FileLoader();
        new CategoryLoader();
        ApplicationPaths paths = GeoTimePOIFinderTest.content(tmp);
        PoiSearch pois = new PoiSearch(paths, FontRegistry.getInstance().loadFile(paths.getInternalDir() + "/FR/pois/belrirel/LocalCriteria.xml"),
                Locale.FRENCH, null, null, 20, 5);

        Map<Object, Object> portalAttributes = new HashMap<Object, Object>();
        Map<Object, Object> appAttributes = new HashMap<Object, Object>();
        Map<String, Object> props = new HashMap<String, Object>();
        List<Object> startables = new ArrayList<Object>();
        props.put("getPropertylanguages", "FR");
        props.put("getSession", pois.getProvider());
        PortalContext portal = host(PortalContext.class, portalAttributes, props, startables);
        AppContext app = host(AppContext.class, appAttributes, props, startables);
        portalAttributes.put(ContextKeys.APPLICATION_PATHS, paths);
        props.put("getMediadiaporama.swf", new DiaporamaMedia());
        portalAttributes.put(ContextKeys.SETTINGS, host(Settings2.class, portalAttributes, props, startables));
        portalAttributes.put(ContextKeys.KEY_CONTEXT, app);
        appAttributes.put(ContextKeys.KEY_DEFAULT, portal);
        DefaultThumbCache cache = new DefaultThumbCache();
        File cacheDir = tmp.newFolder("cache");

        // as the players make it and the portal starts it
        new ThumbnailInitializer() {
            @Override
            public ThumbCache createCache(AppContext context) {
                cache.setup((PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT), cacheDir);
                return cache;
            }
        }.onContextEvent(new ContextEvent(app));
        assertNull(cache.lookup("/FR/moulin.png", "file://", "42-moulin"));
        ((PortalContext.Initializable) startables.get(0)).initialize(portal);
        for (int i = 0; i < 200 && cache.worker != null; i++) Thread.sleep(50);

        String dir = cacheDir + "/thumbs120x90";
        assertEquals("file://" + dir + "/FR/moulin.png", cache.lookup("/FR/moulin.png", "file://", "42-moulin"));
        for (String name : new String[] {"moulin", "lavoir", "eglise"}) {
            Bitmap thumb = BitmapFactory.decodeFile(dir + "/FR/" + name + ".png");
            assertEquals(name, 120, thumb.getWidth());
            assertEquals(name, 90, thumb.getHeight());
        }
        assertEquals(0xff285ac8, BitmapFactory.decodeFile(dir + "/FR/moulin.png").getPixel(60, 45), 0x060606);
        assertNull(cache.lookup("/FR/absent.png", "file://", "42-absent"));

        // a second scan keeps the entry of a thumbnail looked up since; the most wanted comes first
        new File(dir + "/FR/moulin.png").delete();
        new File(dir + "/FR/lavoir.png").delete();
        ThumbnailCache.ThumbWorker scan = cache.new ThumbWorker();
        scan.scanEntries();
        assertNull(cache.lookup("/FR/moulin.png", "file://", "42-moulin"));
        scan.scanEntries();
        assertFalse(cache.pendingEntries.containsKey("42-moulin"));
        cache.lookup("/FR/lavoir.png", "file://", "42-lavoir");
        cache.lookup("/FR/moulin.png", "file://", "42-moulin");
        assertEquals("42-moulin", cache.queue.poll().key);
    }
}
