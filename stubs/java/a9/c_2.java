package a9;

import app.camera.SoundPlayer;

import processing.core.PApplet;

/**
 * Stand-in for the renamed copy of the sound wrapper that VirtualVisit was built against; it is
 * the project's own app.camera.SoundPlayer under one-letter names, so each delegates to it.
 */
public class c_2 extends SoundPlayer {
  public c_2(PApplet app) {
    super(app);
  }

  public int e() {
    return getDuration();
  }

  public boolean j() {
    return isPlaying();
  }

  public boolean k() {
    return isPrepared();
  }

  public void l(boolean looping) {
    setLooping(looping);
  }

  public void m() {
    pause();
  }

  public void n() {
    play();
  }

  public void o() {
    prepare();
  }

  public void p() {
    release();
  }

  public void r(String path) {
    setFile(path);
  }

  public void t(float left, float right) {
    setVolume(left, right);
  }

  public void u() {
    stop();
  }
}
