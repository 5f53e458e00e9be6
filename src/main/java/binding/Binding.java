package binding;

public interface Binding {
    ReaderContext newUnmarshaller() throws ParseException2;

    Schema newSchema() throws ParseException2;
}
