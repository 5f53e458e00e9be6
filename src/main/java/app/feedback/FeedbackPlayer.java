/*
 * Plays a prepared sound file and vibrates as feedback, acting as a push listener. onLayerAdded
 * only prepares a file. onLayerRemoved prepares it when it differs from the current one, then
 * plays and calls onStarted. The static methods route to the latest instance, and playFeedback
 * plays at most once per five seconds.
 */
package app.feedback;

import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import util.IoUtils;
import app.push2.PushListener;

/**
 * The most recently constructed instance becomes the static target of playFeedback and
 * playShared. Those need one to exist.
 */
public class FeedbackPlayer implements PushListener {
    public MediaPlayer player;
    public Vibrator vibrator;
    public int vibrateMillis;
    public String path;
    public static PushListener instance;
    /**
     * Set at class load, so playFeedback stays silent for the first five seconds.
     */
    public static long lastPlayTime = System.currentTimeMillis();

    public FeedbackPlayer(Vibrator vibrator, int vibrateMillis) {
        this.vibrator = vibrator;
        this.vibrateMillis = vibrateMillis;
        instance = this;
    }


    public static synchronized void playFeedback() {
        long time = System.currentTimeMillis();
        // A call within 5000 ms of the last play is dropped without updating the time, so calls
        // once a second play only every sixth second.
        if (time - lastPlayTime > 5000L) {
            instance.onStart2();
            lastPlayTime = time;
        }
    }

    public static synchronized void playShared(String path) {
        instance.onLayerRemoved(path);
    }


    /**
     * Called once the sound has started.
     */
    public void onStarted() {
    }


    @Override
    public void onStart2() {
        if (player != null) {
            player.start();
        }
        if (vibrator != null) {
            vibrate(vibrator);
        }
    }

    /**
     * Overridable hook; the default vibrates for vibrateMillis.
     */
    public void vibrate(Vibrator vibrator) {
        vibrator.vibrate(vibrateMillis);
    }

    /**
     * Failures are swallowed and leave path null, so the next onLayerRemoved prepares again.
     */
    @Override
    public void onLayerAdded(String path) {
        try {
            prepare(path);
        } catch (IllegalStateException exception) {
        } catch (IOException exception) {
        }
    }

    @Override
    public synchronized void onLayerRemoved(String path) {
        // A path equal to the prepared one replays without reloading; if preparing fails nothing
        // plays.
        if (getPath() == null || !getPath().equals(path)) {
            try {
                prepare(path);
            } catch (IllegalStateException exception) {
                return;
            } catch (IOException exception) {
                return;
            }
        }
        onStart2();
        onStarted();
    }

    public final String getPath() {
        return path;
    }

    public final void prepare(String path) throws IOException {
        // The path is recorded only after preparing succeeds, so after a failure the same path is
        // prepared again.
        this.path = null;
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        File file = new File(path);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            player.setDataSource(in.getFD());
            player.prepare();
            this.path = path;
        } finally {
            IoUtils.close(in);
        }
    }

}
