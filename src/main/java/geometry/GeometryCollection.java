package geometry;

public interface GeometryCollection extends Geometry, GeometryMembers {
    GeometryMembers asMembers();
}
