package tracking;

import app.info.AppInfo;

/** Key of the tracker in the application context. */
public interface TrackingKeys {

    String TRACKER = AppInfo.nextId();
}
