package webapp;

import java.util.Vector;

/**
 * The web application a server is built from. Each list has two spellings, one per player; the
 * container reads whichever is set.
 */
public class WebAppConfig {

    /** InitParam elements. */
    public Vector initParams;

    /** ContextListener elements, fired in order once the context starts. */
    public Vector listeners;
    public Vector initializers;

    /** ServletDef elements. */
    public Vector servlets;
    public Vector servletDefs;

    /** ServletMappingDef elements. */
    public Vector mappings;
    public Vector servletMappings;
}
