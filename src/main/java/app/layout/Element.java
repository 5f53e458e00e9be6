/*
 * Describes an element through id-keyed lookups. getGroup, getLayout and layoutFor all just call
 * getParent, and newQuery and createPlan just call getTable, so an implementation defines those
 * two and the aliases follow.
 */
package app.layout;

import app.filter.QueryPlan;

public interface Element {


    int[] getIndices(int id);

    Layout[] getChildren(int id);

    Layout[] getParents(int id);

    Layout getParent(int id);

    default Layout getGroup(int id) {
        return getParent(id);
    }

    default Layout getLayout(int id) {
        return getParent(id);
    }

    default Layout layoutFor(int id) {
        return getParent(id);
    }

    QueryPlan getTable();

    default QueryPlan newQuery() {
        return getTable();
    }

    default QueryPlan createPlan() {
        return getTable();
    }

    boolean contains(int col, int id);

    int getId();

}
