/*
 * Wraps an Android MediaPlayer so playback commands can be issued before the sound is ready. A
 * command issued while unprepared is not dropped but stored as a PendingAction in a queue. The
 * prepared listener replays that queue in insertion order and then empties it. Volume passes
 * through a gain factor, and stop() returns the wrapper to the unprepared state, so later commands
 * queue again.
 */
package app.camera;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Vector;

import processing.core.PApplet;

public class SoundPlayer implements MediaPlayer.OnErrorListener {
  // Action queued until the player has been prepared
  public interface PendingAction {
    public void execute();
  }

  public MediaPlayer player;
  public PApplet app;
  public boolean prepared = false;
  public boolean looping;
  public float leftVolume;
  public float rightVolume;
  public float gain;
  public String dataSource;
  /**
   * Commands waiting for preparation, in the order they were issued; only the prepared listener
   * drains it.
   */
  public Vector<PendingAction> pendingActions = new Vector<PendingAction>();

  public SoundPlayer(PApplet app) {
    this.app = app;
    player = new MediaPlayer();
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer player) {
        // The only place prepared becomes true, so calls made before this point are queued rather
        // than sent to the player.
        prepared = true;
        System.out.println("MediaPlayer prêt ! " + dataSource + " -> " +
            getDuration() + "ms");
        // Replaying in order means a play followed by a pause issued early ends paused, matching
        // the caller's sequence.
        for (PendingAction action : pendingActions) {
          action.execute();
        }
        pendingActions.removeAllElements();
      }});
    // Passes this wrapper through self() because inside the anonymous listener above, this would
    // refer to the listener instead.
    player.setOnErrorListener(self());
    // A neutral gain, so scaled volumes equal the raw ones until setSoundPattern changes it.
    gain = 1;
  }

  public int getDuration() {
    // Before preparation the player's duration is not queried and 0 stands for unknown.
    if (prepared) {
      return player.getDuration();
    } else {
      return 0;
    }
  }

  /**
   * Example: leftVolume 0.5 with gain 0.8 yields 0.4 sent to the player.
   */
  public final float getScaledLeftVolume() {
    return leftVolume * gain;
  }

  public final float getScaledRightVolume() {
    return rightVolume * gain;
  }

  public final SoundPlayer self() {
    return this;
  }

  public boolean isLooping() {
    return looping;
  }

  public boolean isPlaying() {
    if (prepared) {
      return player.isPlaying();
    } else {
      return false;
    }
  }

  public boolean isPrepared() {
    return prepared;
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
    if (prepared) {
      player.setLooping(isLooping());
    } else {
      pendingActions.addElement(new LoopingCommand(looping));
    }
  }

  public void pause() {
    if (prepared) {
      // Pausing is skipped when the sound is not playing, so a stopped or finished sound is left
      // as it is.
      if (player.isPlaying()) {
        player.pause();
      }
    } else {
      pendingActions.addElement(new PauseCommand());
    }
  }

  public void play() {
    if (prepared) {
      player.start();
    } else {
      pendingActions.addElement(new PlayCommand());
    }
  }

  public void prepare() {
    if (!prepared) {
      try {
        player.prepare();
      } catch (IllegalStateException e) {
        Log.e("SoundWrapper", "prepare(): Illegal state exception");
        // A failed synchronous prepare leaves the wrapper unprepared, so commands keep queuing.
        prepared = false;
        e.printStackTrace();
      } catch (IOException e) {
        Log.e("SoundWrapper", "prepare(): IO exception");
        prepared = false;
        e.printStackTrace();
      }
    }
  }

  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    Log.e("SoundWrapper", what + ": " + extra);
    // Returning false tells MediaPlayer the error was not handled, so its completion listener is
    // invoked.
    return false;
  }

  public void release() {
    player.release();
  }

  public void setSoundPattern(float gain) {
    this.gain = gain;
  }

  // Loads the sound from a path and prepares it asynchronously
  public void setFile(String path) {
    dataSource = path;
    // reset() clears any previous source so setDataSource can be called again; prepared is cleared
    // so commands queue until prepareAsync completes.
    player.reset();
    prepared = false;
    try {
      player.setDataSource(path);
      player.prepareAsync();
    } catch (IllegalStateException e) {
      Log.e("SoundWrapper", "setSoundFile(): Illegal state exception");
      e.printStackTrace();
    } catch (IOException e) {
      Log.e("SoundWrapper", "setSoundFile(): IO exception");
      e.printStackTrace();
    }
  }

  // Loads the sound from the app's assets and prepares it synchronously
  public void setAsset(String filename) {
    dataSource = filename;
    player.reset();
    prepared = false;
    try {
      AssetFileDescriptor descriptor = app.getAssets().openFd(dataSource);
      try {
        player.setDataSource(descriptor.getFileDescriptor(),
            descriptor.getStartOffset(), descriptor.getLength());
      } finally {
        // The descriptor is closed in finally right after setDataSource, whether or not that call
        // throws, and before preparing.
        descriptor.close();
      }
      player.prepare();
    } catch (IllegalStateException e) {
      Log.e("SoundWrapper", "setSoundFile(): Illegal state exception");
      e.printStackTrace();
    } catch (IOException e) {
      Log.e("SoundWrapper", "setSoundFile(): IO exception");
      e.printStackTrace();
    }
  }

  public void setVolume(float left, float right) {
    leftVolume = left;
    rightVolume = right;
    if (prepared) {
      player.setVolume(getScaledLeftVolume(), getScaledRightVolume());
    } else {
      pendingActions.addElement(new VolumeCommand(left, right));
    }
  }

  public void stop() {
    if (prepared) {
      player.stop();
      // After stop() the player must be prepared again before it can start, so the flag is
      // cleared.
      prepared = false;
    } else {
      pendingActions.addElement(new StopCommand());
    }
  }

  public class LoopingCommand implements PendingAction {
    public boolean looping;

    public LoopingCommand(boolean looping) {
      this.looping = looping;
    }

    @Override
    public void execute() {
      player.setLooping(looping);
    }
  }

  public class PauseCommand implements PendingAction {
    @Override
    public void execute() {
      // Unlike pause() above, the queued version does not check whether the sound is playing.
      player.pause();
    }
  }

  public class PlayCommand implements PendingAction {
    @Override
    public void execute() {
      player.start();
    }
  }

  public class StopCommand implements PendingAction {
    @Override
    public void execute() {
      player.stop();
      prepared = false;
    }
  }

  public class VolumeCommand implements PendingAction {
    public float left;
    public float right;

    public VolumeCommand(float left, float right) {
      this.left = left;
      this.right = right;
    }

    @Override
    public void execute() {
      // Gain is read when the command runs, not when it was queued, so a gain set in between still
      // applies.
      player.setVolume(left * gain, right * gain);
    }
  }
}
