/*
 * Acts as the root object of a parsed document. It keeps the declared top-level categories and two
 * id-keyed maps that Category.linkToParent fills through addCategory: one for categories without
 * sub-categories and one for the rest. Queries by id read these maps: getChildren filters the
 * sub-category-free ones by ancestry, getParents filters them by type ids, and getIndices returns
 * a category's ancestor ids. setId must run after parsing, because it computes matches, which
 * getTable wraps in a LayerTree.
 */
package app.query;

import app.filter.QueryPlan;
import app.layers.LayerTree;
import app.layout.BaseSetNode;
import app.layout.Layout;
import binding.ParseException2;
import util.BrokerMap;
import java.util.Enumeration;
import java.util.Vector;
import xml.ElementReader;

public class Criteria
    extends BaseSetNode
{
    /**
     * Top-level categories in document order; stays null when the categories element is absent or
     * has no category children.
     */
    public Vector categories;
    public int id;
    public Layout[] matches;
    public BrokerMap rootCategories = new BrokerMap();
    public BrokerMap nestedCategories = new BrokerMap();

    public Criteria()
    {}

    public static Criteria create(ElementReader reader)
    {
        return new Criteria();
    }

    /**
     * Linear scan; a null or empty array gives false.
     */
    public static boolean containsId(int[] ids, int id)
    {
        if (ids == null || ids.length == 0)
        {
            return false;
        }

        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i] == id)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public int[] getIndices(final int id)
    {
        // Returns null for an unknown id, otherwise the ancestor ids outermost first.
        int[] r = null;
        Category category = findCategory(id);

        if (category == null)
        {
            return r;
        }
        else
        {
            return category.getAncestorIds();
        }
    }

    @Override
    public Layout[] getChildren(int id)
    {
        // categories without subcategories that descend from the given id;
        // all of them when id is this criteria's own id
        int rootCount = rootCategories.size();
        Layout[] rootCats = new Layout[rootCount];
        final boolean exactMatch = id == getId();        
        int k = 0;
        Category category;
        
        for (Enumeration en = rootCategories.elements(); en.hasMoreElements(); /**/)
        {
            category = (Category) en.nextElement();
            if (exactMatch || category.hasAncestorWithId(id))
            {
                rootCats[k++] = category;
            }
        }
        
        // Trims the array to the k hits: 5 candidates with 2 hits give a length-2 array, and no
        // hits give an empty array, not null.
        if (k < rootCount)
        {
            Layout[] r = new Layout[k];
            System.arraycopy(rootCats, 0, r, 0, k);
            rootCats = r;
        }
        
        return rootCats;
    }

    @Override
    public Layout[] getParents(int id)
    {
        // Keeps the categories without sub-categories whose typeIds contain id; unlike
        // getChildren, this returns null rather than an empty array when nothing matches.
        int rootCount = rootCategories.size();
        Layout[] r = new Layout[rootCount];
        int k = 0;
        Category category;
        
        for (Enumeration en = rootCategories.elements(); en.hasMoreElements(); /**/)
        {
            category = (Category) en.nextElement();
            if (containsId(category.getKeys(), id))
            {
                r[k++] = category;
            }
        }
        
        // no results
        if (k == 0)
            return null;
        
        if (k < rootCount)
        {
            Layout[] subset = new Layout[k];
            System.arraycopy(r, 0, subset, 0, k);
            r = subset;
        }
                    
        return r;
    }

    @Override
    public Layout getParent(int id)
    {
        // Looks only in rootCategories, so the id of a category that has sub-categories gives
        // null.
        return (Layout) rootCategories.getById(id);
    }

    @Override
    public QueryPlan getTable()
    {
        return new LayerTree(matches);
    }

    @Override
    public int getId()
    {
        return id;
    }

    public final void readCategories(ElementReader reader)
        throws ParseException2
    {
        reader.push(this);

        // Parses the categories list and its end tag only when the element is present; otherwise
        // nothing is consumed besides the balanced push and pop.
        if (reader.isAt(null, "categories"))
        {
            reader.parsePastStartTag(null, "categories");

            Vector set = null;
            if (reader.getUnmarshaller(0).canUnmarshal(reader))
            {
                set = CategoryReaders.createList(reader);
                CategoryReaders.readCategories(set, reader);
            }
            categories = set;
            reader.parsePastEndTag(null, "categories");
        }

        reader.pop();
    }

    public void addCategory(Category category)
    {
        // Sub-categories arrive here before their parent, because the parent's linkToParent runs
        // only after its whole body has been read.
        if (category.getSubCategoryCount() == 0)
        {
            rootCategories.putById(category.getId(), category);
        }
        else
        {
            nestedCategories.putById(category.getId(), category);
        }
    }

    public final Category findCategory(int id)
    {
        Category ctg = null;
        // The maps are checked in this order, so an id found in both returns the entry without
        // sub-categories.
        ctg = (Category) rootCategories.getById(id);
        if (ctg != null)
            return ctg;

        ctg = (Category) nestedCategories.getById(id);

        return ctg;
    }

    public void setId(int id)
    {
        this.id = id;
        // Because id now equals getId(), getChildren takes its all-categories branch, so matches
        // holds every category without sub-categories.
        matches = getChildren(id);
    }
}
