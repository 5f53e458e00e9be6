/*
 * Resolver context that can report whether it holds anything.
 */
package app.slideshow.model;

public interface Container extends Resolver.Context2 {
   boolean isEmpty();
}
