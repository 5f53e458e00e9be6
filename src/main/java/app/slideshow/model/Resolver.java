/*
 * Builds a Response from a Request and a context, and resolve defaults to create. The scoring
 * interfaces return an int for a request and context, and NullScorer always gives 0. Context2 is a
 * marker interface with no methods.
 */
package app.slideshow.model;

import request.Request;

public interface Resolver {
   Response create(Request request, Resolver.Context2 context) throws ConfigException;

   default Response resolve(Request request, Resolver.Context2 context) throws ConfigException {
      return create(request, context);
   }

   interface ScoreFunction {
      int score(Request request, Resolver.Context2 context);
   }

   interface Scorer extends Resolver.ScoreFunction {
   }

   static class NullScorer implements Resolver.Scorer {
      @Override
      public int score (Request request, Resolver.Context2 context) {
         return 0;
      }
   }

   interface Context2 {
   }
}
