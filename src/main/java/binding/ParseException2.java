package binding;

/**
 * Reports content that does not follow the binding: a missing element or attribute, or a value
 * that cannot be converted.
 */
public class ParseException2 extends Exception {
    public ParseException2(String message) {
        super(message);
    }
}
