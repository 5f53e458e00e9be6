package app.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import tree.Style;
import tree.TextLoader;

public class Utf8FileLoaderTest {

    @Test
    public void loadsAnItemHeaderWithItsBox() throws Exception {
        String xml = "<ifoiHeader fid=\"12-mill\" name=\"Mill\" version=\"3\" catId=\"12\" geoloc=\"false\">"
                + "<Box><coordinates>1,2 5,8</coordinates></Box></ifoiHeader>";
        new Utf8FileLoader();

        Style header = TextLoader.getInstance().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals("12-mill", header.getId());
        assertEquals("Mill", header.getName());
        assertEquals(12, header.getWeight());
        assertFalse(header.isVisible());
        assertTrue(header.isEnabled());
        assertEquals(1f, header.getFont().getMinX(), 0f);
        assertEquals(5f, header.getFont().getMaxX(), 0f);
        assertEquals(8f, header.getFont().getMaxY(), 0f);
    }
}
