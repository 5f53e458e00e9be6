package swf;

import app.param.SettingsParam;

/** Decodes a media's display settings. */
public class SettingsParser {

    /** The settings encoded in the text, or null when it holds none. */
    public static SettingsParam.Settings parse(String text) {
        SettingsParam param = new SettingsParam();
        return param.parseSettings(text) ? param.settings : null;
    }
}
