package app.geometry;

import tree.Style;

import app.broker.BrokerApi;

import app.shape.DistanceShape;

/**
 * Gives the distance from the circle center to an item's geometry, or -1 when out of range.
 */
public interface ShapeDistance extends DistanceShape {

	/**
	 * 
	 * @param item
	 * @param session
	 * @return Distance to the shape, or -1 if it is out of range.
	 */
	public float computeDistance (Style item, BrokerApi session);
}
