/*
 * Bridges the generic int matchers to index filtering. Each nested matcher inherits its matching
 * from an IntMatcher variant, and matchesIndex simply forwards to that inherited matches method.
 * Implementations of the interface take a matcher through applyFilter, optionally recursively, and
 * collect value filters through addFilter.
 */
package app.filter;

import app.layout.IntMatcher;

public interface IndexFilter {
    
    public interface IndexMatcher extends IntMatcher {
        
        public boolean matchesIndex(int index);
        
    }
    
    public static class ArrayIndexMatcher extends IntMatcher.InvertedMatcher implements IndexMatcher {
        
        /**
         * The array is handed unchanged to the inverted base matcher, so which indices pass is
         * decided there.
         */
        public ArrayIndexMatcher(int[] invalids) {
            super(invalids);
        }
        
        @Override
        public boolean matchesIndex(int index) {
            return matches(index);
        }
        
    }
    
    public static class ArrayRangeMatcher extends IntMatcher.ArrayMatcher implements IndexMatcher {
        
        /**
         * Unlike ArrayIndexMatcher, this forwards its array to the non-inverted array matcher.
         */
        public ArrayRangeMatcher(int[] valids) {
            super(valids);
        }
        
        @Override
        public boolean matchesIndex(int index) {
            return matches(index);
        }
        
    }
    
    public static class SingleIndexMatcher extends IntMatcher.ValueMatcher implements IndexMatcher {
        
        public SingleIndexMatcher(int value) {
            super(value);
        }
        
        @Override
        public boolean matchesIndex(int index) {
            return matches(index);
        }

    }
        
    public static class AllIndexMatcher extends IntMatcher.AcceptAllMatcher implements IndexMatcher {
        
        @Override
        public boolean matchesIndex(int index) {
            return matches(index);
        }
        
    }
    
    public static class EmptyIndexMatcher extends IntMatcher.RejectAllMatcher implements IndexMatcher {
    	
        @Override
        public boolean matchesIndex(int index) {
            return matches(index);
        }

    }

    /** The matcher of a filter that keeps no index. */
    public static class DefaultMatcher extends EmptyIndexMatcher {
    }

    /**
     * Shared instances for the accept-all and reject-all cases, so callers need not create a
     * matcher for them.
     */
    public static final AllIndexMatcher ALL_MATCHER = new AllIndexMatcher();
    
    public static final EmptyIndexMatcher EMPTY_MATCHER = new EmptyIndexMatcher();
    
    /**
     * The recursive flag tells the implementation whether the matcher also applies below the top
     * level.
     */
    public abstract void applyFilter(IndexMatcher matcher, boolean recursive);
    
    public abstract void addFilter(ValueFilter filter);
    
}
