/*
 * Shared base for the Multi collections: a Vector of member geometries that subclasses fill, read
 * by index and size, and folded into one bounding box.
 */
package geo.shape;

import java.util.Vector;

public abstract class MultiGeometry extends AbstractGeometry implements geometry.GeometryCollection, geometry.GeometryMembers {
	public Vector members;
	
	/**
	 * Leaves members null, so size, getMember and toBuilder need it set first.
	 */
	public MultiGeometry() {
	}
	
	public MultiGeometry(String srsName, String gmlId) {
		super(srsName, gmlId);
		
		members = new Vector();
	}
	
	@Override
	public geometry.GeometryMembers asMembers() {
		return this;
	}
	
	@Override
	public geometry.Geometry getMember(int index) {
		// An index outside 0 to size()-1 makes Vector.get throw ArrayIndexOutOfBoundsException.
		return (geometry.Geometry) members.get(index);
	}
	
	@Override
	public void addMember(geometry.Geometry member) {
		members.add(member);
	}
	
	@Override
	public int size() {
		return members.size();
	}

	@Override
	public java.util.List getGeometries() {
		return members;
	}

	@Override
	public geometry.BoundingBox toBuilder() {
		int index;
		int length = size();
		
		if (length <= 0) {
			return null;
		}
		
		// Starts from the first member's box and extends it with each later member's box. An empty
		// list returns null rather than a box.
		geometry.BoundingBox box = getMember(0).toBuilder();
		geometry.BoxBuilder builder = box.getBuilder();

		for (index = 1; index < length; ++index) {
			builder.extend(getMember(index).toBuilder());
		}
		
		return box;
	}
}
