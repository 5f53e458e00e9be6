package x8;

/**
 * Stand-in for Processing's image class (renamed; k, l are width and height). Other spellings of
 * the same class extend it. No pixels are decoded: a renderer stand-in draws nothing, so pixels
 * stay blank; sizes are real.
 */
public class d_2 {
  public int width, height, k, l;
  public int[] pixels;
  public boolean loaded;

  public d_2() {
  }

  public d_2(int width, int height, int format) {
    this.width = k = width;
    this.height = l = height;
  }

  public void loadPixels() {
    if (pixels == null || pixels.length != width * height) pixels = new int[width * height];
  }

  /** copy: nearest-pixel scaling of the source region into the target region */
  public void copy(d_2 src, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
    loadPixels();
    src.loadPixels();
    for (int y = 0; y < dh && dy + y < height; y++) {
      for (int x = 0; x < dw && dx + x < width; x++) {
        int from = (sy + y * sh / dh) * src.width + sx + x * sw / dw;
        if (dx + x >= 0 && dy + y >= 0 && from >= 0 && from < src.pixels.length)
          pixels[(dy + y) * width + dx + x] = src.pixels[from];
      }
    }
  }

  public void q(d_2 src, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
    copy(src, sx, sy, sw, sh, dx, dy, dw, dh);
  }

  public void dispose() {
    pixels = null;
  }

  public void r() {
    dispose();
  }
}
