package app.image;

/** Stand-in: another spelling of Processing's image class (see x8.d_2). */
public class Bitmap2 extends graphics.Bitmap2 {
  public Bitmap2() {
  }

  public Bitmap2(int width, int height, int format) {
    super(width, height, format);
  }
}
