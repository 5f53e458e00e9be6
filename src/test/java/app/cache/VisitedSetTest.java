package app.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VisitedSetTest {

    @Test
    public void marksTheItemsAndTheMediaSeen() {
        VisitedSet visited = new VisitedSet();
        visited.add("42-moulin");
        visited.addContentVisited("/FR/moulin.png");

        assertTrue(visited.contains("42-moulin"));
        assertFalse(visited.contains("42-lavoir"));
        // content uris of the player are compared from their NC/ part on
        assertTrue(visited.remove("content://cam12/wpd/NC/FR/moulin.png"));
        assertTrue(visited.remove("/FR/moulin.png"));
        assertFalse(visited.remove("content://cam12/wpd/NC/FR/lavoir.png"));
    }
}
