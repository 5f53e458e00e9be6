package app.state;

/**
 * Static shared state: every caller sees the same active ChainDimensionRun and label.
 */
public class ConfigHolder {
	public static ChainDimensionRun activeConfig;
	public static String label;

	public static void setActiveConfig(ChainDimensionRun configIn){
		activeConfig = configIn;
	}

	public static void setLabel(String layoutIn){
		label = layoutIn;
	}
}
