package app.belrirel.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.registry.RegisteredComponent.ClassLoadException;
import binding.ParseException2;
import geo.shape.Point2;
import geometry.BoundingBox;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import tree.BinaryLoader;
import tree.Element;
import tree.Style;
import tree.Tree;

public class BelrirelReaderTest {

    public static final String ITEM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ifoi fid=\"12-mill\" geoloc=\"true\" version=\"3\" lang=\"fr\">\n"
            + "  <description>Old mill</description>\n"
            + "  <name>Mill</name>\n"
            + "  <boundedBy><Box srsName=\"EPSG:3857\"><coordinates>1,2 5,8</coordinates></Box></boundedBy>\n"
            + "  <footprint><Point gid=\"p1\"><coordinates>3.5,4.5</coordinates></Point></footprint>\n"
            + "  <topics>\n"
            + "    <categoryTopic key=\"category\" id=\"10\"><categoryTopic id=\"12\"/></categoryTopic>\n"
            + "    <sTopic id=\"555\" value=\"Open all year\"/>\n"
            + "    <iTopic id=\"60\" value=\"42\"/>\n"
            + "    <bTopic id=\"61\" value=\"true\"/>\n"
            + "    <dtTopic id=\"62\" value=\"2015-08-21T14:10:00\"/>\n"
            + "    <dTopic id=\"65\" value=\"2015-08-21\"/><mvenumTopic id=\"66\" value=\"w\" enumName=\"days\"/>\n"
            + "    <tTopic id=\"63\"><value>Long &amp; text</value></tTopic>\n"
            + "    <venumTopic id=\"64\" value=\"v\" enumName=\"colour\"><option>red</option><option>blue</option></venumTopic>\n"
            + "  </topics>\n"
            + "  <links><qualifiedLink id=\"7\" key=\"video\"><link href=\"a.mp4\" title=\"A\"/></qualifiedLink></links>\n"
            + "  <nativeContent><fragment id=\"3\" mimetype=\"text/html\" href=\"index.html\"/></nativeContent>\n"
            + "  <duration><beginDate>2015-08-21T14:10:00</beginDate></duration>\n"
            + "</ifoi>\n";

    /** The item with that footprint in place of its point, and no box (the footprint's box is taken). */
    public static String withFootprint(String footprint) {
        return ITEM.replaceAll("<boundedBy>.*</boundedBy>", "")
                .replaceAll("<footprint>.*</footprint>", "<footprint>" + footprint + "</footprint>");
    }

    public static Tree load(String xml) throws ClassLoadException {
        new SyncParser();
        return BinaryLoader.getInstance().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void loadsAnItemWithItsTopicsLinksContentDatesAndGeometry() throws Exception {
        Ifoi item = (Ifoi) load(ITEM);

        assertEquals("12-mill", item.getId());
        assertEquals("Mill", item.getName());
        assertEquals("Old mill", item.getDescription());
        assertEquals(9, item.getChildCount());
        assertEquals(12, item.getLevel());
        assertEquals("Open all year", item.getElement(555).getText());
        assertEquals("42", item.getElement(60).getText());
        assertEquals("true", item.getElement(61).getText());
        assertEquals("2015-08-21T14:10:00", item.getElement(62).getText());
        assertEquals("Long & text", item.getElement(63).getText());
        assertEquals("2015-08-21", item.getElement(65).getText());
        assertEquals("w", item.getElement(66).getText());
        EnumTopic2 colours = (EnumTopic2) item.getElement(64);
        assertEquals("v", colours.getText());
        assertEquals("colour", colours.name);
        assertEquals(2, colours.children.size());

        KeyValueEntry link = (KeyValueEntry) item.getAttribute(7);
        assertEquals("video", link.getKey());
        assertEquals("a.mp4", link.getAttributeAt(0).getContent());
        Resource page = (Resource) item.getChildNode(3);
        assertEquals("index.html", page.getValue());
        assertEquals(1440166200000L, item.beginDate.getTime());
        assertNull(item.endDate);

        Point2 point = (Point2) item.getProperties();
        assertEquals("p1", point.gmlId);
        assertEquals(3.5f, point.getX(), 0f);
        assertEquals(2, point.getCoordinateDimension());
        BoundingBox box = item.getBoundingBox();
        assertEquals(1f, box.getMinX(), 0f);
        assertEquals(8f, box.getMaxY(), 0f);

        Style header = item.getStyle();
        assertEquals(12, header.getWeight());
        assertTrue(header.isVisible());
    }

    @Test
    public void optionalAttributesTakeTheirDefaults() throws Exception {
        Ifoi item = (Ifoi) load(ITEM);

        Resource page = (Resource) item.getChildNode(3);
        assertNull(page.title);
        assertNull(page.hint);
        assertTrue(page.internal);
        assertTrue(page.entryPoint);
        assertFalse(page.audio);
        assertNull(((KeyValueEntry) item.getAttribute(7)).getValue());
        Element category = item.getChild(0);
        assertNull(category.getText());
        assertEquals(12, category.getChild(0).getId());
    }

    @Test
    public void aMissingRequiredAttributeIsAParseError() {
        try {
            load(ITEM.replace(" fid=\"12-mill\"", ""));
            fail();
        } catch (ClassLoadException e) {
            assertTrue(e.cause instanceof ParseException2);
            assertTrue(e.cause.getMessage().contains("\"fid\""));
        }
    }
}
