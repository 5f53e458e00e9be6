package app.layout;

/**
 * Marks what a query is made of: layouts and node collections.
 */
public interface Request {
}
