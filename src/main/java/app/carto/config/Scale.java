/*
 * Holds one parsed scale element: its format attributes from the start tag and the tile grid that
 * readExtent reads from its children, which ConfigLoader later turns into a TileScale.
 */
package app.carto.config;

import binding.ParseException2;
import xml.ElementReader;

public class Scale {

	public String mimeType;
	public String extension;
	public String namingScheme;
	public boolean   mustRead;

	public String relativeRepository;

	/**
	 * Zero means no range was given, and ConfigLoader then derives this bound from the tile
	 * resolution.
	 */
	public int    minScaleNbPixels;
	public double minScaleSrsUnits;

	public int    maxScaleNbPixels;
	public double maxScaleSrsUnits;

	public double xMin;
	public double yMin;
	public double srsTileWidth;
	public double srsTileHeight;
	public int      nbTilesX;
	public int      nbTilesY;
	public int      pixelTileWidth;
	public int      pixelTileHeight;
	public int      pixelWidth;
	public int      pixelHeight;

	public static Scale create(ElementReader r) {
		return new Scale();
	}

	public final void readFormat(ElementReader r) throws ParseException2 {
		r.pushObject(this);
		mimeType = r.attributeText(null,"mimeType");
		extension = r.attributeText(null,"extension");
		namingScheme = r.attributeText(null,"namingScheme");
		mustRead = r.attributeBoolean(null,"mustRead");
		r.popObject();
	}

	public final void readExtent(ElementReader r) throws ParseException2 {
		r.pushObject(this);
		// relativeRepository is read first, so it must come before range and the extents in the
		// document.
		relativeRepository = r.elementText(null,"relativeRepository");

		// range is optional. When present, minScaleValue and then maxScaleValue must follow, and
		// each is read from its attributes before its tags are skipped.
		if (r.isAt(null,"range")) {
		r.skipStartTag(null,"range");
		r.moveToStartTag(null,"minScaleValue");
		minScaleNbPixels = r.attributeInt(null,"nbPixels");
		minScaleSrsUnits = r.attributeDouble(null,"nbSrsUnit");
		r.skipStartTag(null,"minScaleValue");
		r.skipEndTag(null,"minScaleValue");
		r.moveToStartTag(null,"maxScaleValue");
		maxScaleNbPixels = r.attributeInt(null,"nbPixels");
		maxScaleSrsUnits = r.attributeDouble(null,"nbSrsUnit");
		r.skipStartTag(null,"maxScaleValue");
		r.skipEndTag(null,"maxScaleValue");
		r.skipEndTag(null,"range");
		}

		// srsExtent is required and gives xMin, yMin, the tile size in srs units and the tile
		// counts.
		r.moveToStartTag(null,"srsExtent");
		xMin = r.attributeDouble(null,"xMin");
		yMin = r.attributeDouble(null,"yMin");
		srsTileWidth = r.attributeDouble(null,"srsTileWidth");
		srsTileHeight = r.attributeDouble(null,"srsTileHeight");
		nbTilesX = r.attributeInt(null,"nbTilesX");
		nbTilesY = r.attributeInt(null,"nbTilesY");
		r.skipStartTag(null,"srsExtent");
		r.skipEndTag(null,"srsExtent");
		r.moveToStartTag(null,"pixelExtent");
		pixelTileWidth = r.attributeInt(null,"pixelTileWidth");
		pixelTileHeight = r.attributeInt(null,"pixelTileHeight");
		// width and height may be omitted and then default to 0.
		pixelWidth = r.attributeIntOrDefault(null,"width",0);
		pixelHeight = r.attributeIntOrDefault(null,"height",0);
		r.skipStartTag(null,"pixelExtent");
		r.skipEndTag(null,"pixelExtent");
		r.popObject();
	}

}
