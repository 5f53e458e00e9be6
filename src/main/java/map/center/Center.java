package map.center;

/**An object center model*/
public interface Center {
	/**
	 * X coordinate of the center.
	 */
	public double getX();
	public double getY();
}
