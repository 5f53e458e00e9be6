package binding;

/**
 * Reads one element kind. The bindings name the two roles differently, so each role has several
 * names that hand on to the next in a ring: an implementer overrides one name of each ring, and
 * every other name reaches it.
 */
public interface Mapper {
    default Object parse(Object target, ReaderContext context) throws ParseException2 {
        return read(target, context);
    }

    default Object read(Object target, ReaderContext context) throws ParseException2 {
        return readValue(target, context);
    }

    default Object readValue(Object target, ReaderContext context) throws ParseException2 {
        return unmarshal(target, context);
    }

    default Object unmarshal(Object target, ReaderContext context) throws ParseException2 {
        return parse(target, context);
    }

    /** Whether the next element is one this mapper reads; nothing is consumed. */
    default boolean matches(ReaderContext context) throws ParseException2 {
        return readMatches(context);
    }

    default boolean readMatches(ReaderContext context) throws ParseException2 {
        return canUnmarshal(context);
    }

    default boolean canUnmarshal(ReaderContext context) throws ParseException2 {
        return isPresent(context);
    }

    default boolean isPresent(ReaderContext context) throws ParseException2 {
        return accepts(context);
    }

    default boolean accepts(ReaderContext context) throws ParseException2 {
        return matches(context);
    }
}
