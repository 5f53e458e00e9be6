package geometry;

public interface MultiPointGeometry extends MultiPoint {
}
