package binding;

public interface ReaderFactory {
    ReaderContext createReader() throws ParseException2;

    NamespaceSource createWriter() throws ParseException2;
}
