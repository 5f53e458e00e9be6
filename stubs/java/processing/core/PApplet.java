package processing.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Processing-for-Android sketch base class (an Activity) as the app was built
 * with it, its members renamed; no registry serves that form. It is a renderer, so drawing calls
 * draw nothing; the math, the sizes and the values a sketch reads back are real. The frames run on
 * one sketch thread without a Looper (setup and draw may call Looper.prepare); the host drives them
 * with handleDraw(): the first frame runs setup (H1), each later one draw (f0). Touches reach
 * W1 (surfaceTouchEvent) on the calling thread; the mouse hooks run queued on the sketch thread.
 */
public class PApplet extends Activity {
  public static final int RGB = 1, CENTER = 3, TOP = 101;
  public static final float PI = (float) Math.PI;

  /** width, height of the sketch; displayWidth, displayHeight */
  public int p, q, j, k;
  /** mouseX, mouseY, pmouseX, pmouseY */
  public int r, s, t, u;
  /** mousePressed */
  public boolean z;
  /** finished, exitCalled */
  public boolean P, O;
  /** the sketch's own graphics */
  public x8.b_2 i;
  public int frameCount;
  public float textSize = 12;
  public long millisOffset = System.currentTimeMillis();

  public final ExecutorService sketchThread = Executors.newSingleThreadExecutor(frames -> {
    Thread thread = new Thread(frames, "Animation Thread");
    thread.setDaemon(true);
    return thread;
  });
  public final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    j = metrics.widthPixels;
    k = metrics.heightPixels;
    p = M1();
    q = J1();
    i = U(p, q);
  }

  @Override
  protected void onResume() {
    super.onResume();
    resume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    h();
    t1();
  }

  @Override
  protected void onDestroy() {
    d0();
    super.onDestroy();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return W1(event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return U1(keyCode, event);
  }

  /** Runs one frame on the sketch thread and returns when it is done. */
  public void handleDraw() {
    if (P) return;
    try {
      sketchThread.submit(() -> {
        if (frameCount++ == 0) H1(); else if (!P) f0();
        for (Runnable event; (event = events.poll()) != null; ) event.run();
      }).get();
    } catch (Exception e) {
      throw new RuntimeException(e.getCause());
    }
  }

  // hooks: setup, draw, mousePressed, mouseReleased, pause, resume, exit, sketch size/renderer

  public void H1() {
  }

  public void f0() {
  }

  public void g1() {
  }

  public void i1() {
  }

  public void h() {
  }

  public void resume() {
  }

  /** Activity pause */
  public void t1() {
  }

  public void i0() {
    O = true;
    d0();
    finish();
  }

  /** dispose */
  public void d0() {
    P = true;
    sketchThread.shutdown();
  }

  public int M1() {
    return j;
  }

  public int J1() {
    return k;
  }

  public String L1() {
    return "processing.core.PGraphicsAndroid2D";
  }

  /** surfaceTouchEvent: keeps the mouse fields and queues the mouse hooks. */
  public boolean W1(MotionEvent event) {
    final int action = event.getActionMasked();
    final int x = s1(event.getX()), y = s1(event.getY());
    events.add(() -> {
      t = r;
      u = s;
      r = x;
      s = y;
      if (action == MotionEvent.ACTION_DOWN) {
        z = true;
        g1();
      } else if (action == MotionEvent.ACTION_UP) {
        z = false;
        i1();
      }
    });
    return true;
  }

  /** surfaceKeyDown */
  public boolean U1(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  // math

  public static int s1(float value) {
    // as a cast: toward zero (segment indexes rest on it)
    return (int) value;
  }

  public static float q1(int value) {
    return value;
  }

  public static int q0(float value) {
    return (int) Math.floor(value);
  }

  public static float z(float value) {
    return Math.abs(value);
  }

  public static int A(int value) {
    return Math.abs(value);
  }

  public static float T0(float a, float b) {
    return Math.min(a, b);
  }

  public static float P0(float a, float b) {
    return Math.max(a, b);
  }

  public static int U0(int a, int b) {
    return Math.min(a, b);
  }

  public static int Q0(int a, int b) {
    return Math.max(a, b);
  }

  public static float P(float angle) {
    return (float) Math.cos(angle);
  }

  public static float I1(float angle) {
    return (float) Math.sin(angle);
  }

  public static float Y1(float angle) {
    return (float) Math.tan(angle);
  }

  public static float O1(float value) {
    return (float) Math.sqrt(value);
  }

  public static float B1(float degrees) {
    return degrees * PI / 180;
  }

  public static float Z(float radians) {
    return radians * 180 / PI;
  }

  public static void y1(String line) {
    System.out.println(line);
  }

  /** millis */
  public int S0() {
    return (int) (System.currentTimeMillis() - millisOffset);
  }

  // colours: color(gray), color(r, g, b), color(r, g, b, a), red, green, blue

  public final int M(int gray) {
    return O(gray, gray, gray, 255);
  }

  public final int N(int red, int green, int blue) {
    return O(red, green, blue, 255);
  }

  public final int L(float red, float green, float blue) {
    return N(s1(red), s1(green), s1(blue));
  }

  public final int O(int red, int green, int blue, int alpha) {
    return alpha << 24 | red << 16 | green << 8 | blue;
  }

  public final float D1(int color) {
    return color >> 16 & 0xff;
  }

  public final float w0(int color) {
    return color >> 8 & 0xff;
  }

  public final float I(int color) {
    return color & 0xff;
  }

  // images, graphics and fonts

  /** loadImage */
  public x8.Bitmap2 M0(String path) {
    android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    android.graphics.BitmapFactory.decodeFile(path, bounds);
    if (bounds.outWidth <= 0) {
      y1("The file \"" + path + "\" is missing or inaccessible.");
      return null;
    }
    x8.Bitmap2 image = new x8.Bitmap2(bounds.outWidth, bounds.outHeight, 2);
    image.loaded = true;
    return image;
  }

  /** requestImage: loaded at once */
  public x8.Bitmap2 E1(String path) {
    return M0(path);
  }

  /** createImage */
  public x8.Bitmap2 W(int width, int height, int format) {
    return new x8.Bitmap2(width, height, format);
  }

  /** createGraphics */
  public app.image.ImageCanvas U(int width, int height) {
    return new app.image.ImageCanvas(width, height);
  }

  public app.image.ImageCanvas V(int width, int height, String renderer) {
    return U(width, height);
  }

  /** loadFont (.vlw) */
  public graphics.Font L0(String path) {
    try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(path))) {
      in.readInt();
      in.readInt();
      return new graphics.Font(in.readInt());
    } catch (java.io.IOException e) {
      y1("Could not load font " + path);
      return null;
    }
  }

  /** createFont */
  public graphics.Font S(String name, float size) {
    return new graphics.Font(size);
  }

  public graphics.Font T(String name, float size, boolean smooth, char[] charset) {
    return S(name, size);
  }

  // text: textFont, textSize, textWidth, textAscent, textDescent

  public void f2(x8.a_2 font) {
    if (font != null) textSize = font.size;
  }

  public void g2(x8.a_2 font, float size) {
    textSize = size;
  }

  public float i2(String text) {
    return text.length() * textSize * 0.5f;
  }

  public float d2() {
    return textSize * 0.8f;
  }

  public float e2() {
    return textSize * 0.2f;
  }

  // drawing draws nothing

  public void H(int gray) {
  }

  public void G(float red, float green, float blue) {
  }

  public void p0(int color) {
  }

  public void o0(float red, float green, float blue) {
  }

  public void S1(int color) {
  }

  public void R1(float red, float green, float blue) {
  }

  public void T1(float weight) {
  }

  public void o1() {
  }

  public void m1() {
  }

  public void A1() {
  }

  public void v1() {
  }

  public void z1() {
  }

  public void u1() {
  }

  public void l2(float x, float y) {
  }

  public void F1(float angle) {
  }

  public void g0(float x, float y, float width, float height) {
  }

  public void h0(int mode) {
  }

  public void D(float x, float y, float width, float height, float start, float stop) {
  }

  public void K0(float x1, float y1, float x2, float y2) {
  }

  public void C1(float x, float y, float width, float height, float r1, float r2, float r3, float r4) {
  }

  public void m2(float x1, float y1, float x2, float y2, float x3, float y3) {
  }

  public void D0(x8.d_2 image, float x, float y, float width, float height) {
  }

  public void C0(x8.d_2 image, float x, float y) {
  }

  public void E0(int mode) {
  }

  public void k2(int gray, float alpha) {
  }

  public void a2(String text, float x, float y) {
  }

  public void b2(int alignX) {
  }

  public void c2(int alignX, int alignY) {
  }

  public void h2(float leading) {
  }

  public void j2(int value) {
  }

  public void p1(int orientation) {
  }

  public void t0(float fps) {
  }

  public void n1() {
  }
}
