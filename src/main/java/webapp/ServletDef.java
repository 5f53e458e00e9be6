package webapp;

public class ServletDef {
    public String name;
    /** A Servlet subclass with a public no-argument constructor. */
    public String className;
}
