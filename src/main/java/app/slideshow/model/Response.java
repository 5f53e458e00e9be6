package app.slideshow.model;

/**
 * What a resolver gives for a request.
 */
public interface Response {
}
