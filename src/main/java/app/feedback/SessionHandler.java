package app.feedback;

import app.portal.ApplicationPaths;

/**
 * The paths of a session, put in the context before the portal initializer configures them.
 */
public class SessionHandler extends ApplicationPaths {
}
