/*
 * Holds automatic, delay, fullscreen and legend in an inner Settings object, filled only by
 * parseSettings, since setValue always returns false; configured records whether the settings came
 * from a successful parse or from the copying constructor.
 */
package app.param;

import app.api.Param;
import java.util.StringTokenizer;

public class SettingsParam extends AbstractParam {

	public boolean configured = false;
	public Settings settings;

	public class Settings {
		public boolean automatic;
		public int delay;
		public boolean fullscreen;
		public String legend;

		public Settings() {
			automatic = false;
			delay = -1;
			fullscreen = false;
			legend = "";
		}

		public Settings(boolean autIn, int delIn, boolean fulIn, String legIn) {
			automatic = autIn;
			delay = delIn;
			fullscreen = fulIn;
			legend = legIn;
		}

		public Settings copy() {
			return new Settings(automatic, delay, fullscreen, legend);
		}
	}

	/* CONSTRUCTOR */

	public SettingsParam() {
		super();
		settings = this.new Settings();
		configured = false;
	}

	public SettingsParam(Settings settingsIn) {
		super();
		// The given settings are copied, so later edits to the argument do not reach this param.
		settings = settingsIn.copy();
		configured = true;
	}

	/* PUBLIC METHODS */

	@Override
	public Param copy() {
		SettingsParam result = new SettingsParam(settings);
		// The constructor marks the result configured, so this resets it to match an unparsed
		// original.
		result.configured = configured;
		return result;
	}

	@Override
	public boolean setValue(String in) {
		return false;
	}

	/**
	 * Initializes this param's settings from a serialized string of
	 * "::"-separated tokens: automatic, delay, and optionally fullscreen
	 * and legend. Each token carries a fixed-length key prefix.
	 * @return true, if serializedSettings was properly formatted and thus
	 * parsed
	 */
	public boolean parseSettings(String serializedSettings) {
		if (serializedSettings == null || serializedSettings.length() == 0) {
			return false;
		} else {
			// StringTokenizer treats each ':' as a delimiter, so empty pieces vanish and a legend
			// containing ':' keeps only its part before the first colon.
			StringTokenizer st = new StringTokenizer(serializedSettings, "::");
			String curTokenWithKey;
			String curToken;

			if (st.hasMoreTokens()) {
				curTokenWithKey = st.nextToken();
				// Each token must be at least as long as its fixed prefix, ten characters here, or
				// substring throws; fields set before a later failure keep their new values.
				curToken = curTokenWithKey.substring(10);

				if (curToken.equalsIgnoreCase("true")) {
					settings.automatic = true;
				} else if (curToken.equalsIgnoreCase("false")) {
					settings.automatic = false;
				} else {
					return false;
				}
			} else {
				return false;
			}

			if (st.hasMoreTokens()) {
				curTokenWithKey = st.nextToken();
				curToken = curTokenWithKey.substring(
													"delay=".length());
				try {
					settings.delay = Integer.valueOf(curToken);
				} catch (NumberFormatException nfe) {
					return false;
				}
			} else {
				return false;
			}

			if (st.hasMoreTokens()) {
				curTokenWithKey = st.nextToken();
				curToken = curTokenWithKey.substring(15);
				if (curToken.equalsIgnoreCase("true")) {
					settings.fullscreen = true;
				} else if (curToken.equalsIgnoreCase("false")) {
					settings.fullscreen = false;
				} else {
					return false;
				}
			} else {
				// With only two tokens, fullscreen defaults to true and legend keeps its previous
				// value.
				settings.fullscreen = true;
				configured = true;
				return true;
			}

			if (st.hasMoreTokens()) {
				curTokenWithKey = st.nextToken();
				curToken = curTokenWithKey.substring(
													 "legend=".length());
				settings.legend = curToken;
			} else {
				settings.legend = "";
			}

			configured = true;
			return true;
		}
	}
}
