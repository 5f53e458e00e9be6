/*
 * Yes-or-no test applied to a style.
 */
package app.filter;

import tree.Style;

public interface ValueFilter {
    
    public boolean accepts(Style style);

}
