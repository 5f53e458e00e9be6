package destination;

import app.page.MapPage;

/**
 * The map page of the limousin player: the map page with its controls.
 */
public class DestinationResolver extends MapPage {
    public DestinationResolver() {
        super(true);
    }
}
