package app.scroll;

import java.util.HashMap;
import java.util.Map;

/**
 * The scroll position that each list page had when one of its links was followed, so that the
 * page scrolls back there when it shows again.
 */
public class ScrollPositions {

    public final Map<String, Float> positions = new HashMap<String, Float>();

    /** The page "from" was at position when its link to item id was followed. */
    public synchronized void savePosition(String from, String id, float position) {
        positions.put(from, position);
    }

    /** The saved position of a page, or -1 when there is none. */
    public synchronized float positionOf(String page) {
        Float position = positions.get(page);
        return position != null ? position : -1.0F;
    }
}
