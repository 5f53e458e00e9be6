package x8;

/**
 * Stand-in for Processing's 3D matrix class (renamed): a real 4x4 matrix, row-major. i, j, k
 * multiply a point (x, y, z, w) and give its w, x and y coordinate.
 */
public class f_2 {
  public final float[] m = new float[16];

  public f_2() {
    m();
  }

  /** reset to the identity */
  public void m() {
    java.util.Arrays.fill(m, 0);
    m[0] = m[5] = m[10] = m[15] = 1;
  }

  public void set(f_2 source) {
    System.arraycopy(source.m, 0, m, 0, 16);
  }

  public float i(float x, float y, float z, float w) {
    return row(3, x, y, z, w);
  }

  public float j(float x, float y, float z, float w) {
    return row(0, x, y, z, w);
  }

  public float k(float x, float y, float z, float w) {
    return row(1, x, y, z, w);
  }

  public float row(int row, float x, float y, float z, float w) {
    return m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z + m[row * 4 + 3] * w;
  }

  /** Multiplies this matrix on the right by the given one (row-major). */
  public void apply(float... n) {
    float[] product = new float[16];
    for (int row = 0; row < 4; row++)
      for (int col = 0; col < 4; col++)
        for (int x = 0; x < 4; x++) product[row * 4 + col] += m[row * 4 + x] * n[x * 4 + col];
    System.arraycopy(product, 0, m, 0, 16);
  }

  public void translate(float x, float y, float z) {
    apply(1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1);
  }

  public void scale(float factor) {
    apply(factor, 0, 0, 0, 0, factor, 0, 0, 0, 0, factor, 0, 0, 0, 0, 1);
  }

  /** Rotation about axis 0 (x), 1 (y) or 2 (z). */
  public void rotate(float angle, int axis) {
    float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
    if (axis == 0) apply(1, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0, 0, 0, 0, 1);
    else if (axis == 1) apply(c, 0, s, 0, 0, 1, 0, 0, -s, 0, c, 0, 0, 0, 0, 1);
    else apply(c, -s, 0, 0, s, c, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
  }
}
