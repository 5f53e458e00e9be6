/*
 * Element binding for the element named coordinates, adding nothing to ElementBinding.
 */
package geo.shape;

public class Coordinates extends binding.ElementBinding {
	public Coordinates() {
		super(null, 0, "coordinates");
	}
}
