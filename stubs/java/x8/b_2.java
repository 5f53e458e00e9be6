package x8;

import java.util.ArrayDeque;

/**
 * Stand-in for Processing's offscreen graphics class (renamed), also under the names
 * graphics.ImageCanvas and app.image.ImageCanvas. It draws nothing; its model-view matrix and
 * matrix stack are real, as getMatrix (U0) reads them back.
 */
public class b_2 extends d_2 {
  public final f_2 matrix = new f_2();
  public final ArrayDeque<float[]> stack = new ArrayDeque<>();

  public b_2(int width, int height) {
    super(width, height, 2);
  }

  // matrix: resetMatrix, pushMatrix, popMatrix, translate, rotateX, rotateY, scale, getMatrix

  public void i1() {
    matrix.m();
  }

  public void o1() {
    stack.push(matrix.m.clone());
  }

  public void m1() {
    System.arraycopy(stack.pop(), 0, matrix.m, 0, 16);
  }

  public void F2(float x, float y, float z) {
    matrix.translate(x, y, z);
  }

  public void D1(float angle) {
    matrix.rotate(angle, 0);
  }

  public void E1(float angle) {
    matrix.rotate(angle, 1);
  }

  public void F1(float factor) {
    matrix.scale(factor);
  }

  public f_2 U0(f_2 target) {
    if (target == null) target = new f_2();
    target.set(matrix);
    return target;
  }

  public void pushMatrix() {
    o1();
  }

  public void popMatrix() {
    m1();
  }

  public void translate(float x, float y) {
    F2(x, y, 0);
  }

  public void rotate(float angle) {
    matrix.rotate(angle, 2);
  }

  // drawing draws nothing: beginDraw, endDraw, background, textureMode, camera, perspective,
  // shapes, textures, images, tint, removeCache

  public void c0() {
  }

  public void N0() {
  }

  public void Y(int gray) {
  }

  public void Z(float gray, float alpha) {
  }

  public void A2(int mode) {
  }

  public void R0(int value) {
  }

  public void b2(int color) {
  }

  public void l1(float fov, float aspect, float near, float far) {
  }

  public void m0(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
      float upX, float upY, float upZ) {
  }

  public void e0(int kind) {
  }

  public void z2(d_2 texture) {
  }

  public void K2(float x, float y, float z, float u, float v) {
  }

  public void O0() {
  }

  public void b1(int mode) {
  }

  public void X0(d_2 image, float x, float y) {
  }

  public void z1(d_2 image) {
  }

  public void beginDraw() {
    c0();
  }

  public void endDraw() {
    N0();
  }

  public void clear() {
  }

  public void background(int gray) {
    Y(gray);
  }

  public void imageMode(int mode) {
    b1(mode);
  }

  public void setImageMode(int mode) {
    b1(mode);
  }

  public void tint(int gray) {
  }

  public void image(d_2 image, float x, float y, float width, float height) {
  }

  public void drawImage(d_2 image, float x, float y, float width, float height) {
    image(image, x, y, width, height);
  }
}
