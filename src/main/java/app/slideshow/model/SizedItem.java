/*
 * Wrapper subclass that requires subclasses to supply a name.
 */
package app.slideshow.model;

import request.Request;

public abstract class SizedItem extends Wrapper {
   public SizedItem(Request context) {
      super(context);
   }

   public abstract String getName();
}
