package app.tiles;

import app.geo2.GeoPoint;
import app.geo2.SimpleGeoPoint;

/**
 * One scale of a layer: where its tiles are, how they are named and the extent they cover, in
 * SRS units and in pixels. minResolution and maxResolution bound the SRS units per pixel at which
 * it is shown.
 */
public class TileScale {
	public String layerName;
	public String srs;
	public String directory;
	public String rootRepository;
	public String relativeRepository;
	public String mimeType;
	public String extension;
	public String namingScheme;
	public boolean mustRead;
	public double xMin;
	public double yMin;
	public double srsTileWidth;
	public double srsTileHeight;
	public GeoPoint minResolution;
	public GeoPoint maxResolution;
	public int nbTilesX;
	public int nbTilesY;
	public int pixelTileWidth;
	public int pixelTileHeight;
	public int pixelWidth;
	public int pixelHeight;

	public TileScale(String layerName, String srs, String directory, String rootRepository,
			String relativeRepository, String mimeType, String extension, String namingScheme,
			boolean mustRead, double xMin, double yMin, double srsTileWidth, double srsTileHeight,
			GeoPoint minResolution, GeoPoint maxResolution, int nbTilesX, int nbTilesY,
			int pixelTileWidth, int pixelTileHeight, int pixelWidth, int pixelHeight) {
		this.layerName = layerName;
		this.srs = srs;
		this.directory = directory;
		this.rootRepository = rootRepository;
		this.relativeRepository = relativeRepository;
		this.mimeType = mimeType;
		this.extension = extension;
		this.namingScheme = namingScheme;
		this.mustRead = mustRead;
		this.xMin = xMin;
		this.yMin = yMin;
		this.srsTileWidth = srsTileWidth;
		this.srsTileHeight = srsTileHeight;
		this.minResolution = minResolution;
		this.maxResolution = maxResolution;
		this.nbTilesX = nbTilesX;
		this.nbTilesY = nbTilesY;
		this.pixelTileWidth = pixelTileWidth;
		this.pixelTileHeight = pixelTileHeight;
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
	}

	/**
	 * SRS units per pixel of a tile, in x and y.
	 */
	public GeoPoint getResolution() {
		return new SimpleGeoPoint(srsTileWidth / pixelTileWidth, srsTileHeight / pixelTileHeight);
	}

	/**
	 * The covered extent as {minX, maxY, maxX, minY}.
	 */
	public double[] getBounds() {
		return new double[] {xMin, yMin + nbTilesY * srsTileHeight, xMin + nbTilesX * srsTileWidth, yMin};
	}
}
