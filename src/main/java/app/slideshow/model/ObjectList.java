package app.slideshow.model;

/**
 * Indexed list. get takes a zero-based index below size().
 */
public interface ObjectList extends Container {
   Object first();

   Object get(int index);

   Object findInstance(Class type);

   int size();
}
