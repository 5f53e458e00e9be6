package tiles;

/**
 * The tiles of a map that a resolver answers for.
 */
public interface TileSource {
}
