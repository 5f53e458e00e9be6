/*
 * Groups a title, a scale, a depth and broker, query-plan and index-matcher references into one
 * value, whose public final fields are assigned only once, by the constructor, from its arguments.
 */
package app.data;

import app.broker.BrokerApi;
import app.filter.IndexFilter;
import app.filter.QueryPlan;

public class PageState {

  public final String title;
  public final float scale;
  public final int depth;
  public final BrokerApi viewport;
  public final QueryPlan filter;
  public final IndexFilter.IndexMatcher listener;

  public PageState( String title, float scale, int depth,
                    BrokerApi viewport, QueryPlan filter,
                    IndexFilter.IndexMatcher listener ) {
    this.title = title;
    this.scale = scale;
    this.depth = depth;
    this.viewport = viewport;
    this.filter = filter;
    this.listener = listener;
  }
}
