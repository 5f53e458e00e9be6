package app.overlay;

import processing.core.PApplet;

public class Oscillator {

  public Oscillator(final float newDamping, final float newRate) {
    this.damping = newDamping;
    this.rate = newRate;
  }

  public float damping, rate;

  /**
   * Damped oscillation value; 1 when the damping is 0.99 or more.
   *
   * @param timeSeconds   time input of the amplitude term
   * @param inputAmplitude input of the oscillating term
   * @return (damping + rate * P(timeSeconds)) * P(inputAmplitude)
   */
  public float valueAt(final float timeSeconds, final float inputAmplitude) {
    // At 0.99 or more the result is a constant 1, and rate and both inputs are ignored.
    if(damping >= 0.99f) {
      return 1f;
    } else {
      // The amplitude depends only on the time, and the second input alone drives the oscillating
      // factor.
      final float amplitude = damping + rate * PApplet.P(timeSeconds);
      final float output = PApplet.P(inputAmplitude);
      return amplitude * output;
    }
  }

  /**
   * Slope of the oscillation; 0 when the damping is 0.99 or more.
   *
   * @param timeSeconds   time input
   * @param inputAmplitude unused
   * @return -I1(timeSeconds)
   */
  public float slopeAt(final float timeSeconds, final float inputAmplitude) {
    if(damping >= 0.99f) {
      return 0f;
    } else {
      // Only the time is used here, and damping and rate matter only for the threshold check.
      final float gradient = PApplet.I1(timeSeconds);
      return -gradient;
    }
  }
}
