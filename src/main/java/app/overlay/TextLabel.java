/*
 * Turns a JSON config into a text and a pixel position and draws the text there. The "portrait" or
 * "landscape" sub-object is chosen by resources.isPortrait(), its "position" plus an optional
 * "text offset" gives the coordinates, and "position align" turns them into pixels from applet.j
 * and applet.k. br tags become single newlines, and when resources.hasParameter accepts the text,
 * resolvePath's result replaces it and is converted again.
 */
package app.overlay;

import processing.core.PApplet;
import json.ConfigArray;
import json.JsonObject;


/**
 * Text drawn on the overlay canvas.
 *
 * The text can use any alignment relative to the overlay.
 */
public class TextLabel {

  public String text;
  public MapSource resources;
  public final PApplet applet;
  
  /** Where to place the center of the text. */
  public int[] position = new int[2];

  /** Pixel density taken from the resources. */
  public float scale = 1.f;

  public TextLabel(final PApplet applet, final MapSource resources) {
    this.applet = applet;
    this.resources = resources;
  }

  public TextLabel(final PApplet applet, final MapSource resources, final JsonObject config) {
    this(applet, resources);
    final JsonObject jo = config.h((resources.isPortrait()) ? "portrait" : "landscape");
    final ConfigArray position = jo.g("position");
    final ConfigArray offset = jo.g("text offset");

    // With no offset the position is used alone; position (0.1, 0.2) and offset (0.05, 0) give x
    // 0.15, y 0.2.
    final float x = position.e(0) + ((offset != null) ? offset.e(0) : 0);
    final float y = position.e(1) + ((offset != null) ? offset.e(1) : 0);
    this.text = config.i("text").replaceAll("(?i)<br\\p{javaSpaceChar}*(?:/>|>)", "\n");
    if(resources.hasParameter(this.text)) {
      this.text = resources.resolvePath(this.text).replaceAll("(?i)<br\\p{javaSpaceChar}*(?:/>|>)", "\n");
    }

    String alignStyle = config.i("position align");
    // CENTER measures both axes in the smaller of j and k from the middle; j 800, k 600, x 0.15
    // give 600 × 0.15 + 400 = 490 before s1. An unmatched style leaves position at (0, 0).
    if(alignStyle.equals("CENTER")) {
      int m = (applet.j < applet.k) ? applet.j : applet.k;
      this.position[0] = applet.s1(m * x + applet.j * 0.5f);
      this.position[1] = applet.s1(m * y + applet.k * 0.5f);

    } else if(alignStyle.equals("TOP_LEFT")) {
      // The other styles scale x by j and y by k, using 1 - x or 1 - y when measuring from the
      // right or bottom edge.
      this.position[0] = applet.s1(x * applet.j);
      this.position[1] = applet.s1(y * applet.k);

    } else if(alignStyle.equals("TOP_RIGHT")) {
      this.position[0] = applet.s1((1 - x) * applet.j);
      this.position[1] = applet.s1(y * applet.k);

    } else if(alignStyle.equals("BOTTOM_LEFT")) {
      this.position[0] = applet.s1(x * applet.j);
      this.position[1] = applet.s1((1 - y) * applet.k);

    } else if(alignStyle.equals("BOTTOM_RIGHT")) {
      this.position[0] = applet.s1((1 - x) * applet.j);
      this.position[1] = applet.s1((1 - y) * applet.k);

    } else if(alignStyle.equals("BOTTOM_CENTER")) {
      this.position[0] = applet.s1((0.5f + x) * applet.j);
      this.position[1] = applet.s1((1 - y) * applet.k);

    } else if(alignStyle.equals("TOP_CENTER")) {
      this.position[0] = applet.s1((0.5f + x) * applet.j);
      this.position[1] = applet.s1(y * applet.k);

    }

    this.scale = resources.getPixelDensity();
  }


  public void draw() {
    applet.c2(3, 3); // centered horizontally and vertically
    applet.j2(255);
    applet.a2(text, position[0], position[1]);
  }
  
  /**
   * Unlike draw(), this passes color to p0 before drawing the text.
   */
  public void draw(int color) {
    applet.c2(3, 3); // centered horizontally and vertically
    applet.j2(255);
    applet.p0(color);
    applet.a2(text, position[0], position[1]);
  }
  
}
