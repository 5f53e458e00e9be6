package app.session;

/**
 * The data a session keeps for its user.
 */
public class SessionData {
}
