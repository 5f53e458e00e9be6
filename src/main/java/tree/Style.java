package tree;

import geometry.BoundingBox;

/**
 * Display properties: visibility, weight, font bounds and enabled state.
 */
public interface Style {
  public boolean isVisible();
  public int getWeight();
  public String getId();
  public String getName();
  public BoundingBox getFont();
  public default BoundingBox getBounds() {
    return getFont();
  }
  public boolean isEnabled();
  /** Located items (geoloc) have a geometry to measure distances to. */
  public default boolean hasGeometry() {
    return isVisible();
  }
}
