package app.thumbnail;

import app.portal.PortalContext;

import java.io.File;

/**
 * setup fixes the directories. start3 begins or refreshes background rendering. lookup returns
 * null until the thumbnail file exists.
 */
public interface ThumbCache {
    public void setup(PortalContext context, File workdir);

    public void start3();

    public String lookup(String relativeNotePath, String prefix, String cacheKey);

    public String getThumbDir();

    /** The content changed (a route came in): the thumbnails are made again. */
    default void locationChanged() {
        start3();
    }
}
