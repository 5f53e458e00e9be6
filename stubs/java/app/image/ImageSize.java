package app.image;

/** Stand-in for the camera library's size pair (renamed). */
public class ImageSize {
  public final int width, height;

  public ImageSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
