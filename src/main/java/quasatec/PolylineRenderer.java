/*
 * Renders line and multi-line rows as SVG polyline elements, each inside its own group. A single
 * line goes through drawPolyline, and each part of a multi-line goes through writePolyline with
 * its index. writePolyline resolves the stroke colour, width and opacity, then opens the group,
 * through the link factory when the tooltip rule allows. It calls the pre and post hooks around
 * the polyline, clamps and de-duplicates the projected points, and closes the group the same way
 * it opened it.
 */
package quasatec;

import tree.Tree;

import geometry.Geometry;
import geometry.LineStringGeometry;
import geometry.MultiLine;

import view.Viewport;

import app.portal.PortalContext;
import app.render.RowRenderer;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;

import layer.Layer;

import link.LinkFactory;

import java.util.Map;

/**
 * Renders polylines from geometry properties.
 */
public class PolylineRenderer
extends AbstractTooltipRenderer
implements RowRenderer
{
  /**
   * When null, groups are opened and closed without link markup.
   */
  public LinkFactory linkFactory;

  /** The settings that subclasses read their stroke properties from. */
  public Settings2 properties;

  public PolylineRenderer(
      String configDir,
      LinkFactory linkFactory,
      PortalContext portal,
      Settings2 settings)
  {
    super(portal, settings);
    this.linkFactory = linkFactory;
    this.properties = settings;
  }

  @Override
  public void renderRow(Tree row, int weight,
          StringBuffer out, Viewport viewport, ObjectList params)
  {
    final Geometry properties = row.getProperties();

    if (properties instanceof LineStringGeometry) {
      drawPolyline(row, weight, out, viewport, params, (LineStringGeometry)properties);
    }
    else if (properties instanceof MultiLine) {
      final MultiLine lineStrings = (MultiLine)properties;
      for (int i=0; i < lineStrings.size(); i++) {
        writePolyline(row, weight, out, viewport, params, lineStrings.getLine(i), i, lineStrings.size());
      }
    }
  }

  /**
   * Hook for markup inside the group after the polyline; it runs even when no polyline element was
   * written and does nothing here.
   */
  public void appendPostPolyline(Tree row, StringBuffer out, Viewport viewport, ObjectList params, LineStringGeometry line)
  {
  }

  public void appendPrePolyline(Tree row, StringBuffer out, Viewport viewport, ObjectList params, LineStringGeometry line)
  {
  }

  public String strokeColor(int i, Tree row, String layerId, Viewport viewport)
  {
    // Looks up a "stroke." property by line index, row id and level, then falls back to
    // "stroke.default" and then "#b60000"; the opacity and width methods below follow the same
    // steps with defaults "1" and "4".
    final String color = settings.findPropertyWithIndex(
        "stroke.", i, row.getId(), row.getLevel(), -1);
    if (color != null) {
      return color;
    }
    final String value = settings.getProperty("stroke.default");
    return value == null ? "#b60000" : value;
  }

  public String strokeOpacity(int i, Tree row, String layerId, Viewport viewport)
  {
    final String opacity = settings.findPropertyWithIndex(
        "strokeOpacity.", i, row.getId(), row.getLevel(), -1);
    if (opacity != null) {
      return opacity;
    }
    final String value = settings.getProperty("strokeOpacity.default");
    return value == null ? "1" : value;
  }

  public String strokeWidth(int i, Tree row, String layerId, Viewport viewport)
  {
    final String width = settings.findPropertyWithIndex(
        "strokeWidth.", i, row.getId(), row.getLevel(), -1);
    if (width != null) {
      return width;
    }
    final String value = settings.getProperty("strokeWidth.default");
    return value == null ? "4" : value;
  }

  public void drawPolyline(Tree row, int weight, StringBuffer out, Viewport viewport, ObjectList params, LineStringGeometry line) {
     writePolyline(row, weight, out, viewport, params, line, 0, 1);
  }

  public void writePolyline(Tree row, int weight, StringBuffer out, Viewport viewport, ObjectList params, LineStringGeometry line, int i, int count)
  {
      final String layerId = String.valueOf(row.getLevel());
      // A MultiLine of three parts looks up indices 0, 1 and 2, while a plain line or a one-part
      // MultiLine looks up -1.
      final String color = strokeColor((count == 1) ? -1 : i, row, layerId, viewport);
      final String width = strokeWidth((count == 1) ? -1 : i, row, layerId, viewport);
      final String opacity = strokeOpacity((count == 1) ? -1 : i, row, layerId, viewport);

      // Adjust instruction to avoid tooltip on the map
      final Map ark = params == null
            ? null
            : params.findInstance(Map.class);
      final String layerType = ark == null
            ? null
            : (String)ark.get(Layer.OPTIONS_KEY);

      final boolean wrap = linkFactory != null &&
            isTooltipAvoided(weight,
            (layerType == null ? Layer.DEFAULT_KEY : layerType));
      // Open and close depend on the same wrap flag, so the link factory's open and close calls
      // come in pairs.
      out.append(wrap ? linkFactory.open(row.getId(), "<g>") : "<g>");

      appendPrePolyline(row, out, viewport, params, line);

      final int RATIO_FOUR_THIRDS = 4;
      final int RATIO_ONE_THIRD = 3;
      // Points are clamped to a band a third of the viewport wider on each side, using integer
      // division: width 900 gives x in [-300, 1200] and height 600 gives y in [-200, 800]. A zero
      // width turns off clamping on both axes.
      final long RANGE_MAX = viewport.getWidth() == 0?Long.MAX_VALUE:viewport.getWidth()*RATIO_FOUR_THIRDS/RATIO_ONE_THIRD;
      final long RANGE_MIN = viewport.getWidth() == 0?Long.MIN_VALUE:-(viewport.getWidth()/RATIO_ONE_THIRD);
      final long RANGE_MIN_MAX = viewport.getWidth() == 0?Long.MAX_VALUE:viewport.getHeight()*RATIO_FOUR_THIRDS/RATIO_ONE_THIRD;
      final long RANGE_MIN_MIN = viewport.getWidth() == 0?Long.MIN_VALUE:-(viewport.getHeight()/RATIO_ONE_THIRD);

      long lastX = 0;
      long lastY = 0;
      // Counts the points written; the first one opens the tag, so a first point at 0,0 is not
      // taken as a repeat of the initial lastX and lastY.
      int exist = 0;
      for (int v = 0; v < line.size(); v++) {
        final double[] screen = viewport.toScreen(line.getX(v), line.getY(v));
        long x = Math.round(screen[0]);
        if (x > RANGE_MAX) {
           x = RANGE_MAX;
        }
        else if (x < RANGE_MIN) {
           x = RANGE_MIN;
        }
        long y = Math.round(screen[1]);
        if (y > RANGE_MIN_MAX) {
           y = RANGE_MIN_MAX;
        }
        else if (y < RANGE_MIN_MIN) {
           y = RANGE_MIN_MIN;
        }
        if (exist == 0) {
          out.append("<polyline fill='none'").
            append(" stroke='").append(color).
            append("' stroke-width='").append(width).
            append("' stroke-opacity='").append(opacity);
        }
        else if (x == lastX && y == lastY)
        {
           // Comparison happens after rounding and clamping, so consecutive points clamped to the
           // same corner collapse into one.
           continue;
        }

        out.append(exist == 0 ? "' points='" : " ").
          append(x).append(",").append(y);
        exist++;
        lastX = x;
        lastY = y;
      }
      // A line with no vertices writes no polyline element, though the group and hooks are still
      // written.
      if (exist != 0) {
        out.append("'/>");
      }

      appendPostPolyline(row, out, viewport, params, line);

      out.append(wrap ?  linkFactory.close("</g>") : "</g>");
   }
}
