package app.carto.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.geo2.GeoPoint;
import app.geo2.SimpleGeoPoint;
import app.registry.RegisteredComponent.ClassLoadException;
import app.tiles.AbstractLoader;
import app.tiles.TileConfig;
import app.tiles.TileLayer;
import app.tiles.TileScale;
import binding.ParseException2;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigLoaderTest {

    static String scale(String dir, String range, double xMin, double tile, int nb, String pixels) {
        return "<scale mimeType=\"image/png\" extension=\"png\" namingScheme=\"xy\" mustRead=\"true\">"
                + "<relativeRepository>" + dir + "</relativeRepository>" + range
                + "<srsExtent xMin=\"" + xMin + "\" yMin=\"2000\" srsTileWidth=\"" + tile + "\" srsTileHeight=\""
                + tile + "\" nbTilesX=\"" + nb + "\" nbTilesY=\"2\"/>"
                + "<pixelExtent pixelTileWidth=\"256\" pixelTileHeight=\"256\"" + pixels + "/></scale>";
    }

    static final String CONF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cartoConf srs=\"EPSG:3857\">"
            + "<layer name=\"background\"><rootRepository>tiles/bg/</rootRepository>"
            + scale("z1/", "", 1000, 2560, 4, " width=\"1024\" height=\"512\"")
            + scale("z0/", "<range><minScaleValue nbPixels=\"100\" nbSrsUnit=\"250\"/>"
                    + "<maxScaleValue nbPixels=\"100\" nbSrsUnit=\"700\"/></range>", 0, 1280, 2, "")
            + scale("z1b/", "", 20000, 2560, 1, "")
            + "</layer><layer name=\"photo\"><rootRepository>/sdcard/photo/</rootRepository>"
            + scale("p/", "", 0, 640, 1, "") + "</layer></cartoConf>";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    TileConfig load(String xml) throws Exception {
        File file = dir.newFile("cartoConf.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        new ConfigLoader();
        return AbstractLoader.getInstance().loadConfig("/base/", file.getPath());
    }

    @Test
    public void aCartoConfLoadsIntoItsLayersAndScales() throws Exception {
        TileConfig config = load(CONF);

        assertEquals(2, config.getLayers().length);
        TileLayer background = config.getLayers()[0];
        assertEquals("background", background.getName());
        assertEquals("/sdcard/photo/", config.getLayer("photo").scales[0].directory);
        assertEquals("/base/tiles/bg/", background.scales[0].directory);

        // zoom levels finest first; two scales share the coarser one
        GeoPoint[] levels = background.getPoints();
        assertEquals(2, levels.length);
        assertEquals(5.0, levels[0].getX(), 0);
        assertEquals(10.0, levels[1].getY(), 0);
        // points apart in mixed directions order as those apart on both axes do, by x + y
        assertTrue(new SimpleGeoPoint(3, -2).compareTo(new SimpleGeoPoint(0, 0)) > 0);
        TileScale[] regions = background.getRegions(levels[1]);
        assertEquals(2, regions.length);
        assertArrayEquals(new double[] {1000, 7120, 11240, 2000}, regions[0].getBounds(), 0);
        assertEquals("z1b/", regions[1].relativeRepository);
        assertEquals(1024, regions[0].pixelWidth);
        assertEquals(0, regions[1].pixelWidth);

        // shown resolutions: ±0.1% around the tile resolution, or the explicit range
        assertEquals(9.99, regions[0].minResolution.getX(), 1e-9);
        assertEquals(10.01, regions[0].maxResolution.getY(), 1e-9);
        TileScale ranged = background.getRegions(levels[0])[0];
        assertEquals(2.5, ranged.minResolution.getX(), 0);
        assertEquals(7.0, ranged.maxResolution.getX(), 0);
    }

    @Test
    public void aScaleWithoutItsExtentIsALoadError() throws Exception {
        try {
            load(CONF.replaceFirst("<srsExtent[^>]*>", ""));
            fail();
        } catch (ClassLoadException e) {
            assertTrue(e.cause instanceof ParseException2);
        }
    }
}
