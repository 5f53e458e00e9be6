package media;

import app.api.Param;

/**
 * A media's parameter set (a slideshow, a display), decoded from the query that the content gives
 * as the media's name.
 */
public interface SwfFile {

    String getId();

    SwfFile copy();

    Param getParam(int index);

    Param findParam(String name);

    int size();

    /** Loads every param from the query "k=v&amp;..."; false when one refused its value. */
    boolean applyQuery(String query);

    default Param getParam(String name) {
        return findParam(name);
    }

    default boolean decode(String query) {
        return applyQuery(query);
    }

    default boolean canDecode(String query) {
        return applyQuery(query);
    }

    default boolean isDecodable(String query) {
        return applyQuery(query);
    }

    default boolean containsLabel(String query) {
        return applyQuery(query);
    }

    default boolean hasCharacter(String query) {
        return applyQuery(query);
    }
}
