package app.scroll;

import app.info.AppInfo;

/** Key of the scroll positions in the application context. */
public interface ScrollKeys {

    String KEY = AppInfo.nextId();
}
