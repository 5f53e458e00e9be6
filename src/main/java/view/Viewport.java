package view;

import app.geo2.GeoPoint;
import geometry.BoundingBox;
import map.center.Center;

/**
 * The window a map is drawn into: a center, a resolution (map units per pixel on each axis, a
 * negative y resolution turns the y axis down as on screen) and a size in pixels. A zero width or
 * height leaves the window unbounded, so every point is inside it.
 */
public class Viewport {

    public Center center;
    public GeoPoint resolution;
    public int width;
    public int height;
    /** Images are written into the SVG itself instead of being referenced. */
    public boolean embedded;
    /** Symbols are placed by their top left corner instead of their middle. */
    public boolean absolute = false;

    public Viewport(Center center, GeoPoint resolution, int width, int height, boolean embedded) {
        this.center = center;
        this.resolution = resolution;
        this.width = width;
        this.height = height;
        this.embedded = embedded;
    }

    /** The scale of a viewport; its factor is the number of map units a pixel covers. */
    public static class Scale {
        public double factor;

        public Scale(double factor) {
            this.factor = factor;
        }

        public double getFactor() {
            return factor;
        }
    }

    public Scale getScale() {
        return new Scale(Math.abs(resolution.getX()));
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Pixel position of a map point: (x, y) in map units gives {column, row}. */
    public double[] toScreen(double x, double y) {
        return new double[] {(x - center.getX()) / resolution.getX() + width / 2.0,
                (y - center.getY()) / resolution.getY() + height / 2.0};
    }

    public boolean contains(double x, double y) {
        if (width == 0 || height == 0) {
            return true;
        }
        double[] screen = toScreen(x, y);
        return screen[0] >= 0 && screen[0] <= width && screen[1] >= 0 && screen[1] <= height;
    }

    /** A missing box is never in the window. */
    public boolean intersects(BoundingBox box) {
        if (box == null) {
            return false;
        }
        if (width == 0 || height == 0) {
            return true;
        }
        double[] a = toScreen(box.getMinX(), box.getMinY());
        double[] b = toScreen(box.getMaxX(), box.getMaxY());
        return Math.max(a[0], b[0]) >= 0 && Math.min(a[0], b[0]) <= width
                && Math.max(a[1], b[1]) >= 0 && Math.min(a[1], b[1]) <= height;
    }
}
