/*
 * Groups display settings as params of one set: each field is also added to params, so applyQuery
 * fills the fields in place and the getters read them.
 */
package app.param;

import app.api.Size;

/**
 * This class is a container for display specific settings.
 */
public class DisplayConfig extends BasicParamSet {

	public BooleanParam automatic = new BooleanParam("isAutomatic", false);

	public IntParam delay = new IntParam("delay", false);

	public Size size = new SizeParam();

	public Size scaledSize = new SizeParam("dw", "dh");

	public BooleanParam fullscreen = new BooleanParam("isFullscreen", false);

	public TextParam legend = new TextParam("legend", true);

	public DisplayConfig() {
		super();
		// The order of addParam fixes getParam indexes; the two size params have different names
		// ("WidthAndHeight" and "WidthAndHeightdwdh"), so neither is rejected as a duplicate.
		addParam(automatic);
		addParam(delay);
		addParam(fullscreen);
		addParam(legend);
		addParam(size);
		addParam(scaledSize);
	}

	@Override
	public int[] getSize() {
		return super.getSize();
	}

	public int getDelay() {
		return delay.getIntValue();
	}

	public boolean isAutomatic() {
		return automatic.getBooleanValue();
	}

	public String getLegend() {
		return legend.value;
	}

	/** Loads the settings from the query. */
	public boolean setValue(String query) {
		return applyQuery(query);
	}
}
