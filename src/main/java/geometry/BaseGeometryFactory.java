package geometry;

import app.registry.RegisteredComponent;

/**
 * Registered geometry factory. The static default is set only when makeDefault is true, and the
 * last such factory built wins.
 */
public abstract class BaseGeometryFactory extends RegisteredComponent {
    public static BaseGeometryFactory instance;

    public BaseGeometryFactory(String name, boolean makeDefault) {
        super(name);

        if (makeDefault) {
            instance = this;
        }
    }

    public static BaseGeometryFactory getInstance() {
        return instance;
    }

    /** type is a getSrsDimension code. */
    abstract public Geometry create(int type, String srsName, String gmlId);
}
