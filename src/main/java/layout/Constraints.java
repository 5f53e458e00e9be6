/*
 * Reads layout anchors from a JSON object and turns them into scaled bitmap sizes and positions
 * for a viewport. The constructor reads either a hotspot pair or any mix of edge and center
 * offsets, and -1 marks each unset value. apply places one bitmap, and applyPair places two
 * bitmaps on a shared center line. Both write into arrays owned by the caller. On each axis a
 * later constraint overwrites an earlier one, and mode 3 finally shifts the results by half the
 * scaled size.
 */
package layout;

import static processing.core.PApplet.s1;

import image.Bitmap;

import data.ConfigArray;

import data.JsonObject;

public class Constraints {
  /**
   * Every anchor starts at -1 meaning unset; the has* checks test for exactly -1, so a JSON offset
   * of -1 behaves the same as a missing key.
   */
  public int hotspotX = -1;
  public int hotspotY = -1;
  public int top = -1;
  public int left = -1;
  public int right = -1;
  public int bottom = -1;
  public int centerHOffset = -1;
  public int centerVOffset = -1;
  /**
   * Only the value 3 changes behaviour, by shifting positions by half the scaled size; the
   * one-argument constructor fixes it at 0.
   */
  final public int mode;

  public Constraints(JsonObject json) {
    this(json, 0);
  }

  public Constraints(JsonObject json, int mode) {
    this.mode = mode;

    // A hotspot key wins outright: when present, none of the edge or center keys are read, even if
    // the object holds them.
    if (json.hasKey("hotspot")) {
      ConfigArray hotspotArray = json.getArray("hotspot");

      // Elements 0 and 1 are x and y; hasHotspot later requires both to differ from -1.
      hotspotX = hotspotArray.getInt(0);
      hotspotY = hotspotArray.getInt(1);
    }
    else {
      if (json.hasKey("right")) {
        right = json.getInt("right");
      }

      if (json.hasKey("bottom")) {
        bottom = json.getInt("bottom");
      }

      if (json.hasKey("top")) {
        top = json.getInt("top");
      }

      if (json.hasKey("left")) {
        left = json.getInt("left");
      }

      if (json.hasKey("centerH")) {
        centerHOffset = json.getInt("centerH");
      }

      if (json.hasKey("centerV")) {
        centerVOffset = json.getInt("centerV");
      }
    }
  }

  public boolean hasBottom() {
    return (bottom != -1);
  }

  public boolean hasCenterH() {
    return (centerHOffset != -1);
  }

  public boolean hasCenterV() {
    return (centerVOffset != -1);
  }

  public boolean hasLeft() {
    return (left != -1);
  }

  public boolean hasRight() {
    return (right != -1);
  }

  public boolean hasTop() {
    return (top != -1);
  }

  public boolean hasHotspot() {
    return (hotspotX != -1) && (hotspotY != -1);
  }

  /**
   * Writes the scaled width and height into bitmapSize and the chosen x and y into bitmapPosition;
   * an axis with no constraint keeps whatever the caller left there. The checks run in a fixed
   * order, so on x the hotspot is overwritten by left, then right, then centerH, and on y by top,
   * bottom, then centerV.
   */
  public void apply(Bitmap bitmap, int[] bitmapSize, int[] bitmapPosition, int viewportHeight, float scaleFactor, int viewportWidth) {
    bitmapSize[0] = s1(bitmap.width * scaleFactor);
    bitmapSize[1] = s1(bitmap.height * scaleFactor);

    if (hasHotspot()) {
      bitmapPosition[0] = s1(hotspotX * scaleFactor);
      bitmapPosition[1] = s1(hotspotY * scaleFactor);
    }

    if (hasLeft()) {
      bitmapPosition[0] = s1(left * scaleFactor);
    }

    if (hasRight()) {
      // Offsets are worked in unscaled units and scaled once: viewportWidth 800, right 10, width
      // 100 and scaleFactor 0.5 give (800-10-100)*0.5 = 345 as the input to s1.
      bitmapPosition[0] = s1((viewportWidth - right - bitmap.width) * scaleFactor);
    }

    if (hasTop()) {
      bitmapPosition[1] = s1(top * scaleFactor);
    }

    if (hasBottom()) {
      bitmapPosition[1] = s1((viewportHeight - bottom - bitmap.height) * scaleFactor);
    }

    if (hasCenterH()) {
      // A positive centerHOffset moves the bitmap left of the viewport center: width 800, offset
      // 20 and bitmap width 100 give 400-20-50 = 330 before scaling; the halving shifts drop the
      // odd pixel.
      bitmapPosition[0] = s1((((viewportWidth >> 1) - centerHOffset) - (bitmap.width >> 1)) * scaleFactor);
    }

    if (hasCenterV()) {
      bitmapPosition[1] = s1((((viewportHeight >> 1) - centerVOffset) - (bitmap.height >> 1)) * scaleFactor);
    }

    // mode 3 positions by the bitmap's center
    if (mode == 3) {
      // Uses the already scaled size with integer division, so a scaled width of 51 adds 25.
      bitmapPosition[0] = bitmapPosition[0] + bitmapSize[0] / 2;
      bitmapPosition[1] = bitmapPosition[1] + bitmapSize[1] / 2;
    }
  }

  /**
   * Lays out two bitmaps, either of which may be null, on one shared anchor so they line up on a
   * common center; nothing is written when both are null, and hotspot values are not consulted.
   */
  public void applyPair(Bitmap[] bitmaps, int[][] sizes, int[][] positions, int viewportHeight, float scaleFactor, int viewportWidth) {
    if ((bitmaps[0] != null) || (bitmaps[1] != null)) {
      if (bitmaps[0] != null) {
        sizes[0][0] = s1(bitmaps[0].width * scaleFactor);
        sizes[0][1] = s1(bitmaps[0].height * scaleFactor);
      }

      if (bitmaps[1] != null) {
        sizes[1][0] = s1(bitmaps[1].width * scaleFactor);
        sizes[1][1] = s1(bitmaps[1].height * scaleFactor);
      }

      // The larger unscaled extents set the shared center line, so the bigger bitmap meets the
      // requested edge and the smaller one is centered against it.
      int maxWidth = 0;
      int maxHeight = 0;

      for (int i = 0; i < 2; i++) {
        if (bitmaps[i] != null) {
          int width = bitmaps[i].width;
          int height = bitmaps[i].height;

          if (maxWidth < width) {
            maxWidth = width;
          }

          if (maxHeight < height) {
            maxHeight = height;
          }
        }
      }

      if (hasLeft()) {
        // Example: left 10 with widths 100 and 60 gives baseX 10+50 = 60, so before scaling the
        // bitmaps start at 10 and 30 and both center on 60.
        int baseX = left + (maxWidth >> 1);

        if (bitmaps[0] != null) {
          positions[0][0] = s1(((baseX - (bitmaps[0].width >> 1))) * scaleFactor);
        }

        if (bitmaps[1] != null) {
          positions[1][0] = s1(((baseX - (bitmaps[1].width >> 1))) * scaleFactor);
        }
      }

      if (hasRight()) {
        // Mirrors left: the widest bitmap's right edge ends right units short of viewportWidth.
        int baseX = viewportWidth - right - (maxWidth >> 1);

        if (bitmaps[0] != null) {
          positions[0][0] = s1(((baseX - (bitmaps[0].width >> 1))) * scaleFactor);
        }

        if (bitmaps[1] != null) {
          positions[1][0] = s1(((baseX - (bitmaps[1].width >> 1))) * scaleFactor);
        }
      }

      if (hasTop()) {
        int baseY = top + (maxHeight >> 1);

        if (bitmaps[0] != null) {
          positions[0][1] = s1(((baseY - (bitmaps[0].height >> 1))) * scaleFactor);
        }

        if (bitmaps[1] != null) {
          positions[1][1] = s1(((baseY - (bitmaps[1].height >> 1))) * scaleFactor);
        }
      }

      if (hasBottom()) {
        int baseY = viewportHeight - bottom - (maxHeight >> 1);

        if (bitmaps[0] != null) {
          positions[0][1] = s1(((baseY - (bitmaps[0].height >> 1))) * scaleFactor);
        }

        if (bitmaps[1] != null) {
          positions[1][1] = s1(((baseY - (bitmaps[1].height >> 1))) * scaleFactor);
        }
      }

      if (hasCenterH()) {
        // Center constraints come last and override the edge results on their axis, as in apply.
        int baseX = (viewportWidth >> 1) - centerHOffset;

        if (bitmaps[0] != null) {
          positions[0][0] = s1(((baseX - (bitmaps[0].width >> 1))) * scaleFactor);
        }

        if (bitmaps[1] != null) {
          positions[1][0] = s1(((baseX - (bitmaps[1].width >> 1))) * scaleFactor);
        }
      }

      if (hasCenterV()) {
        int baseY = (viewportHeight >> 1) - centerVOffset;

        if (bitmaps[0] != null) {
          positions[0][1] = s1((baseY - (bitmaps[0].height >> 1)) * scaleFactor);
        }

        if (bitmaps[1] != null) {
          positions[1][1] = s1((baseY - (bitmaps[1].height >> 1)) * scaleFactor);
        }
      }

      // mode 3 positions by the bitmap's center
      if (mode == 3) {
        positions[0][0] += sizes[0][0] / 2;
        positions[0][1] += sizes[0][1] / 2;

        positions[1][0] += sizes[1][0] / 2;
        positions[1][1] += sizes[1][1] / 2;
      }
    }
  }

  /**
   * Prints the hotspot, then top, left, bottom and right, then the two center offsets; bottom
   * comes before right here, unlike the field order.
   */
  public String toString() {
    return "[" + hotspotX + "," + hotspotY + "," + top + "," + left + "," + bottom + "," + right + "," + centerHOffset + "," + centerVOffset + "]";
  }
}
