package app.state;

import state.Config;

/**
 * Static shared state: every caller sees the same active Config and label.
 */
public class ConfigHolder {
	public static Config activeConfig;
	public static String label;

	public static void setActiveConfig(Config configIn){
		activeConfig = configIn;
	}

	public static void setLabel(String layoutIn){
		label = layoutIn;
	}
}
