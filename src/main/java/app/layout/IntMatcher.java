/*
 * Int predicate with ready-made implementations that match one value, any value of an array, the
 * inverse of that array, everything, or nothing.
 */
package app.layout;

public interface IntMatcher {

    boolean matches(int id);

    class InvertedMatcher extends ArrayMatcher {
        public InvertedMatcher(int[] values) {
            super(values);
        }

        @Override
        public boolean matches(int id) {
            // Inverts the array test: with values {2, 5}, matches(5) is false and matches(3) is
            // true.
            return !super.matches(id);
        }
    }

    class ArrayMatcher implements IntMatcher {
        /**
         * Scanned in order on each call; duplicates and ordering don't change the result.
         */
        public int[] values;

        public ArrayMatcher(int[] values) {
            this.values = values;
        }

        @Override
        public boolean matches(int id) {
            // A null array matches nothing, so the inverted matcher over null matches every id.
            if (values == null) {
                return false;
            }
            for (int i = 0; i < values.length; i++) {
                if (values[i] == id) {
                    return true;
                }
            }
            return false;
        }
    }

    class ValueMatcher implements IntMatcher {

        public int value;
        public ValueMatcher(int value){
            this.value = value;
        }
        @Override
        public boolean matches(int id) {
            return id == value;
        }
    }

    class RejectAllMatcher implements IntMatcher {
        @Override
        public boolean matches(int id) {
            return false;
        }
    }

    class AcceptAllMatcher implements IntMatcher {
        @Override
        public boolean matches(int id) {
            return true;
        }
    }
}
