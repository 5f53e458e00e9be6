/*
 * Rewrites a fixed set of accented Latin letters in a string as decimal numeric character
 * references.
 */
package app.file;

public abstract class HtmlEntities
{

	public static String[][] ENTITY_TABLE =
	{
	{ "\u00e9", "&#233;" },
	{ "\u00e8", "&#232;" },
	{ "\u00ea", "&#234;" },
	{ "\u00eb", "&#235;" },
	{ "\u00ca", "&#202;" },
	{ "\u00cb", "&#203;" },
	{ "\u00e4", "&#228;" },
	{ "\u00e2", "&#226;" },
	{ "\u00e0", "&#224;" },
	{ "\u00c4", "&#196;" },
	{ "\u00c2", "&#194;" },
	{ "\u00f6", "&#246;" },
	{ "\u00f4", "&#244;" },
	{ "\u00d6", "&#214;" },
	{ "\u00d4", "&#212;" },
	{ "\u00ef", "&#239;" },
	{ "\u00ee", "&#238;" },
	{ "\u00cf", "&#207;" },
	{ "\u00ce", "&#206;" },
	{ "\u00e7", "&#231;" },
	{ "\u00f9", "&#249;" },
	{ "\u00fc", "&#252;" },
	{ "\u00fb", "&#251;" },
	{ "\u00dc", "&#220;" },
	{ "\u00db", "&#219;" } };

	public static String encodeEntities(String v)
	{
		// Applies all 25 pairs in table order through regex replaceAll. Each key is a single plain
		// letter and no replacement holds $ or a backslash, so both act literally. Other
		// characters pass through unchanged.
		for (int i = 0; i < ENTITY_TABLE.length; i++)
		{
			v = v.replaceAll(ENTITY_TABLE[i][0], ENTITY_TABLE[i][1]);
		}
		return v;
	}

}
