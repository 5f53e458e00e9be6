package com.briravio.android.virtualVisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import processing.core.PApplet;

/**
 * The two-room visit of stubs/content (hall 5101 and garden 5102, POI 5001 in front of the hall
 * entrance, the garden's room tag 30 degrees right), started with the extras that
 * app.panorama.VirtualVisitAction and CardboardVisitAction put, on a 1280 x 720 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class VisitTest {
    static final File BASE = new File("stubs/content").getAbsoluteFile();

    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The visit's parameters as the player hands them on: the look and feel's setting of that name. */
    static String parameters(String name) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(BASE, "lf/galangaParams.properties"))) {
            settings.load(in);
        }
        return settings.getProperty(name);
    }

    /** A room's JSON as its store item holds it (string topic 1). */
    static String room(String id) throws Exception {
        NodeList topics = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(BASE, "internal/FR/pois/belrirel/" + id + ".xml")).getElementsByTagName("sTopic");
        for (int t = 0; t < topics.getLength(); t++) {
            Element topic = (Element) topics.item(t);
            if (topic.getAttribute("id").equals("1")) return topic.getAttribute("value");
        }
        return null;
    }

    /** The extras in VirtualVisitAction's order; the Cardboard action adds its own three. */
    static Intent extras(Class<?> visit, String parametersName) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), visit);
        String base = BASE.getPath();
        intent.putExtra("baseDir", base);
        intent.putExtra("ncDir", base + "/NC");
        intent.putExtra("lfDir", base + "/lf/" + "galanga"); // the chantilly settings id
        intent.putExtra("language", "fr");
        intent.putExtra("fontSize", "fontSize_M");
        intent.putExtra(parametersName, parameters(parametersName));
        intent.putExtra("id", "5100");
        intent.putExtra("title", "La maison");
        intent.putExtra(visit == com.briravio.chantillyDLFR.VirtualVisit.class ? "lowPerformance" : "low performance", false);
        HashMap<String, String> rooms = new HashMap<>();
        rooms.put("5101", room("5101"));
        rooms.put("5102", room("5102"));
        intent.putExtra("rooms", rooms);
        intent.putExtra("initialCallingPoI", "4000");
        intent.putExtra("entryPoint", "5101");
        intent.putExtra("entranceAzimuth", Float.valueOf(0));
        return intent;
    }

    /** The controller of the activity that start built last. */
    static ActivityController<? extends PApplet> controller;

    /** The sketch activity on the intent, after the given number of frames. */
    public static <T extends PApplet> T start(Class<T> visit, Intent intent, int frames) {
        ActivityController<T> built = Robolectric.buildActivity(visit, intent).setup();
        controller = built;
        T activity = built.get();
        for (int frame = 0; frame < frames; frame++) activity.handleDraw();
        return activity;
    }

    public static void tap(PApplet activity, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void tap(PApplet activity, VirtualVisit.Poi poi) {
        tap(activity, poi.hitX + poi.hitWidth / 2f, poi.hitY + poi.hitHeight / 2f);
    }

    static void tap(PApplet activity, app.overlay.PoI poi) {
        tap(activity, poi.drawX + poi.drawWidth / 2f, poi.drawY + poi.drawHeight / 2f);
    }

    static void tap(PApplet activity, app.overlay.Marker button) {
        tap(activity, button.offset[0], button.offset[1]);
    }

    /** In manual mode, after the loading stages and one frame of the visit. */
    static VirtualVisitCardboard cardboard() throws Exception {
        Intent intent = extras(com.briravio.chantillyDLFR.VirtualVisitCardboard.class, "VirtualVisitCardboardParameters.json");
        intent.putExtra("cacheDir", org.robolectric.RuntimeEnvironment.getApplication().getCacheDir() + "/");
        intent.putExtra("cardboard enabled", false);
        intent.putExtra("cardboard default mode", false);
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        VirtualVisitCardboard visit = start(com.briravio.chantillyDLFR.VirtualVisitCardboard.class, intent, 8);
        tap(visit, visit.manualButton);
        assertFalse(visit.compassMode);
        visit.handleDraw();
        return visit;
    }

    static SensorManager sensors() {
        return (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The page that the finished visit returns. */
    public static String target(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("targetIFOI");
    }

    @Test
    public void visitRoomTagSwitchesRoomAndBackLeaves() throws Exception {
        VirtualVisit visit = start(com.briravio.chantillyDLFR.VirtualVisit.class,
                extras(com.briravio.chantillyDLFR.VirtualVisit.class, "VirtualVisitParameters.json"), 5);
        tap(visit, visit.panorama.getPoi("5102"));
        assertFalse(visit.isFinishing());
        assertEquals("5102", visit.panorama.getRoomId());
        visit.handleDraw();
        tap(visit, visit.backButton.position[0], visit.backButton.position[1]);
        assertTrue(visit.isFinishing());
        assertEquals(2005, shadowOf(visit).getResultCode());
    }

    @Test
    public void cardboardReturnsTheTappedPoi() throws Exception {
        VirtualVisitCardboard visit = cardboard();
        tap(visit, visit.panoramas.getPoi("5001"));
        assertEquals("5001&roomId=5101&azimuth=0.00&callingId=4000", target(visit));
    }

    @Test
    public void cardboardRoomTagSwitchesRoomAndBackLeaves() throws Exception {
        VirtualVisitCardboard visit = cardboard();
        tap(visit, visit.panoramas.getPoi("5102"));
        assertFalse(visit.isFinishing());
        assertEquals("5102", visit.panoramas.getRoomId());
        visit.handleDraw();
        tap(visit, visit.backButton);
        assertTrue(visit.isFinishing());
        assertEquals(2005, shadowOf(visit).getResultCode());
        // the compass is read until the left visit is destroyed
        assertTrue(shadowOf(sensors()).hasListener(visit.orientationSensor));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(sensors()).hasListener(visit.orientationSensor));

        // a button given other images draws those
        String back = visit.backButton.imageName, manual = visit.manualButton.imageName;
        Object image = visit.backButton.image;
        visit.backButton.setImage(manual, "CENTER");
        assertNotSame(image, visit.backButton.image);
        visit.backButton.setOnImage(manual);
        visit.backButton.loadImages();
        image = visit.backButton.onImage;
        visit.backButton.setOnImage(back);
        visit.backButton.loadImages();
        assertNotSame(image, visit.backButton.onImage);
    }
}
