package image;

/** Stand-in: another spelling of Processing's image class (see x8.d_2). */
public class Bitmap extends x8.d_2 {
  public Bitmap() {
  }

  public Bitmap(int width, int height, int format) {
    super(width, height, format);
  }
}
