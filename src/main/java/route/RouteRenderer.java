/*
 * Renders route line strings as SVG polylines inside a group, optionally with a second stroke and
 * with rafter symbols along the line. writePolyline drives the whole path. It resolves the stroke
 * style and opens the group, wrapping it in tooltip markup when allowed. It outlines the route
 * whose id matches the options map, then writes the points, the second stroke and the rafters
 * before closing the group. Second-stroke settings are looked up by tree id, then by level, then
 * by a default key.
 */
package route;

import app.portal.PortalContext;

import app.slideshow.model.ObjectList;

import app.slideshow.model.Settings2;

import geometry.BoundingBox;

import geometry.LineStringGeometry;

import view.Viewport;

import java.util.Map;

import layer.Layer;

import layer.NamedLayer;

import link.LinkFactory;

import quasatec.PolylineRenderer;

import tree.Tree;

public class RouteRenderer extends PolylineRenderer {
    /**
     * Rafters are considered at every POINT_STEP-th point index, and the same value sizes the
     * rafter buffer. It is a mutable static, so a change affects every instance.
     */
    public static int POINT_STEP = 3 ;
    /**
     * Read once from settings at construction. It controls both the allocation of the rafter
     * buffer and the use elements written after the polylines.
     */
    public boolean hasRaftersOnRoute = false;

    public RouteRenderer(String layerName,
                         LinkFactory linkFactory,
                         PortalContext portal,
                         Settings2 settings) {
        super(layerName, linkFactory, portal, settings);
        hasRaftersOnRoute=settings.isPropertyTrue("hasRaftersOnRoute");
    }


    /**
     * Appends a translucent rectangle around the route's screen bounds, but only when the scale
     * factor exceeds 15. The box is padded by 5 units on each side and grown to at least 20 by 20
     * about the same centre.
     */
    @Override
    public  void appendPrePolyline(Tree t,
                                   StringBuffer buf,
                                   Viewport view,
                                   ObjectList oList,
                                   LineStringGeometry g) {
        if (view.getScale().getFactor() > 15) {
            BoundingBox box = g.getBounds();
            double[] llg = view.toScreen(box.getMinX(), box.getMinY());
            double[] urg = view.toScreen(box.getMaxX(), box.getMaxY());

            long xll = Math.round(llg[0]);
            long yll = Math.round(llg[1]);
            long xur = Math.round(urg[0]);
            long yur = Math.round(urg[1]);

            long x = xll - 5;
            // Screen y may invert between the lower-left and upper-right corners, so the top edge
            // takes the smaller y and the height takes the absolute difference.
            long y = (yll < yur ? yll : yur) - 5;
            long w = xur - xll + 10;
            long h = (yll < yur ? yur - yll : yll - yur) + 10;

            // Example: xll=100 and xur=104 give x=95 and w=14. Since 14 is below 20, x moves left
            // by 3 to 92 and w becomes 20, and the centre stays at 102.
            if (w < 20) {
                x -= (20 - w) / 2;
                w = 20;
            }
            if (h < 20) {
                y -= (20 - h) / 2;
                h = 20;
            }

            String rect = "<rect x='" + x +
                         "' y='" + y +
                         "' width='" + w +
                         "' height='" + h + "'" +
                         " style='fill:#203f76;stroke:red;stroke-width:2;fill-opacity:0.5;'/>";

            buf.append(rect);
        }
    }

    /**
     * Above scale factor 15, route lines are 1.5 wide whatever the colour or level; otherwise the
     * parent renderer decides.
     */
    @Override
    public String strokeWidth(int colour, Tree t, String level, Viewport view) {
        if (view.getScale().getFactor() > 15) {
            return "1.5";
        }
        return super.strokeWidth(colour, t, level, view);
    }



    @Override
    public void writePolyline(Tree t,
                              int       w,
                              StringBuffer buf,
                              Viewport view,
                              ObjectList objectList,
                              LineStringGeometry data,
                              int        colour,
                              int        r) {

        // The tree level, as a string, is passed to the style lookups, where the second-stroke
        // getters use it as a property key suffix.
        String level = String.valueOf(t.getLevel());

        // When r is 1, the three style lookups receive colour -1 instead of the given colour.
        String fill = strokeColor(r == 1 ? -1 : colour, t, level, view);
        String width = strokeWidth(r == 1 ? -1 : colour, t, level, view);
        String opacity = strokeOpacity(r == 1 ? -1 : colour, t, level, view);

        long[] rafters = null;
        // Options arrive as a Map instance found in the object list. If there is no list or map,
        // the tooltip check falls back to Layer.DEFAULT_KEY and the route highlight is skipped.
        Map map = objectList == null ? null : objectList.findInstance(Map.class);
        String key = (String)(map==null ? null : map.get(Layer.OPTIONS_KEY));
        if (key==null) key= Layer.DEFAULT_KEY;

        // Tooltip markup is added only when a link factory exists and isTooltipAvoided(w, key)
        // returns true.
        boolean hasToolTip = (linkFactory != null) && isTooltipAvoided(w, key);

        String groupDef = openGroup(t, w, view, objectList, data, colour, r);
        if (hasToolTip) {
            // tooltipStart receives the tree id and the opening tag, and its result replaces that
            // tag. The closing tag later goes through tooltipEnd under the same flag, so the two
            // stay paired.
            groupDef = linkFactory.tooltipStart(t.getId(), groupDef);
        }
        buf.append(groupDef);

        // Highlight the bounding box of the route named in the options
        if (map != null) {
            String routeId = (String)map.get(NamedLayer.ROUTE_ID_KEY);
            // The id match ignores case, and a null routeId never matches. The rectangle is
            // appended before the polyline, so it is painted beneath the route.
            if (t.getId().equalsIgnoreCase(routeId)) {
                appendPrePolyline(t, buf, view, objectList, data);
            }
        }

        // nx and ny hold the last pixel written. Starting them at -1 lets the first point through
        // unless it also rounds to (-1,-1).
        long nx = -1, ny = -1;
        // Counts the filled slots in rafters, three per rafter: x, y and angle.
        int rafterBufferIndex = 0;
        if (data.getPointCount() != 0) {
            if(hasRaftersOnRoute){
                // Allocates one rafter per POINT_STEP points plus one, three longs each. For
                // example, 10 points with step 3 give (3+1)*3 = 12 slots, while rafters are
                // recorded only at i = 3, 6 and 9.
                rafters = new long[(data.getPointCount() / POINT_STEP + 1)*3];
            }
            buf.append("<polyline fill='none' stroke='");
            buf.append(fill);
            buf.append("' stroke-width='");
            buf.append(width);
            buf.append("' stroke-opacity='");
            buf.append(opacity);
            buf.append("' points='");

            // Output points array
            for (int i = 0; i < data.getPointCount(); i++) {
                double[] osgb = view.toScreen(data.getX(i), data.getY(i));
                long nnx = Math.round(osgb[0]),
                     nny = Math.round(osgb[1]);
                // Skip points that fall on the same pixel as the last one
                if (nnx != nx || nny != ny) {
                    // A rafter is computed only for a kept point whose index is a multiple of
                    // POINT_STEP, using the segment from the previous kept pixel. If the point at
                    // such an index repeats the last pixel, that index gets no rafter.
                    if(hasRaftersOnRoute && i>0 && i % POINT_STEP == 0){
                        // compute rafter position (from current point and the previous)
                        computeRafter(nx, ny, nnx, nny, rafters, rafterBufferIndex);
                        rafterBufferIndex+=3;
                    }
                    // Points are written as space-separated "x,y" pairs in screen units.
                    buf.append(nnx);
                    buf.append(",");
                    buf.append(nny);
                    buf.append(" ");
                    nx = nnx;
                    ny = nny;
                }
            }
            buf.append("'/>");
        }
        //second stroke
        if (hasSecondStroke(t, level, view)) {
            // The second stroke's colour, width and opacity come from their own property chains,
            // independent of the first stroke.
            String fill2 = getSecondStroke(t, level, view);
            String width2 = getSecondStrokeWidth(t, level, view);
            String opacity2 = getSecondStrokeOpacity(t, level, view);

            // Resetting the last pixel restarts duplicate skipping, so the second polyline traces
            // the same pixels as the first and is drawn on top of it.
            nx = ny = -1;

            if (data.getPointCount() != 0) {
                buf.append("<polyline fill='none' stroke='");
                buf.append(fill2);
                buf.append("' stroke-width='");
                buf.append(width2);
                buf.append("' stroke-opacity='");
                buf.append(opacity2);
                buf.append("' points='");

                // Output points array
                for (int i = 0; i < data.getPointCount(); i++) {
                    double[] osgb = view.toScreen(data.getX(i), data.getY(i));
                    long nnx = Math.round(osgb[0]), nny = Math.round(osgb[1]);
                    // Skip points that fall on the same pixel as the last one
                    if (nnx != nx || nny != ny) {
                        buf.append(nnx);
                        buf.append(",");
                        buf.append(nny);
                        buf.append(" ");
                        nx = nnx;
                        ny = nny;
                    }
                }
                buf.append("'/>");
            }
        }

        if(hasRaftersOnRoute) {
            // Each pass reads three slots: i advances twice in the body and once in the header.
            // The x and y slots become the translate and the angle slot becomes the rotate of a
            // reference to the element with id rafter.
            for(int i = 0;i<rafterBufferIndex;i++){
                buf.append("<use xlink:href='#rafter' transform='translate(");
                // Rafters are written after both strokes, so they paint above the lines.
                buf.append(rafters[i++]);
                buf.append(",");
                buf.append(rafters[i++]);
                buf.append(") rotate(");
                buf.append(rafters[i]);
                buf.append(")'/>");
            }
        }


        // Whatever appendPostPolyline appends ends up inside the group, ahead of the closing tag.
        appendPostPolyline(t, buf, view, objectList, data);
        String groupClose = "</g>";
        if (hasToolTip) {
            groupClose = linkFactory.tooltipEnd(groupClose);
        }
        buf.append(groupClose);

    }

    /**
     * Second stroke colour: the first property found by tree id, then level, then default wins,
     * and black is returned when none is set.
     */
    public  String getSecondStroke(Tree t,
                                   String level,
                                   Viewport view) {
        String stroke = null;
        stroke = properties.getProperty("secondStroke." + t.getId());
        if (stroke != null) {
            return stroke;
        }
        stroke = properties.getProperty("secondStroke." + level);
        if (stroke != null) {
            return stroke;
        }
        stroke = properties.getProperty("secondStroke.default");
        if (stroke != null) {
            return stroke;
        }
        return "#000000";

    }

    /**
     * Second stroke opacity, resolved in the same id, level, default order, falling back to fully
     * opaque "1".
     */
    public  String getSecondStrokeOpacity(Tree t,
                                          String level,
                                          Viewport view) {
        String property = null;
        property = properties.getProperty("secondStrokeOpacity." + t.getId());
        if (property != null) {
            return property;
        }
        property = properties.getProperty("secondStrokeOpacity." + level);
        if (property != null) {
            return property;
        }
        property = properties.getProperty("secondStrokeOpacity.default");
        if (property != null) {
            return property;
        }
        return "1";

    }

    /**
     * Second stroke width, resolved in the same id, level, default order, falling back to "1".
     */
    public  String getSecondStrokeWidth(Tree t,
                                        String level,
                                        Viewport view) {
        String property = null;
        property = properties.getProperty("secondStrokeWidth." + t.getId());
        if (property != null) {
            return property;
        }
        property = properties.getProperty("secondStrokeWidth." + level);
        if (property != null) {
            return property;
        }
        property = properties.getProperty("secondStrokeWidth.default");
        if (property != null) {
            return property;
        }
        return "1";

    }

    /**
     * Supplies the opening group tag, a bare <g> here, which writePolyline may wrap in tooltip
     * markup.
     */
    public String openGroup(Tree t,
                            int w,
                            Viewport view,
                            ObjectList objectList,
                            LineStringGeometry data,
                            int colour,
                            int r) {
        return "<g>";
    }

    /**
     * Only the presence of a hasSecondStroke property counts, not its value, so even "false" turns
     * the second stroke on. The method is final, so subclasses cannot change this test.
     */
    public final boolean hasSecondStroke(Tree t,
                                    String level,
                                    Viewport view) {
        String stroke = null;
        stroke = properties.getProperty("hasSecondStroke." + t.getId());
        if (stroke != null) {
            return true;
        }
        stroke = properties.getProperty("hasSecondStroke." + level);
        if (stroke != null) {
            return true;
        }
        stroke = properties.getProperty("hasSecondStroke.default");
        if (stroke != null) {
            return true;
        }
        return false;

    }

    // Stores the midpoint of the segment and its angle in degrees
    public void computeRafter(long x1, long y1, long x2, long y2, long rafters[], int bufferIndex){
        // The midpoint uses float division before rounding, so x1=10 and x2=15 give 12.5, rounded
        // to 13. The angle is atan2(dy, dx) in whole degrees, so dx=0 and dy=5 give 90, which is
        // used directly as the rotate value.
        long rafterX = Math.round((x1 + x2) / 2f);
        long rafterY = Math.round((y1 + y2) / 2f);
        double angleRadians =  Math.atan2(y2 - y1, x2 - x1);
        long angle = Math.round(Math.toDegrees(angleRadians));
        // Fills three consecutive slots from bufferIndex, so the caller advances its index by 3
        // after each call.
        rafters[bufferIndex] = rafterX;
        rafters[bufferIndex+1] = rafterY;
        rafters[bufferIndex+2] = angle;
    }



}
