package app.overlay;

import processing.core.PApplet;
import graphics.Bitmap2;
import json.ConfigArray;
import json.JsonObject;


/**
 * Image drawable on the overlay canvas.
 *
 * The image can use any alignment relative to the overlay.
 */
public class ImageSprite {

  /** Whether loadImage() has already loaded the image. */
  public boolean loaded;

  public String imageName;
  public Bitmap2 image;
  public float scale = 1.f; /* Just the image scale. */
  public final PApplet applet;
  public final MapSource resources;
 
  /** Where to center the image, in pixels. */
  public int[] position = new int[2];
  public int layer; /* Which bitmap layer to load images from. */

  public ImageSprite(PApplet applet, MapSource resources) {
    this.applet = applet;
    this.resources = resources;
    layer = 1;
  }

  public ImageSprite(final PApplet applet, final MapSource resources, final String name,
                     final float x, final float y, final String alignStyle, final int layer) {
    this(applet, resources);
    imageName = name;
    // The layer must be set before loadImage() runs, because loadImage() reads it.
    setLayer(layer);
    // The image is loaded eagerly here because the scale below divides by image.k, so a missing
    // image fails at this point.
    loadImage();
    scale = PApplet.q1(applet.j) / PApplet.q1(image.k);
    if(alignStyle.equals("CENTER")) {
      // For CENTER, x and y are offsets from the middle in units of the smaller of applet.j and
      // applet.k. For example, j=800, k=600 and x=0.1 give 600*0.1 + 400 = 460 before s1.
      int m = (applet.j < applet.k) ? applet.j : applet.k;
      position[0] = applet.s1(m * x + applet.j * 0.5f);
      position[1] = applet.s1(m * y + applet.k * 0.5f);

    } else if(alignStyle.equals("TOP_LEFT")) {
      position[0] = applet.s1(x * applet.j);
      position[1] = applet.s1(y * applet.k);

    } else if(alignStyle.equals("TOP_RIGHT")) {
      // The RIGHT variants measure x from the far edge. For example, x=0.25 and j=800 give 600.
      position[0] = applet.s1((1 - x) * applet.j);
      position[1] = applet.s1(y * applet.k);

    } else if(alignStyle.equals("BOTTOM_LEFT")) {
      position[0] = applet.s1(x * applet.j);
      position[1] = applet.s1((1 - y) * applet.k);

    } else if(alignStyle.equals("BOTTOM_RIGHT")) {
      position[0] = applet.s1((1 - x) * applet.j);
      position[1] = applet.s1((1 - y) * applet.k);

    } else if(alignStyle.equals("BOTTOM_CENTER")) {
      position[0] = applet.s1((0.5f + x) * applet.j);
      position[1] = applet.s1((1 - y) * applet.k);

    } else if(alignStyle.equals("TOP_CENTER")) {
      position[0] = applet.s1((0.5f + x) * applet.j);
      position[1] = applet.s1(y * applet.k);
    }
  }

  /** The JsonObject must contain a "portrait" or "landscape" object with "image" and "position"
      entries, and a "position align" entry. */
  public ImageSprite(final PApplet applet, final MapSource resources, final JsonObject config,
                     final float scale) {
    this(applet, resources);
    // The "portrait" entry is used only when resources.isPortrait() is true, and "landscape"
    // otherwise.
    final JsonObject jo = config.h((resources.isPortrait()) ? "portrait" : "landscape");
    final ConfigArray position = jo.g("position");
    final float x = position.e(0);
    final float y = position.e(1);
    imageName = jo.i("image");
    // No image is loaded here, so image stays null until the first draw() and the caller supplies
    // the scale instead.
    loaded = false;

    String alignStyle = config.i("position align");
    if(alignStyle.equals("CENTER")) {
      int m = (applet.j < applet.k) ? applet.j : applet.k;
      this.position[0] = applet.s1(m * x + applet.j * 0.5f);
      this.position[1] = applet.s1(m * y + applet.k * 0.5f);

    } else if(alignStyle.equals("TOP_LEFT")) {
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

    this.scale = scale;
  }

  /** Releases the loaded image. */
  public void dispose() {
    if(image != null) {
      // loaded is not reset, so draw() does not reload the image unless loaded is set back to
      // false.
      image = null;
    }
  }

  /** Draws the image centered on its position. */
  public void draw() {
    applet.E0(3); // centered image mode
    // Images from the JSON constructor are loaded on this first call.
    loadImage();
    // A failed load leaves image null, so nothing is drawn.
    if(image != null) {
      applet.D0(image, position[0], position[1], scale * image.k, scale * image.l);
    }
  }

  public float getScale() { return scale; }

  public void loadImage() {
    if(!loaded) {
      // loaded becomes true even when this returns null, so a failed load is not retried.
      image = resources.loadImage(imageName, layer);
      loaded = true;
    }
  }

  public void setLayer(final int newLayer) {
    layer = newLayer;
  }
}
