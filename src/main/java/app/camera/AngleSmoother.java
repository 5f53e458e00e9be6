package app.camera;

/**
 * Tracks an angle in radians with a predicted value and velocity, correcting both by gains applied
 * to the wrapped prediction error.
 */
public class AngleSmoother {
  public boolean initialized;
  public float period;
  public float positionGain;
  public float velocityGain;
  public float value;
  public float velocity;

  public void setCoefficients(float positionGain, float velocityGain,
      float period) {
    this.positionGain = positionGain;
    this.velocityGain = velocityGain;
    this.period = period;
    this.initialized = false; // forces a reset on the next update
  }

  // Computes the smoother's gains from a response value and the chosen
  // damping formula.
  public void setResponse(float response, float period, boolean doubleDamped) {
    float responseSquared = response * response;
    float gain2 = 2f - response;
    float velocityGain;
    if (doubleDamped) {
      // critically damped formula, scaled by 0.8
      double root = 2.0 * Math.sqrt(1f - responseSquared);
      // response must be in (0, 1]. At 0 this divides by zero, and above 1 the square root is of a
      // negative number and yields NaN.
      velocityGain = (float) (0.8f * (2f - responseSquared - root) / responseSquared);
    } else {
      // single damped formula
      velocityGain = responseSquared / gain2;
    }
    float positionGain = response;
    setCoefficients(positionGain, velocityGain, period);
  }

  public float update(float fromValue) {
    if (!initialized) {
      value = fromValue;
      velocity = 0;
      initialized = true;
    } else {
      // period must be nonzero because the velocity update below divides by it.
      float predictedValue = value + velocity * period;
      float residual = fromValue - predictedValue;
      // keep the residual within one half turn
      if (residual > Math.PI) {
        predictedValue += 2 * Math.PI;
        residual -= 2 * Math.PI;
      } else if (residual < -Math.PI) {
        predictedValue -= 2 * Math.PI;
        residual += 2 * Math.PI;
      }
      velocity += velocityGain * residual / period;
      value = predictedValue + positionGain * residual;
    }
    return value;
  }
}
