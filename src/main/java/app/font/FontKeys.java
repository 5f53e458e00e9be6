package app.font;

import app.info.AppInfo;

/** Key of the font size settings in the application context. */
public interface FontKeys {

    String KEY = AppInfo.nextId();

    /** The name the limousin pages read it under. */
    String FONT_SIZE = KEY;
}
