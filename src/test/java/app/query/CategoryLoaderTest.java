package app.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.belrirel.xml.BelrirelReaderTest;
import app.layout.Element;
import app.layout.FontRegistry;
import app.layout.Layout;
import app.registry.RegisteredComponent.ClassLoadException;
import binding.ParseException2;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import tree.ElementLookup;
import tree.Tree;

public class CategoryLoaderTest {

    static final String CRITERIA = "<criteria><categories>\n"
            + " <category id=\"10\" tids=\"3,4\"><name>Heritage</name>\n"
            + "  <category id=\"12\" fts=\"5\"><name>Mills</name>\n"
            + "   <property id=\"555\" tids=\"555.1,60.2\" optional=\"true\"><name/>\n"
            + "    <valueType unit=\"h\"><t>text</t></valueType>\n"
            + "    <operators><operator>eq</operator><operator>contains</operator></operators>\n"
            + "   </property>\n"
            + "   <content id=\"3\" nature=\"html\" tids=\"30.6\"/>\n"
            + "   <qualifiedLink id=\"7\" key=\"video\" tids=\"80.1\" ats=\"1,2\"/>\n"
            + "  </category>\n"
            + " </category>\n"
            + " <category id=\"20\"/>\n"
            + "</categories></criteria>";

    static Element load(String xml) throws ClassLoadException, IOException {
        new CategoryLoader();
        return FontRegistry.getInstance().loadStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), 1);
    }

    @Test
    public void loadsTheCriteriaWithCategoriesPropertiesAndLinks() throws Exception {
        Element criteria = load(CRITERIA);

        assertEquals(1, criteria.getId());
        Category mills = (Category) criteria.getParent(12);
        assertArrayEquals(new int[] {10}, criteria.getIndices(12));
        assertEquals(2, criteria.getChildren(1).length);
        assertEquals(1, criteria.getChildren(10).length);
        assertTrue(criteria.contains(10, 12));
        assertNull(criteria.getParent(10));
        assertArrayEquals(new int[] {5}, mills.getFlags());

        Filter property = (Filter) mills.getMapping(0);
        assertEquals(555, property.getId());
        assertTrue(property.optional);
        assertEquals(2, property.getValue(60));
        assertEquals(2, property.measure.kind);
        assertEquals(Operator.CONTAINS, property.operators.get(1));
        Content content = (Content) mills.contents.get(0);
        assertEquals("html", content.nature);
        ItemRule link = (ItemRule) mills.getSlot(0);
        assertEquals("video", link.key);
        assertArrayEquals(new int[] {1, 2}, link.attributeIds);
        assertEquals(1, link.getValue(80));
    }

    @Test
    public void findsTheTopicOfACategorySlot() throws Exception {
        Layout mills = load(CRITERIA).getParent(12);
        Tree item = BelrirelReaderTest.load(BelrirelReaderTest.ITEM);

        assertEquals("Open all year", ElementLookup.findElementKeyAt(item, mills, 555, 1));
        assertEquals("Open all year", ElementLookup.findElementKeyAt(item, mills, 60, 2));
        assertNull(ElementLookup.findElementKeyAt(item, mills, 60, 3));
    }

    @Test
    public void refusesAnUnknownOperator() throws Exception {
        try {
            load(CRITERIA.replace("<operator>eq</operator>", "<operator>bigger</operator>"));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("bigger"));
        }
    }

    @Test
    public void aMissingRequiredAttributeIsAParseError() throws IOException {
        try {
            load(CRITERIA.replace(" key=\"video\"", ""));
            fail();
        } catch (ClassLoadException e) {
            assertTrue(e.cause instanceof ParseException2);
        }
    }
}
