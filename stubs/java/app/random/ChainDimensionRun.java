// Stand-in for the Kotlin runtime's platform random base (renamed here): an IdSource drawing its
// ids from a java.util.Random, kept per thread in a Storage.
package app.random;

import java.util.Random;

public abstract class ChainDimensionRun extends IdSource {

    public abstract Random getRandom();

    @Override
    public int nextId() {
        return getRandom().nextInt();
    }

    public static class Storage extends ThreadLocal<Random> {
        @Override
        protected Random initialValue() {
            return new Random();
        }
    }
}
