package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A page asked again without the parameters it was last asked with gets them back, but those of a single request. */
public class ServiceImplTest {

    @Test
    public void givesAPageBackItsLastParametersButTheSingleUseOnes() {
        ServiceImpl service = new ServiceImpl();
        Map<String, String> first = new HashMap<String, String>();
        first.put("from", "7020-vallee");
        first.put("infosActive", "1");
        first.put("onresume", "1");
        first.put("TS", "12");
        service.populate("7030-office", first);

        Map<String, String> again = new HashMap<String, String>();
        again.put("infosActive", "0");
        service.populate("7030-office", again);
        assertEquals("7020-vallee", again.get("from"));
        assertEquals("0", again.get("infosActive"));
        assertNull(again.get("onresume"));
        assertNull(again.get("TS"));

        Map<String, String> other = new HashMap<String, String>();
        service.populate("7040-fin", other);
        assertEquals(0, other.size());
    }
}
