package app.image;

/** Stand-in: another spelling of Processing's offscreen graphics class (see x8.b_2). */
public class ImageCanvas extends graphics.ImageCanvas {
  public ImageCanvas(int width, int height) {
    super(width, height);
  }
}
