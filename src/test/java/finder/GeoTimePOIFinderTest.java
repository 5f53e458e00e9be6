package finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.belrirel.xml.SyncParser;
import app.index.Utf8FileLoader;
import app.portal.ApplicationPaths;
import app.portal2.MessageHandler;
import app.query.CategoryLoader;
import app.storage.StoresTest;
import app.tracking.TrackPoint;
import java.io.File;
import java.io.IOException;
import logging.DefaultLogger;
import logging.Logger;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The push engine over the content's push items, fed through its tracker input. */
public class GeoTimePOIFinderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final List<String> opened = new ArrayList<String>();
    ApplicationPaths paths;

    /** The message handler that the player registers: every URL it gets is a page to open. */
    public static MessageHandler opening(final List<String> opened) {
        return new MessageHandler() {
            @Override
            public boolean handleMessage(String message) {
                opened.add(message);
                return true;
            }

            @Override
            public boolean dispatchCommand(String message) {
                return true;
            }
        };
    }

    /** The app's paths on a copy of the content (stubs/content) in a new folder, as downloaded. */
    public static ApplicationPaths content(TemporaryFolder tmp) throws IOException {
        File root = new File(StoresTest.copy(tmp, Paths.get("stubs/content"), "chantilly"), "chantilly");
        ApplicationPaths paths = new ApplicationPaths();
        paths.configure("", "chantilly", root.getPath(), "FR");
        return paths;
    }

    @Before
    public void setUp() throws Exception {
        Logger.setInstance(new DefaultLogger(false));
        new SyncParser();
        new Utf8FileLoader();
        new CategoryLoader();
        paths = content(tmp);
    }

    GeoTimePOIFinder finder(List ids) {
        GeoTimePOIFinder finder = new GeoTimePOIFinder(paths, null, null, 100, null, Float.MAX_VALUE,
                "go?url=getInfoFoi&id=#ID", null, 0, opening(opened));
        finder.refresh(ids);
        finder.resume();
        return finder;
    }

    static void walkTo(GeoTimePOIFinder finder, float x, float y) {
        finder.getTracker().getInput().update(new TrackPoint(x, y, 0));
    }

    @Test
    public void onlyTheListedItemsOpenAndOnlyInsideTheirPeriod() {
        GeoTimePOIFinder finder = finder(Arrays.asList("44-eglise"));
        finder.refresh(Arrays.asList("42-lavoir", "42-moulin"));
        assertEquals(2, finder.activeLayers.size());
        walkTo(finder, 274592, 6306634); // the church square: no longer listed
        walkTo(finder, 274981, 6307213); // the lavoir: its period was in June 2020
        assertEquals(0, opened.size());
        walkTo(finder, 275961, 6307843); // the mill
        assertEquals(1, opened.size());
        assertTrue(opened.get(0), opened.get(0).startsWith("go?url=getInfoFoi&id=42-moulin&pushed=true&TS="));
        // staying inside opens nothing more
        walkTo(finder, 275970, 6307850);
        assertEquals(1, opened.size());
    }

    @Test
    public void aSuspendedFinderOpensNothing() {
        GeoTimePOIFinder finder = finder(null);
        finder.suspend();
        walkTo(finder, 275961, 6307843);
        assertEquals(0, opened.size());
        finder.resume();
        walkTo(finder, 275960, 6307843);
        assertEquals(1, opened.size());
    }
}
