package graphics;

/** Stand-in: another spelling of Processing's offscreen graphics class (see x8.b_2). */
public class ImageCanvas extends x8.b_2 {
  public ImageCanvas(int width, int height) {
    super(width, height);
  }
}
