package geometry;

import java.util.List;

public interface GeometryCollection extends Geometry, GeometryMembers {
    GeometryMembers asMembers();

    /** The members themselves, not a copy. */
    List getGeometries();

    default Geometry get(int index) {
        return getMember(index);
    }

    default Geometry getGeometry(int index) {
        return getMember(index);
    }

    default int getCount() {
        return size();
    }

    default int getGeometryCount() {
        return size();
    }
}
