/*
 * Item with a name and an alias. getName returns the name given to the constructor through
 * getBaseName, which subclasses may override.
 */
package app.slideshow.model;

import request.Request;

public class NamedItem extends SizedItem {
   public String name;
   public String alias = null;

   public NamedItem(String name, Request request) {
      super(request);
      this.name = name;
   }

   @Override
   public String getName() {
      return this.getBaseName();
   }

   public String getBaseName() {
      return this.name;
   }

}
