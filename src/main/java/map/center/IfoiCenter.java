package map.center;

import app.broker.BrokerApi;
import geometry.BoundingBox;
import tree.Style;
import tree.Tree;

/**A center placed in the middle of the bounding box of a style*/
public class IfoiCenter implements Center {
    /**
     * Shared by all instances; setting it affects every IfoiCenter.
     */
    public static BrokerApi mapContext;

    static public void setMapContext(BrokerApi context) {
        mapContext = context;
    }
    /**The underlying style implementation*/
    public Style location;
    /**Returns the style this center was created from*/
    public Style getLocation() {
        return location;
    }
    public String getType() {
        return "IFOI_CENTER_TYPE";
    }/**Whether this center may be centered at the same position as given another instance*/
    public boolean equals(Object o) {
        // o must not be null; only an exact class match can be equal.
        if (!o.getClass().getName().equals(this.getClass().getName())) {
            return false;
        } else {
            IfoiCenter that = (IfoiCenter) o;
            // The same coordinates are not enough; the styles must also be equal.
            return that.getType().equals(getType()) && (that.getX() == getX()) && (that.getY() == getY()) && that.getLocation().equals(getLocation());
        }
    }
    /**Creates a new center using a source model*/
    public IfoiCenter(Tree source) {
        // The center is taken from the source's style.
        this(source.getStyle());
    }
    /**Creates a center at an implicit position*/
    public IfoiCenter(Style value) {
        location = value;
        BoundingBox b = value.getFont();
        // Without a box, the center stays at 0,0.
        if (b != null) {
            // Midpoint of the box; for example, x1=2 and x2=6 give 4. The result is kept as a
            // float.
            centerX = (b.getX1() + b.getX2()) / 2.0F;
            centerY = (b.getY1() + b.getY2()) / 2.0F;

        }
    }
    public float centerX;
    public float centerY;

    public double getX() {
        return centerX;
    }
    public double getY() {
        return centerY;
    }


}
