package binding;

import java.io.InputStream;
import java.io.Reader;

/**
 * A pull reader over one document at a time: document entry points, element tests, the mapper
 * table and the stack of objects being filled.
 */
public interface ReaderContext {
    /** Reads a whole document with the mapper named after its root element. */
    Object read(InputStream in, String encoding) throws ParseException2;

    Object unmarshalDocument(InputStream in, String encoding) throws ParseException2;

    Object parse(InputStream in, String encoding) throws ParseException2;

    Object readDocument(Reader in) throws ParseException2;

    /** Whether the next element starts with the given name; nothing is consumed. */
    boolean isAt(String ns, String name) throws ParseException2;

    boolean hasElement(String ns, String name) throws ParseException2;

    boolean isAtElement(String ns, String name) throws ParseException2;

    Mapper getMapper(int index);

    Mapper mapperAt(int index);

    int getStackDepth();

    /** The stacked object, counted from the top (0). */
    Object getStackObject(int fromTop);
}
