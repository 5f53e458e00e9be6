package binding;

public interface ReaderSchema {
    ReaderContext newReaderContext() throws ParseException2;

    NamespaceContext newNamespaceContext() throws ParseException2;
}
