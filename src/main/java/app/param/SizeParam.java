/*
 * Reads a width and height from two separate query keys and exposes them through Size; unlike
 * other params, load ignores key, which serves only as the name.
 */
package app.param;

import app.api.Param;
import app.api.Size;
import java.util.Map;

public class SizeParam extends AbstractParam implements Size {

	public int width;

	public int height;
	public String widthKey;
	public String heightKey;

	public SizeParam() {
		this(-1, -1, null, null);
	}

	public SizeParam(String widthKeyIn, String heightKeyIn) {
		this(-1, -1, widthKeyIn, heightKeyIn);
	}

	public SizeParam(int widthIn, int heightIn,
					  String widthKeyIn, String heightKeyIn) {
		// Keys other than cw and ch are appended to the name, so SizeParam("dw", "dh") is named
		// "WidthAndHeightdwdh" and can sit beside the default param in one set.
		key = "WidthAndHeight";
		emptyAllowed = false;

		width = widthIn;
		height = heightIn;
		widthKey = ((widthKeyIn == null)
					? "cw"
					: widthKeyIn);
		heightKey = ((heightKeyIn == null)
					 ? "ch"
					 : heightKeyIn);

		//Non-default keys are appended to the param key.
		//The following if statements only compare references: the
		//defaults are the literals assigned above.
		if (widthKey != "cw") {
			key += widthKeyIn;
		}
		if (heightKey != "ch") {
			key += heightKeyIn;
		}
	}

	/* PUBLIC METHODS */

	@Override
	public Param copy() {
		// Passing the stored key references keeps a default copy's name unchanged: widthKey still
		// refers to the "cw" literal, so nothing is appended.
		return new SizeParam(width, height, widthKey, heightKey);
	}

	@Override
	public boolean load(Map in) {
		//the default keys fall back to alternative query keys

		String serializedWidth = (String) in.get(widthKey);
		if ((serializedWidth == null) && "cw".equals(widthKey)) {
			serializedWidth = (String) in.get("briravioWidth");
			if (serializedWidth == null) {
				serializedWidth = (String) in.get("nFlash_width");
			}
		}

		String serializedHeight = (String) in.get(heightKey);
		if ((serializedHeight == null) && "ch".equals(heightKey)) {
			serializedHeight = (String) in.get("briravioHeight");
			if (serializedHeight == null) {
				serializedHeight = (String) in.get("nFlash_height");
			}
		}

		int widthTmp = 0;
		int heightTmp = 0;
		boolean successful = true;

		if ((serializedHeight != null) &&
			(serializedHeight.length() != 0)
			&&
			(serializedWidth != null) &&
			(serializedWidth.length() != 0)) {

			// Width and height are assigned only after both parse, so "640" with "abc" keeps both
			// old values and returns false.
			try {
				widthTmp = Integer.valueOf(serializedWidth);
				heightTmp = Integer.valueOf(serializedHeight);

				width = widthTmp;
				height = heightTmp;
			} catch (NumberFormatException nfe) {
				successful = false;
			} catch (NullPointerException npe) {
				successful = false;
			}
		} else {
			successful = false;
		}
		return successful;
	}

	@Override
	public boolean setValue(String valueIn) {
		return false;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
