/*
 * Combines two value filters with a logical AND, treating a null filter as absent so that it
 * places no constraint on the style.
 */
package filter;

import app.filter.ValueFilter;

import tree.Style;

public class AndFilter implements ValueFilter {

    public ValueFilter first;
    public ValueFilter second;

    public AndFilter (ValueFilter firstFilter, ValueFilter secondFilter) {
        first=firstFilter;
        second=secondFilter;
    }

    @Override
    public boolean accepts (Style g) {
        // With both filters null every style passes, with one null the other decides alone, and
        // the second is not consulted once the first rejects.
        if ((first==null)&&(second==null)) return true;
        else if ((first!=null)&&(second!=null)) return (first.accepts(g)&&second.accepts(g));
        else if (first!=null) return first.accepts(g);
        else return second.accepts(g);
    }
}
