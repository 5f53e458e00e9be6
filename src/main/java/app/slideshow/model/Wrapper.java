/*
 * Response that keeps the request it was created for in a public field.
 */
package app.slideshow.model;

import request.Request;

public class Wrapper implements Response {
   public Request context;

   public Wrapper(Request context) {
      this.context = context;
   }
}
