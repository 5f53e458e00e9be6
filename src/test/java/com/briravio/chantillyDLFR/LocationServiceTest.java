package com.briravio.chantillyDLFR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The location service's notification: its actions restart or stop the app. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void theNotificationsActionsRestartOrStopTheApp() {
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, notification.actions.length);
        Intent restart = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Intent stop = shadowOf(notification.actions[1].actionIntent).getSavedIntent();

        // restart: the launcher hands over to the restart activity, which starts the launcher afresh
        Main main = Robolectric.buildActivity(Main.class, restart).setup().get();
        Intent fenix = shadowOf(main).getNextStartedActivity();
        assertEquals(FenixActivity.class.getName(), fenix.getComponent().getClassName());
        FenixActivity phoenix = Robolectric.buildActivity(FenixActivity.class, fenix).setup().get();
        assertEquals(Main.class.getName(), shadowOf(phoenix).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phoenix.isFinishing());
        ShadowProcess.reset();

        // stop: the launcher ends the app without starting anything
        main = Robolectric.buildActivity(Main.class, stop).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
