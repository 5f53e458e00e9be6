package update;

/**
 * What the launcher runs to fetch or update the content; app.update.UpdateTask is the one.
 */
public interface Downloader {
    boolean hasExistingFiles();

    int execute();
}
