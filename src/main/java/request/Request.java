package request;

/**
 * Something that can be asked for: an item, a page's parameters, a map to load.
 */
public interface Request {
}
