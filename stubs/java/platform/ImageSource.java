// Stand-in for the Kotlin runtime's platform implementations (renamed here): makes the default
// IdSource of this platform.
package platform;

import app.random.IdSource;
import app.random.RandomSource;

public class ImageSource {

    public static final class Factory {
        public static IdSource createIdSource() {
            return new RandomSource();
        }
    }
}
