package media;

/**
 * What the player suspends while one of its players streams, and resumes once none does.
 */
public interface MediaSuspender {

    void suspend();

    void resume();
}
