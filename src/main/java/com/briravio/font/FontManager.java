/*
 * Holds the current font size, starting at M, steps it one level at a time between M and XL
 * without passing either end, and maps it to a body class name.
 */
package com.briravio.font;

/**
 * Classe de gestion de la police de l'application
 */
public class FontManager implements FontSizeSettings {

	public FontSize currentSize = FontSize.M;

	/**
	 * False only at M, where descreaseFontSize does nothing.
	 */
	public boolean canDescrease() {
		return !currentSize.equals(FontSize.M);
	}

	public boolean canIncrease() {
		return !currentSize.equals(FontSize.XL);
	}

	/**
	 * Steps down one level, XL to L or L to M; at M nothing changes.
	 */
	public void descreaseFontSize() {
		if (currentSize.equals(FontSize.XL)) {
			currentSize = FontSize.L;
			return;
		}
		if (currentSize.equals(FontSize.L)) {
			currentSize = FontSize.M;
			return;
		}
	}

	public String getBodyClass() {
		if (currentSize.equals(FontSize.XL)) {
			return "fontSize_XL";
		}
		if (currentSize.equals(FontSize.L)) {
			return "fontSize_L";
		} else
			return "fontSize_M"; // par défaut la plus petite
	}

	public FontSize getFontSize() {
		return currentSize;
	}

	/**
	 * Steps up one level, M to L or L to XL; at XL nothing changes, as canIncrease reports.
	 */
	public void increaseFontSize() {
		if (currentSize.equals(FontSize.M)) {
			currentSize = FontSize.L;
			return;
		}
		if (currentSize.equals(FontSize.L)) {
			currentSize = FontSize.XL;
			return;
		}
	}
	
	public void setFontSizeM() {
		currentSize = FontSize.M;
	}
	public void setFontSizeL() {
		currentSize = FontSize.L;
	}
	public void setFontSizeXL() {
		currentSize = FontSize.XL;
	}
}
