package com.briravio.font;

/**
 * Gestion de la police de l'application
 */
public interface FontSizeSettings {

	/**
	 * Trois niveaux de police disponibles
	 */
	public static enum FontSize {
		/**
		 * The order from smallest to largest is M, L, XL, and FontManager steps through sizes in
		 * this order.
		 */
		M, L, XL
	}

	abstract boolean canDescrease();

	abstract boolean canIncrease();

	abstract void descreaseFontSize();

	abstract String getBodyClass();

	abstract FontSize getFontSize();

	abstract void increaseFontSize();
}
