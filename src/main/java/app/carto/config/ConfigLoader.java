/*
 * Turns a cartoConf XML file into a TileConfig. The constructor builds the binding schema and its
 * reader context. loadConfig opens the file, and parseConfig reads it through CartoConfHandler,
 * LayerHandler and ScaleHandler. It then converts each Layer and Scale into TileLayer and
 * TileScale objects, deriving resolution bounds for each scale, and rethrows parse errors as
 * ClassLoadException.
 */
package app.carto.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

import app.geo2.SimpleGeoPoint;
import app.registry.RegisteredComponent;
import app.tiles.AbstractLoader;
import app.tiles.TileConfig;
import app.tiles.TileLayer;
import app.tiles.TileScale;
import util.IoUtils;
import binding.Mapper;
import binding.NamespaceContext;
import binding.ParseException2;
import binding.ReaderContext;
import binding.ReaderSchema;
import xml.NamespaceStack;

public class ConfigLoader extends AbstractLoader {


	/**
	 * Binding tables for the cartoConf, layer and scale elements.
	 */
	public static class Schema
	implements ReaderSchema
	{

		/**
		 * elementClasses, handlers and elementNames are parallel arrays: index 0 is cartoConf, 1
		 * is layer and 2 is scale. ListCodec.readElements asks for handler 1 to read layers.
		 */
		public Class []
		elementClasses
			= new Class[] {
				 CartoConfHandler.class
				,LayerHandler.class
				,ScaleHandler.class
			};

		public Mapper []
		handlers
			= new Mapper[] {
				 new CartoConfHandler()
				,new LayerHandler()
				,new ScaleHandler()
			};

		public String [] namespaces = new String[] {
			 ""
			,"http://www.w3.org/XML/1998/namespace"
		};

		public String [] elementNames = new String[] {
			 "cartoConf"
			,"layer"
			,"scale"
		};

		public String [] defaults = new String[] {
			 null
			,null
			,null
		};

		public String [] extra = null;

		@Override
		public ReaderContext newReaderContext() {
			return new xml.ElementReader(
				3,
				handlers,
				defaults,
				elementNames,
				extra
			);
		}

		@Override
		public NamespaceContext newNamespaceContext() {
			return new NamespaceStack(
				null,
				elementClasses,
				namespaces
				);
		}

	}



	//*******************************************************************



	public ReaderContext   parser       = null;
	public NamespaceContext  writer       = null;
	public ReaderSchema schema = null;

	public ConfigLoader() {
		super(null,true);
		initParsers(true);
	}

	@Override
	public TileConfig loadConfig(String repository, String fname)
	throws RegisteredComponent.ClassLoadException, FileNotFoundException {


		Reader fr = null;
		try {
			// The reader is closed in the finally block whether parsing returns or throws.
			fr = new FileReader(new File(fname));
			return parseConfig(repository, fr);
		}
		finally {
			IoUtils.closeQuietly(fr);
		}

	}

	public final void initParsers(boolean fatal) {

		try {

			// A ParseException2 here is printed. The fatal flag then decides between fatalError
			// and a warning, and the constructor passes true.
			schema = new Schema();

			parser = schema.newReaderContext();
			writer = schema.newNamespaceContext();

		}
		catch(ParseException2 cause) {
			cause.printStackTrace();

			if (fatal) {
				fatalError();
			}
			else {
				warn(getDescription());
			}
		}

	}

	public TileConfig parseConfig(String root, Reader input)
	throws RegisteredComponent.ClassLoadException {

		try {

			CartoConf ps = (CartoConf)parser.readDocument(input);
			String   srs = ps.srs;

			TileLayer [] tileLayers = new TileLayer[ps.layers.size()];

			Layer l;
			String dir;
			String name;
			Scale s;
			double x;
			double y;
			double minResX;
			double minResY;
			double maxResX;
			double maxResY;

			TileScale [] tileScales;

			for(int layerN=0;layerN<ps.layers.size();layerN++) {

				l        = (Layer) ps.layers.get(layerN);
				dir      = l.rootRepository;

				// Relative layer roots are joined to root by plain string concatenation, so root
				// needs its own trailing separator: "/data/" and "tiles" give "/data/tiles".
				if (!new File(dir).isAbsolute()) {
					dir      = root+dir;
				}

				name     = l.name;
				tileScales = new TileScale[l.scales.size()];

				for(int i=0;i<l.scales.size();i++) {

					// Each entry is cast to Scale, so the layer's list must hold only scale
					// elements.
					s = (Scale)l.scales.get(i);

					// Tile resolution in srs units per pixel: for example, srsTileWidth 256000
					// over pixelTileWidth 256 gives x = 1000.
					x      = s.srsTileWidth / s.pixelTileWidth;
					y      = s.srsTileHeight / s.pixelTileHeight;

					// A zero pixel count is also what an absent range element leaves. It falls
					// back to a narrow band around the tile resolution, so x = 1000 gives bounds
					// of 999 and 1001. Otherwise the explicit value sets one resolution for both
					// axes: 500 srs units over 1 pixel gives 500.
					if (s.minScaleNbPixels!=0) {
						minResX = minResY =
						s.minScaleSrsUnits / s.minScaleNbPixels;
					}
					else {
						minResX = 0.999 * x;
						minResY = 0.999 * y;
					}

					if (s.maxScaleNbPixels!=0) {
						maxResX = maxResY =
						s.maxScaleSrsUnits / s.maxScaleNbPixels;
					}
					else {
						maxResX = 1.001 * x;
						maxResY = 1.001 * y;
					}

					tileScales[i] =
						new TileScale(
							name,
							srs,
							dir,
							l.rootRepository,
							s.relativeRepository,
							s.mimeType,
							s.extension,
							s.namingScheme,
							s.mustRead,
							s.xMin,
							s.yMin,
							s.srsTileWidth,
							s.srsTileHeight,
							new SimpleGeoPoint(minResX, minResY),
							new SimpleGeoPoint(maxResX, maxResY),
							s.nbTilesX,
							s.nbTilesY,
							s.pixelTileWidth,
							s.pixelTileHeight,
							s.pixelWidth,
							s.pixelHeight);

				}

				tileLayers[layerN] =
					new TileLayer(tileScales,name,l.rootRepository)
					;

			}

			return new TileConfig(srs,tileLayers);


		}
		catch(ParseException2 e) {
			throw new RegisteredComponent.ClassLoadException(e);
		}
	}

}
