package webapp;

public class ServletMappingDef {
    /** The ServletDef name; the two players spell it servletName and name. */
    public String servletName;
    public String name;
    /** The path under the context, such as "/go". */
    public String urlPattern;
}
