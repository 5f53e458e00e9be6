/*
 * Holds one category parsed from a category element: its id, its type and feature id lists, and
 * the property, content, qualified-link and sub-category lists read in readContent.
 * CategoryBinding drives the parsing by calling readAttributes at the start tag and readContent
 * for the body. readContent ends with linkToParent, which sets parent and depth from the reader's
 * object stack and registers the category with the enclosing Criteria. The parent chain and depth
 * then serve hasAncestorWithId and getAncestorIds, and the BaseTable overrides expose the lists by
 * ordinal.
 */
package app.query;

import app.layout.BaseTable;
import app.layout.Mapping;
import app.layout.Slot;
import binding.ParseException2;
import binding.ReaderContext;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;
import xml.ElementReader;

public class Category
    extends BaseTable
    implements Serializable
{
    public int id;
    public int[] typeIds;
    public int[] featureTypeIds;
    /**
     * Number of ancestors, set by linkToParent; getAncestorIds sizes its array from it, so it must
     * match the length of the parent chain.
     */
    public int depth;
    public Vector properties;
    public Vector contents;
    public Vector qualifiedLinks;
    public Vector subCategories;
    /**
     * Null for a category declared directly under the categories element.
     */
    public Category parent;

    public static Category create(ElementReader reader)
    {
        return new Category();
    }

    /**
     * Walks the parent chain upward, leaving out this category itself, and returns true at the
     * first ancestor whose id matches; a category without a parent gives false.
     */
    public final boolean hasAncestorWithId(int id)
    {
        Category p = getParent();
        while (p != null)
        {
            if (p.getId() == id)
            {
                return true;
            }
            p = p.getParent();
        }

        return false;
    }

    public final void linkToParent(ReaderContext cx)
    {
        int parentDepth;
        // With the pushes shown here, the stack holds the Criteria and its top-level list, then
        // two more entries per nesting level: the parent category pushed in readContent and its
        // sub-category list. Depth 2 is top level, 4 means one ancestor and 6 means two, so
        // parentDepth = 6 / 2 - 1 = 2. This category was already popped before this call.
        if (cx.getStackDepth() >= 4)
        {
            parent = (Category) cx.getStackObject(1);
            parentDepth = cx.getStackDepth() / 2 - 1;
        }
        else
        {
            parent = null;
            parentDepth = 0;
        }

        depth = parentDepth;
        ((Criteria) cx.getStackObject(cx.getStackDepth() - 1)).addCategory(this);
    }

    @Override
    public Mapping getMapping(int ordinal)
    {
        // Ordinals index properties in document order, and count() gives the bound.
        return (Mapping) properties.get(ordinal);
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public int size()
    {
        // size() and getSlot count and index qualifiedLinks, while count() and getMapping cover
        // properties.
        return qualifiedLinks == null ? 0 : qualifiedLinks.size();
    }

    @Override
    public int[] getFlags()
    {
        return featureTypeIds;
    }

    public final void readAttributes(ElementReader reader)
        throws ParseException2
    {
        // Attributes are read while the reader sits on the start tag; the matching push and pop
        // leave the stack depth used by linkToParent unchanged.
        reader.push(this);
        // id is required; tids and fts are optional and reach the parsers as null when absent.
        id = reader.getIntAttribute(null, "id");
        parseTypeIds(reader.getOptionalAttribute(null, "tids", null));
        parseFeatureTypeIds(reader.getOptionalAttribute(null, "fts", null));
        reader.pop();
    }

    @Override
    public int[] getKeys()
    {
        return typeIds;
    }

    @Override
    public int count()
    {
        return properties == null ? 0 : properties.size();
    }

    @Override
    public Slot getSlot(int ordinal)
    {
        return (Slot) qualifiedLinks.get(ordinal);
    }

    public final void readContent(ElementReader reader)
        throws ParseException2
    {
        reader.push(this);

        // An optional name element is skipped unread. The four lists must then follow in this
        // fixed order, since each reader loops only while the next element matches its own
        // handler.
        if (reader.isAt(null, "name"))
        {
            reader.skipElement(null, "name");
        }
        Vector property = CategoryReaders.createList(reader);

        CategoryReaders.readProperties(property, reader);
        properties = property;
        Vector content = CategoryReaders.createList(reader);

        CategoryReaders.readContents(content, reader);
        contents = content;
        Vector link = CategoryReaders.createList(reader);

        CategoryReaders.readQualifiedLinks(link, reader);
        qualifiedLinks = link;
        Vector category = CategoryReaders.createList(reader);

        CategoryReaders.readCategories(category, reader);
        subCategories = category;
        reader.pop();
        // Runs last so subCategories is already filled when addCategory sorts this category by its
        // sub-category count.
        linkToParent(reader);
    }

    /**
     * Null leaves featureTypeIds untouched; an empty string gives an empty array; "12" gives {12};
     * "3,,8" gives {3, 8}, because StringTokenizer skips empty tokens. A token that is not a plain
     * integer, including one with spaces, throws NumberFormatException.
     */
    public void parseFeatureTypeIds(final String value)
    {
        if (value != null)
        {
            final int length = value.length();
            if (length == 0)
            {
                featureTypeIds = new int[0];
                return;
            }
            else if (value.indexOf(',') == -1)
            {
                featureTypeIds = new int[] {Integer.valueOf(value).intValue()};
                return;
            }

            final StringTokenizer st = new StringTokenizer(value, ",");
            featureTypeIds = new int[st.countTokens()];

            int i = 0;
            while (st.hasMoreTokens())
            {
                featureTypeIds[i++] = Integer.valueOf(st.nextToken()).intValue();
            }
        }
    }

    /**
     * Uses the same format as parseFeatureTypeIds, except that null and the empty string both
     * leave typeIds as it was, so the field can stay null.
     */
    public void parseTypeIds(final String value)
    {
        final int length = value == null ? 0 : value.length();

        if (length > 0)
        {
            if (value.indexOf(',') == -1)
            {
                typeIds = new int[] {Integer.valueOf(value).intValue()};
            }
            else
            {
                final StringTokenizer st = new StringTokenizer(value, ",");
                typeIds = new int[st.countTokens()];

                int i = 0;
                while (st.hasMoreTokens())
                {
                    typeIds[i++] = Integer.valueOf(st.nextToken()).intValue();
                }
            }
        }
    }

    public final Category getParent()
    {
        return parent;
    }

    /**
     * Fills the array from the end. With depth 2, parent id 7 and grandparent id 3, the result is
     * {3, 7}, outermost ancestor first; a top-level category gives an empty array.
     */
    public final int[] getAncestorIds()
    {
        int count = depth;
        int[] ids = new int[count];
        Category p = this.parent;
        while (--count >= 0)
        {
            ids[count] = p.getId();
            p = p.getParent();
        }

        return ids;
    }

    public final int getSubCategoryCount()
    {
        return subCategories == null ? 0 : subCategories.size();
    }
}
