package app.camera;

import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.image.ImageSize;

import processing.core.PApplet;

/**
 * Stand-in for the camera library the camera activities were built with (a Processing camera
 * image, renamed; TM_Haircross calls it by one-letter names), over android.hardware.Camera. It is
 * an image of the requested size that draws nothing; the camera is opened, previewed, zoomed and
 * takes pictures for real, and a saved picture is reported to the sketch through whichever
 * listener it implements.
 */
public class CameraCapture extends x8.d_2 {
  public interface CameraEventListener {
    default void onCameraReady() {
    }

    default void onCameraStopped() {
    }

    default void onPhotoSaved(String path) {
    }
  }

  public interface PictureListener {
    void onPictureTaken(String path);
  }

  public interface OnSnapshotListener {
    void v(String path);
  }

  public interface OrientationListener {
  }

  public final PApplet parent;
  public Camera camera;
  public boolean started, pausedWhileStarted;
  public String photoPrefix = "IMG_";
  public x8.d_2 overlay;
  public double overlayX, overlayY;

  public CameraCapture(PApplet parent, int width, int height, int framesPerSecond) {
    super(width, height, 2);
    this.parent = parent;
  }

  public boolean start() {
    if (camera == null) camera = Camera.open();
    if (camera == null) return false;
    camera.startPreview();
    started = true;
    if (parent instanceof CameraEventListener) ((CameraEventListener) parent).onCameraReady();
    return true;
  }

  public void stop() {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
    started = false;
    if (parent instanceof CameraEventListener) ((CameraEventListener) parent).onCameraStopped();
  }

  public boolean isStarted() {
    return started;
  }

  public void onPause() {
    pausedWhileStarted = started;
    if (started) stop();
  }

  public void onResume() {
    if (pausedWhileStarted) start();
  }

  @Override
  public void dispose() {
    if (started) stop();
    super.dispose();
  }

  public void close() {
    dispose();
  }

  /** Would copy the latest preview frame into pixels; nothing is drawn, so nothing is kept. */
  public void read() {
  }

  public void startPreview() {
    start();
  }

  public void startCapture() {
    if (camera != null) camera.startPreview();
  }

  public void pauseCapture() {
    if (camera != null) camera.stopPreview();
  }

  public Camera getCamera() {
    return camera;
  }

  public void takePicture(Camera camera, Camera.ShutterCallback shutter, Camera.PictureCallback raw,
      Camera.PictureCallback jpeg) {
    camera.takePicture(shutter, raw, jpeg);
  }

  /** Takes a picture, saves it as a JPEG file and reports its path. */
  public void savePhoto() {
    camera.takePicture(null, null, (data, taken) -> {
      File file = new File(parent.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
          photoPrefix + System.currentTimeMillis() + ".jpg");
      try (FileOutputStream out = new FileOutputStream(file)) {
        out.write(data);
      } catch (IOException e) {
        PApplet.y1("Could not save " + file + ": " + e);
        return;
      }
      String path = file.getAbsolutePath();
      if (parent instanceof CameraEventListener) ((CameraEventListener) parent).onPhotoSaved(path);
      if (parent instanceof PictureListener) ((PictureListener) parent).onPictureTaken(path);
      if (parent instanceof OnSnapshotListener) ((OnSnapshotListener) parent).v(path);
    });
  }

  public void takePicture() {
    savePhoto();
  }

  public void setPhotoPrefix(String prefix) {
    photoPrefix = prefix;
  }

  public void setOverlay(x8.d_2 image) {
    overlay = image;
  }

  public void setOverlayCenter(double x, double y) {
    overlayX = x;
    overlayY = y;
  }

  public void setOverlayPosition(int x, int y) {
    setOverlayCenter(x, y);
  }

  public float getZoom() {
    return camera != null && camera.getParameters().isZoomSupported() ? camera.getParameters().getZoom() : 0;
  }

  public void zoomIn(int steps) {
    setZoom(steps);
  }

  public void zoomOut(int steps) {
    setZoom(-steps);
  }

  public void setZoom(int steps) {
    if (camera == null) return;
    Camera.Parameters parameters = camera.getParameters();
    if (!parameters.isZoomSupported()) return;
    parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + steps)));
    camera.setParameters(parameters);
  }

  /** Width over height of the camera image. */
  public float getZoomRatio() {
    return width / (float) height;
  }

  /** Horizontal view angle in degrees at the current zoom. */
  public double getViewAngle() {
    Camera.Parameters parameters = camera != null ? camera.getParameters() : null;
    String angle = parameters != null ? parameters.get("horizontal-view-angle") : null;
    double degrees = angle != null ? Double.parseDouble(angle) : 60;
    if (parameters != null && parameters.isZoomSupported())
      degrees = degrees * 100 / parameters.getZoomRatios().get(parameters.getZoom());
    return degrees;
  }

  public ImageSize getPreviewSize() {
    return new ImageSize(width, height);
  }

  public ImageSize getPictureSize() {
    if (camera == null) return getPreviewSize();
    Camera.Size size = camera.getParameters().getPictureSize();
    return new ImageSize(size.width, size.height);
  }

  // TM_Haircross's names: setPhotoPrefix, start, isStarted, savePhoto, stop, onPause

  public void s0(String prefix) {
    setPhotoPrefix(prefix);
  }

  public boolean t0() {
    return start();
  }

  public boolean h0() {
    return isStarted();
  }

  public void n0() {
    savePhoto();
  }

  public void u0() {
    stop();
  }

  public void k0() {
    onPause();
  }
}
