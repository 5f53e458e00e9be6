package limits;

/**
 * Bounds of the map's zoom, of the distances and of the number of items the player shows.
 */
public interface Limits {
    int getMinZoom();

    int getMaxZoom();

    int getMinDistance();

    int getMaxDistance();

    int getMaxItems();
}
