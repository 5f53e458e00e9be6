package tracking;

/** The tracker of the visit, kept in the application context. */
public class Tracker {
}
