package app.query;

import app.layout.IntMatcher;
import app.layout.Layout;
import java.util.Enumeration;
import java.util.Vector;

public class FilteredCriteria
    extends Criteria
{
    public Criteria source;

    /**
     * Builds a view of criteria limited to matching categories; matches is filled directly rather
     * than through setId.
     */
    public FilteredCriteria(final Criteria criteria, final IntMatcher matcher, int id)
    {
        this.id = id;
        source = criteria;
        categories = new Vector();

        // Asking for the source's own id returns all of its categories without subcategories.
        int pov = criteria.getId();
        Layout[] matched = criteria.getChildren(pov), list;
        int k = 0;
        
        // filter root categories
        for (int i = 0; i < matched.length; i++)
        {
            if (matcher.matches(matched[i].getId()))
            {
                rootCategories.putById(matched[i].getId(), matched[i]);
            }
        }
        
        // link matches to pov
        matches = new Layout[rootCategories.size()];
        // The matcher must answer the same here as in the first pass, since matches was sized from
        // that pass.
        for (int i = 0; i < matched.length; i++)
        {
            if (matcher.matches(matched[i].getId()))
            {
                matches[k++] = matched[i];
            }
        }

        // filter the declared categories
        for (int i = 0; i < source.categories.size(); i++)
        {
            // Requires source.categories to be set. A top-level category survives if it is itself
            // a matching leaf or some leaf below it matches.
            Category c = (Category) source.categories.get(i);
            list = source.getChildren(c.getId());

            if (list.length == 0 && matcher.matches(c.getId()))
            {
                categories.add(c);
            }
            else if (matchesOptions(matcher, list))
            {
                categories.add(c);
            }
        }
        
        // filtered nested
        for (Enumeration en = source.nestedCategories.elements(); en.hasMoreElements(); /**/)
        {
            Category child = (Category) en.nextElement();
            int[] ids = child.getAncestorIds();
            
            if (ids.length == 0)
            {
                // if this category was never added, don't bother adding it here
                if (!categories.contains(child))
                    continue;
            }
            else
            {
                // ids[0] is the outermost ancestor, which has subcategories and so sits in
                // nestedCategories.
                Category p = (Category) source.nestedCategories.getById(ids[0]);
                
                // if the ultimate parent of this category is not in filtered collection, skip
                if (!categories.contains(p))
                    continue;

                // if none of the categories below the child match, skip child
                if (!matchesOptions(matcher, source.getChildren(child.getId())))
                    continue;
            }

            // this category makes it into the final result set, add it to filtered collection
            nestedCategories.putById(child.getId(), child);
        } // for (children of nestedCategories)
    }

    /**
     * False for an empty list.
     */
    public final boolean matchesOptions(IntMatcher matcher, Layout[] list)
    {
        for (int i = 0; i < list.length; i++)
        {
            if (matcher.matches(list[i].getId()))
            {
                return true;
            }
        }

        return false;
    }
}
