package app.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import processing.core.PApplet;

/**
 * Stand-in for the sensor library the camera activities were built with (renamed; TM_Haircross
 * calls it by one-letter names), over SensorManager's orientation sensor. Each reading (azimuth,
 * pitch, roll, time, accuracy) goes to the sketch under the callback name it implements.
 */
public class OrientationSensor implements SensorEventListener {
  public interface OrientationListener {
    default void onOrientationChanged(float x, float y, float z, long time, int accuracy) {
    }

    default void onOrientationEvent(float x, float y, float z, long time, int accuracy) {
    }

    default void y(float x, float y, float z, long time, int accuracy) {
    }
  }

  public final PApplet parent;
  public final SensorManager manager;

  public OrientationSensor(PApplet parent, SensorManager manager) {
    this.parent = parent;
    this.manager = manager;
  }

  @SuppressWarnings("deprecation")
  public void start() {
    Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    if (sensor != null) manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
  }

  public void stop() {
    manager.unregisterListener(this);
  }

  public void release() {
    stop();
  }

  public void dispose() {
    stop();
  }

  public void c() {
    start();
  }

  public void d() {
    stop();
  }

  public void a() {
    release();
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (!(parent instanceof OrientationListener)) return;
    OrientationListener listener = (OrientationListener) parent;
    float[] v = event.values;
    listener.onOrientationChanged(v[0], v[1], v[2], event.timestamp, event.accuracy);
    listener.onOrientationEvent(v[0], v[1], v[2], event.timestamp, event.accuracy);
    listener.y(v[0], v[1], v[2], event.timestamp, event.accuracy);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
