package com.briravio.android.timemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import com.briravio.android.CameraScreensTest;
import com.briravio.android.virtualVisit.VisitTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The time machine started as app.player.PlayerLauncher starts a camera activity (base, NC and lf
 * dirs, the item's JSON), on the stub content's picture and icons, until its camera runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class TimeMachineTest {

    static TM_Haircross start() throws Exception {
        return start(CameraScreensTest.intent(new File("stubs/content").getAbsolutePath(), TM_Haircross.class, "7150-tm"));
    }

    /** The time machine on the intent, once its camera runs. */
    public static TM_Haircross start(Intent intent) {
        TM_Haircross activity = VisitTest.start(TM_Haircross.class, intent, 13);
        assertTrue(activity.camera.isStarted());
        return activity;
    }

    public static void tap(TM_Haircross activity, int[] position) {
        VisitTest.tap(activity, position[0], position[1]);
        activity.handleDraw();
    }

    @Test
    public void backReturns2005() throws Exception {
        TM_Haircross activity = start();
        tap(activity, activity.backPos);
        assertTrue(activity.isFinishing());
        assertEquals(2005, shadowOf(activity).getResultCode());
    }
}
