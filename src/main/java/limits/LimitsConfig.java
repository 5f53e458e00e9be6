package limits;

/**
 * Limits fixed by the application.
 */
public abstract class LimitsConfig implements Limits {
}
