package request;

/**
 * Something that can be asked for by its name.
 */
public interface Request {
    String getName();

    String getDescription();
}
