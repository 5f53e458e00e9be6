package app.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class IndexCodecTest {

    public static ByteArrayInputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsNamesWithCommasAndSkipsACutLineOnlyWhenLenient() throws IOException {
        String index = "lf/FR.properties,4208390071,41\nNC/a,b.png,7,3\nconf/cut.xml,12";

        Map<String, IndexEntry> entries = new IndexCodec().read(null, text(index), false);

        assertEquals(2, entries.size());
        assertEquals(4208390071L, entries.get("lf/FR.properties").crc);
        assertEquals(3, entries.get("NC/a,b.png").size);
        try {
            new IndexCodec().read(new FileEntry("chantilly-DL-FR.CRC", "p", "u"), text(index), true);
            fail("a published index with a broken line must not be taken");
        }
        catch (IOException expected) {
        }
    }
}
