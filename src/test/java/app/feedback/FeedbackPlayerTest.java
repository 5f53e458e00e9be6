package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import java.io.File;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The push sound: a pushed page asks the shared feedback player to play it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Vibrator vibrator;

    @Before
    public void device() {
        // every sound file on this device lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void theSharedPlayerPlaysTheSoundAndVibrates() throws Exception {
        File sound = tmp.newFile("CuculusC.wav");
        File other = tmp.newFile("bell.wav");
        final int[] started = new int[1];
        FeedbackPlayer feedback = new FeedbackPlayer(vibrator, 300) {
            @Override
            public void onStarted() {
                started[0]++;
            }
        };
        FeedbackPlayer.playShared(sound.getPath());
        MediaPlayer first = feedback.player;
        assertTrue(first.isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        // the same sound plays again on the prepared player, another one is prepared first
        FeedbackPlayer.playShared(sound.getPath());
        assertSame(first, feedback.player);
        FeedbackPlayer.playShared(other.getPath());
        assertNotSame(first, feedback.player);
        assertTrue(feedback.player.isPlaying());
        assertEquals(3, started[0]);
    }
}
