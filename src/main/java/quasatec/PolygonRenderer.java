/*
 * Renders polygon and multi-polygon rows as SVG polygon elements whose stroke and fill come from a
 * properties file keyed by category. The constructor calls loadConfig, which fills four maps from
 * entries named "polygon.conf.category.<id>". drawPolygon looks up the row weight in each map and
 * falls back to fixed defaults. It then projects the ring's vertices to rounded screen points and
 * wraps the element in a link when the tooltip rule allows.
 */
package quasatec;

import tree.Tree;

import geometry.Geometry;
import geometry.MultiPolygon;
import geometry.Polygon;
import geometry.Polyline;

import view.Viewport;

import app.portal.PortalContext;
import app.render.RowRenderer;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;

import layer.Layer;

import link.LinkFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class PolygonRenderer
extends AbstractTooltipRenderer
implements RowRenderer
{

   /** A dictionary including a hashmap of the polygon border colors.*/
   public Map    strokeColors;

   /** A dictionary including a hashmap of the polygon border thickness.*/
   public Map    strokeWidths;

   /** A dictionary including a hashmap of the fill-colors.*/
   public Map    fills;

   /** A dictionary including a hashmap of the fill-opacity.*/
   public Map    fillOpacities;

   /**
    * When null, polygons are never wrapped in a link.
    */
   public LinkFactory linkFactory;

   /** Constructor, loading the conf settings */
   public PolygonRenderer(
      String configDir,
      LinkFactory linkFactory,
      PortalContext portal,
      Settings2 settings
   )
   {
      super(portal, settings);
      // The return value is ignored; a missing or unreadable file leaves the maps empty, so every
      // polygon uses the defaults in drawPolygon.
      loadConfig(configDir + "/polygonconf.properties");
      this.linkFactory = linkFactory;
   }

   @Override
   public void renderRow(Tree row,
          int weight, StringBuffer out, Viewport viewport, ObjectList params)
   {
     final Geometry properties = row.getProperties();
     if (properties instanceof Polygon) {
        drawPolygon(row, weight, out, viewport, params,
                (Polygon)properties);
     }
     else if (properties instanceof MultiPolygon) {
        // Each polygon of a MultiPolygon becomes its own element, and each is wrapped with link
        // index 0.
        final MultiPolygon areas = (MultiPolygon)properties;
        for (int i = 0; i < areas.size(); i++) {
        drawPolygon(row, weight, out, viewport, params,
                 areas.getPolygon(i));
        }
     }
  }

   public final void drawPolygon(
      Tree row, int weight, StringBuffer out,
      Viewport viewport, ObjectList params,
      Polygon polygon)
   {
      String style, strokeColor, strokeWidth, fill, fillOpacity;

      // Weight 12 becomes key "12", which matches the id suffix parsed by loadConfig; a missing
      // key or an empty value keeps the default for that attribute.
      String key = String.valueOf(weight);
      strokeColor = "pink";
      if (strokeColors != null && strokeColors.containsKey(key)) {
         strokeColor = (String)strokeColors.get(key);
         if (strokeColor.length() == 0) {
            strokeColor = "pink";
         }
      }

      strokeWidth = "3";
      if (strokeWidths != null && strokeWidths.containsKey(key)) {
         strokeWidth = (String)strokeWidths.get(key);
         if (strokeWidth.length() == 0) {
            strokeWidth = "3";
         }
      }

      fill = "none";
      if (fills != null && fills.containsKey(key)) {
         fill = (String)fills.get(key);
         if (fill.length() == 0) {
            fill = "none";
         }
      }

      fillOpacity = "1.0";
      if (fillOpacities != null && fillOpacities.containsKey(key)) {
         fillOpacity = (String)fillOpacities.get(key);
         if (fillOpacity.length() == 0) {
            fillOpacity = "1.0";
         }
      }
      // Adjust instruction to avoid tooltip on the map
      final Map ark = params == null
            ? null
            : params.findInstance(Map.class);
      // The layer type is read from the first Map in params, and Layer.DEFAULT_KEY is passed when
      // there is none.
      final String layerType = ark == null
            ? null
            : (String)ark.get(Layer.OPTIONS_KEY);

      final boolean wrap = linkFactory != null &&
            isTooltipAvoided(weight,
            (layerType == null ? Layer.DEFAULT_KEY : layerType));

      StringBuffer buf = new StringBuffer();
      style = "<polygon fill='" + fill + "' fill-opacity='" + fillOpacity + "' stroke='" + strokeColor + "' stroke-width='" + strokeWidth + "' points='";

      buf.append(style);

      long lastX = 0;
      long lastY = 0;
      long x;
      long y;
      // Only the ring returned by getRing is drawn; an empty ring yields an element with an empty
      // points list.
      Polyline ring = polygon.getRing();
      double[] screen;
      for (int v = 0; v < ring.size(); v++) {
            screen = viewport.toScreen(
            ring.getX(v), ring.getY(v));
         if (v == 0) {
            lastX = Math.round(screen[0]);
            lastY = Math.round(screen[1]);
            buf.append (lastX+","+lastY);
         }
         else {
            // Vertices are compared after rounding, so screen points (10.4, 5.0) and (10.2, 5.0)
            // both become 10,5 and the second is dropped; equal points that are not adjacent are
            // kept.
            x = Math.round(screen[0]);
            y = Math.round(screen[1]);


            // Identify and skip consecutive points with the same values.
            if (x == lastX && y == lastY)
            {
               continue;
            }

            // Save last known values.
            lastX = x;
            lastY = y;

               buf.append (" "+x+","+y);
         }
      }
      buf.append ("'/>");
      // The finished element goes to the link factory as one string, with its id from featureId.
      out.append(wrap ?  linkFactory.wrap(featureId(row), 0, buf.toString()) : buf.toString());
   }

   /**
    * Loading a dictionary including a hashmap over parameters like
    * border color and fill color.
     *
     * @param fileName
     *           A string containing the path of the file to be read.
     * @return true (success) or false (failure)
     */
   public final boolean loadConfig(String fileName)
   {

      // The maps are replaced before the file is opened, so any failure leaves them empty instead
      // of holding an earlier configuration.
      strokeColors = new HashMap();
      strokeWidths = new HashMap();
      fills = new HashMap();
      fillOpacities = new HashMap();

      FileInputStream inStream = null;
      Properties fileProps = new Properties();

      try {
         // Create a stream to connect a file to a program.
         inStream = new FileInputStream(fileName);

         // Read input stream
         fileProps.load(inStream);
      }
      catch (FileNotFoundException e) {
         // Nothing was opened, so there is no stream to close.
         return false;
      }
      catch (IOException e) {
         if (inStream != null) {
            try {
               inStream.close();
            }
            catch (IOException ignored) {
            }
         }
         return false;
      }

      Enumeration propertiesNames = fileProps.propertyNames();
      while (propertiesNames.hasMoreElements()) {
         String propertyName = propertiesNames.nextElement().toString();
         // The prefix is 22 characters long, so substring(22) leaves the category id;
         // "polygon.conf.category.12=red,2,#00ff00,0.5" stores red, 2, #00ff00 and 0.5 under key
         // "12".
         if (propertyName.startsWith("polygon.conf.category.")) {
            String categoryId = propertyName.substring(22);
            String style = fileProps.getProperty(propertyName);
            String value = null;
            StringTokenizer st;
            // Tokens are positional and StringTokenizer drops empty ones, so "red,,blue" gives
            // stroke red and width blue; fewer than four tokens leave the later maps without that
            // key.
            st = new StringTokenizer(style, ",");

            if (st.hasMoreTokens()) {
               value = st.nextToken();
               strokeColors.put(categoryId, value);
            }

            if (st.hasMoreTokens()) {
               value = st.nextToken();
               strokeWidths.put(categoryId, value);
            }

            if (st.hasMoreTokens()) {
               value = st.nextToken();
               fills.put(categoryId, value);
            }

            if (st.hasMoreTokens()) {
               value = st.nextToken();
               fillOpacities.put(categoryId, value);
            }
         }
      }

      try {
         // Close the input stream.
         inStream.close();
      }
      catch (IOException e) {
         // A failed close returns false even though the maps are already filled.
         return false;
      }

      return true;
   }

}
