package com.briravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briravio.android.augmentedphoto.AugmentedPicture;
import com.briravio.android.immersivepano.immersivePano;
import com.briravio.android.orientationtable.OrientationTable;
import com.briravio.android.silhouettepicture.SilhouettePicture;
import com.briravio.android.virtualVisit.VisitTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import processing.core.PApplet;

/**
 * The camera screens that a player starts through app.player.PlayerLauncher, each on its item of
 * the stub content, on a phone held sideways (470 x 320): the result of a tap on its target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+land")
public class CameraScreensTest {

    /**
     * The extras that PlayerLauncher puts for the item of the content at root (its folders, lfDir
     * that of the second player, lf/limousin, and the JSON of the item's topic 4), plus the
     * screen's parameters, lf/limousin/<Name>Parameters.json, where the look and feel has them.
     */
    public static Intent intent(String root, Class<?> screen, String item) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("baseDir", root + "/");
        intent.putExtra("ncDir", root + "/NC/");
        intent.putExtra("lfDir", root + "/lf/limousin/");
        NodeList topics = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(root, "internal/FR/pois/belrirel/" + item + ".xml")).getElementsByTagName("tTopic");
        for (int i = 0; i < topics.getLength(); i++)
            if (((Element) topics.item(i)).getAttribute("id").equals("4")) intent.putExtra("json", topics.item(i).getTextContent());
        File parameters = new File(root, "lf/limousin/" + screen.getSimpleName() + "Parameters.json");
        if (parameters.isFile()) intent.putExtra(parameters.getName(), new String(Files.readAllBytes(parameters.toPath()), StandardCharsets.UTF_8));
        return intent;
    }

    static <T extends PApplet> T start(Class<T> screen, String item, int frames) throws Exception {
        return VisitTest.start(screen, intent(new File("stubs/content").getAbsolutePath(), screen, item), frames);
    }

    /** A tap, which the screen takes at its next frame. */
    static void tap(PApplet screen, float x, float y) {
        VisitTest.tap(screen, x, y);
        screen.handleDraw();
    }

    /** The screen returned the item's link with the photo it took, a file. */
    static void returnsPhoto(PApplet screen, String link) {
        String target = VisitTest.target(screen);
        assertTrue(target, target.startsWith(link + "&photo=") && new File(target.substring(link.length() + 7)).isFile());
    }

    @Test
    public void augmentedPictureShutterReturnsThePhoto() throws Exception {
        AugmentedPicture picture = start(AugmentedPicture.class, "7150-photo", 13); // past its intro
        tap(picture, picture.cameraHotspotPos[0], picture.cameraHotspotPos[1]);
        returnsPhoto(picture, "7040-fin&from=7150-photo");
    }

    @Test
    public void silhouettePictureShutterReturnsThePhoto() throws Exception {
        SilhouettePicture picture = start(SilhouettePicture.class, "7150-silhouette", 13); // past its warm-up
        tap(picture, picture.cameraIconPosition[0], picture.cameraIconPosition[1]);
        returnsPhoto(picture, "7040-fin&from=7150-silhouette");
    }

    @Test
    public void orientationTableFacingSouthReturnsTheTappedPoint() throws Exception {
        OrientationTable table = start(OrientationTable.class, "7150-table", 1);
        table.onOrientationEvent(180, 0, 0, 0, 0); // the orientation sensor's reading: facing south
        table.startTime -= 3001; // its three-second intro past
        table.handleDraw();
        table.handleDraw();
        assertTrue(table.introDone); // its frames run at this heading (the segment index stays within the segments)
        // the mill on the strip as it is scrolled (the strip, one period, is narrower than the screen)
        OrientationTable.PointOfInterest mill = table.layer.pois[0];
        tap(table, Math.floorMod(mill.x + table.layer.scrollX, table.layer.scrollPeriod) * table.uiScale, mill.yPositions[0] * table.uiScale);
        assertEquals("42-moulin", VisitTest.target(table));
    }

    @Test
    public void immersivePanoReturnsTheTappedPoint() throws Exception {
        immersivePano pano = start(immersivePano.class, "7150-pano", 2);
        immersivePano.PointOfInterest mill = pano.pois[0];
        tap(pano, mill.hitLeft + mill.hitWidth / 2f, mill.hitTop + mill.hitHeight / 2f);
        assertEquals("42-moulin", VisitTest.target(pano));
    }
}
