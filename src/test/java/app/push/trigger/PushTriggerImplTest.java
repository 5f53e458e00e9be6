package app.push.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.belrirel.xml.BelrirelReaderTest;
import app.belrirel.xml.SyncParser;
import app.schedule2.DocumentFeature;
import app.tracking.CompositeTracker;
import app.tracking.PositionFilter;
import app.tracking.PositionStore;
import app.tracking.TrackPoint;
import app.tracking.TrackerClock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import logging.DefaultLogger;
import logging.Logger;
import org.junit.Before;
import org.junit.Test;
import tree.BinaryLoader;

/** The zones, counts and periods of the content's push items (stubs/content/internal/pa). */
public class PushTriggerImplTest {

    CompositeTracker tracker;

    @Before
    public void tracker() {
        Logger.setInstance(new DefaultLogger(false));
        new SyncParser();
        tracker = new CompositeTracker(new PositionStore(), new PositionFilter(), new TrackerClock(System.currentTimeMillis()));
    }

    static DocumentFeature item(String id) throws Exception {
        return new DocumentFeature(BinaryLoader.getInstance().loadFile("stubs/content/internal/pa/belrirel/" + id + ".xml"));
    }

    PushTriggerImpl push(String id) throws Exception {
        return push(item(id));
    }

    PushTriggerImpl push(DocumentFeature item) {
        PushTriggerImpl push = new PushTriggerImpl(tracker, item, new Timer(true));
        push.setEnabled(true);
        return push;
    }

    boolean raisedAt(Trigger trigger, float x, float y) {
        tracker.getInput().update(new TrackPoint(x, y, 0));
        return trigger.isRaised();
    }

    @Test
    public void circleAndRotatedEllipseZones() throws Exception {
        // 50 m around the mill
        PushTriggerImpl mill = push("91-42-moulin");
        List<Object> changes = new ArrayList<Object>();
        mill.addListener(event -> changes.add(event.getName() + " " + event.getOldValue() + " -> " + event.getNewValue()));
        assertTrue(raisedAt(mill, 275961 + 49, 6307843));
        assertFalse(raisedAt(mill, 275961 + 36, 6307843 + 36));
        assertEquals(List.of("raised false -> true", "raised true -> false"), changes);
        // 80 m by 40 m around the church, turned by half a radian
        PushTriggerImpl church = push("91-44-eglise");
        assertTrue(raisedAt(church, 274592 + 70 * (float) Math.cos(0.5), 6306634 + 70 * (float) Math.sin(0.5)));
        assertFalse(raisedAt(church, 274592 + 70, 6306634));
        assertEquals("44-eglise", church.getId());
    }

    @Test
    public void aCollectionOfZonesRaisesInAnyOfThem() throws Exception {
        GeoTrigger zones = new GeoTrigger(tracker.getGeoContext(), BelrirelReaderTest.load(BelrirelReaderTest.withFootprint(
                "<MultiCircle><circleMember><Circle r=\"2\"><coordinates>0,0</coordinates></Circle></circleMember>"
                        + "<circleMember><Circle r=\"2\"><coordinates>10,0</coordinates></Circle></circleMember></MultiCircle>"))
                .getProperties());
        zones.setEnabled(true);
        assertTrue(raisedAt(zones, 11, 1));
        assertFalse(raisedAt(zones, 5, 0));
        assertTrue(raisedAt(zones, 0, -2));
    }

    @Test(expected = IllegalStateException.class)
    public void aPolygonIsNoZone() throws Exception {
        new GeoTrigger(tracker.getGeoContext(), BelrirelReaderTest.load(BelrirelReaderTest.withFootprint(
                "<Polygon><outerBoundaryIs><LinearRing><coordinates>0,0 4,0 4,4 0,0</coordinates></LinearRing></outerBoundaryIs></Polygon>"))
                .getProperties());
    }

    @Test
    public void eachShowingCountsUntilTheItemsCountIsReached() throws Exception {
        PushTriggerImpl mill = push("91-42-moulin"); // shown twice at most
        assertTrue(raisedAt(mill, 275961, 6307843));
        mill.getContext().evict();
        assertTrue(mill.isRaised());
        assertFalse(raisedAt(mill, 0, 0));
        assertTrue(raisedAt(mill, 275961, 6307843));
        mill.getContext().evict();
        assertFalse(mill.isRaised());
        raisedAt(mill, 0, 0);
        assertFalse(raisedAt(mill, 275961, 6307843));
    }

    @Test
    public void aPeriodThatOpensWhileTheAppRunsRaisesWhenItsStartTaskRuns() throws Exception {
        String opening = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 2000));
        String xml = new String(Files.readAllBytes(Paths.get("stubs/content/internal/pa/belrirel/91-42-moulin.xml")), StandardCharsets.UTF_8)
                .replaceAll("<sTopic id=\"2\" value=\"[^\"]*\"", "<sTopic id=\"2\" value=\"[" + opening + "][PT00:05][ONCE][/]\"");
        PushTriggerImpl mill = push(new DocumentFeature(BelrirelReaderTest.load(xml)));
        assertFalse(raisedAt(mill, 275961, 6307843));
        for (int i = 0; i < 100 && !mill.isRaised(); i++) Thread.sleep(100);
        assertTrue(mill.isRaised());
    }
}
