/*
 * Indexed container of objects that can find the first element of a type.
 */
package app.slideshow.model;

public interface ObjectList extends Container {
   Object first();

   Object get(int index);

   <T> T findInstance(Class<T> type);

   int size();
}
