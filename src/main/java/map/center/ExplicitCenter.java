package map.center;

/**A center at explicitly given coordinates*/
public class ExplicitCenter implements Center {
    public double x, y;
    /**Creates a center at an explicitly known position*/
    public ExplicitCenter(double[] pos) {
        // pos must hold at least two entries; any after the second are ignored.
        x = pos[0];
        y = pos[1];
    }
    /**Creates a center at an explicitly known position*/
    public ExplicitCenter(double px, double py) {
        x = px;
        y = py;
    }
    /**Gets the type of this value*/
    public String getType() {
        return "EXPLICIT_CENTER_TYPE";
    }
    /**Whether given another center implementation, the two depict the same location*/
    public boolean equals(Object o) {
        // o must not be null; classes are compared by name, so a subclass instance is never equal.
        if (!o.getClass().getName().equals(this.getClass().getName())) {
            return false;
        } else {
            ExplicitCenter that = (ExplicitCenter) o;
            // Coordinates are compared exactly, with no tolerance.
            return that.getType().equals(getType()) && (that.getX() == getX()) && (that.getY() == getY());
        }
    }
    public double getX() {
        return x;
    }
    public double getY() {
        return y;
    }
}
