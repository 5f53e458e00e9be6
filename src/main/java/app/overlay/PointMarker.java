/*
 * Draws one screen marker from a base image and an optional on image, with a shape filled in frame
 * or onFrame colour when no on image is configured. The config constructor turns fractional
 * position values into pixels against applet.j and applet.k, measured from an anchor chosen by an
 * align name. showOn, set by press, release and toggle, picks the state, and contains accepts
 * points inside either the radius circle or the scaled image box around position.
 */
package app.overlay;

import processing.core.PApplet;

public class PointMarker {
   public boolean enabled;
   public boolean showOn;
   /**
    * Used for the shape in draw and for the circle test; while it is 0 the circle test in contains
    * cannot pass.
    */
   public float radius;
   public int frame;
   public int onFrame;
   public int[] position;
   public float scale;
   public boolean hasOnImage;
   public final PApplet applet;
   public final MapSource source;
   public String imageName;
   public String onImageName;
   /**
    * One flag covers both images, so loadImages fetches them on the first call only, until the
    * flag is cleared.
    */
   public boolean loaded;
   public x8.d_2 image;
   public x8.d_2 onImage;

   public PointMarker(PApplet applet, MapSource source) {
      this.position = new int[2];
      this.showOn = false;
      this.enabled = true;
      this.scale = 1.0F;
      this.hasOnImage = false;
      this.applet = applet;
      this.source = source;
   }

   /**
    * Requires a "position" array in config; an align name not listed leaves position at (0, 0).
    */
   public PointMarker(PApplet applet, MapSource source, y8.b_2 config, String align) {
      this(applet, source);
      y8.a_2 positionConfig = config.g("position");
      float x = positionConfig.e(0);
      float y = positionConfig.e(1);
      this.imageName = config.i("image");
      if (config.j("image on")) {
         String onName = config.i("image on");
         this.onImageName = onName;
         this.hasOnImage = onName != null && onName.length() > 0;
      }

      this.loaded = false;
      // CENTER measures from the middle in units of the smaller of j and k; with j = 1000, k = 600
      // and x = 0.1 the x position is 500 + 60 = 560.
      if (align.equals("CENTER")) {
         int width = this.applet.j;
         int height = this.applet.k;
         int size = width < height ? width : height;
         this.position[0] = PApplet.s1(width * 0.5F + x * size);
         this.position[1] = PApplet.s1(this.applet.k * 0.5F + y * size);
      } else if (align.equals("TOP_LEFT")) {
         this.position[0] = PApplet.s1(x * this.applet.j);
         this.position[1] = PApplet.s1(y * this.applet.k);
      } else if (align.equals("TOP_RIGHT")) {
         this.position[0] = PApplet.s1((1.0F - x) * this.applet.j);
         this.position[1] = PApplet.s1(y * this.applet.k);
      } else if (align.equals("BOTTOM_LEFT")) {
         this.position[0] = PApplet.s1(x * this.applet.j);
         this.position[1] = PApplet.s1((1.0F - y) * this.applet.k);
      } else if (align.equals("BOTTOM_RIGHT")) {
         this.position[0] = PApplet.s1((1.0F - x) * this.applet.j);
         this.position[1] = PApplet.s1((1.0F - y) * this.applet.k);
      } else if (align.equals("BOTTOM_CENTER")) {
         // The centre anchors add x to one half, so x = 0 gives the middle column.
         this.position[0] = PApplet.s1((x + 0.5F) * this.applet.j);
         this.position[1] = PApplet.s1((1.0F - y) * this.applet.k);
      } else if (align.equals("TOP_CENTER")) {
         this.position[0] = PApplet.s1((x + 0.5F) * this.applet.j);
         this.position[1] = PApplet.s1(y * this.applet.k);
      }

      this.showOn = false;
      this.scale = this.source.getScale();
      this.enabled = true;
   }

   public void draw() {
      if (this.enabled) {
         this.applet.E0(3);
         this.loadImages();
         this.applet.o1();
         // Without an on image the colour switches with showOn and the base image is drawn over
         // the shape; with one, only one of the two images is drawn.
         if (!this.hasOnImage) {
            int color;
            if (this.showOn) {
               color = this.onFrame;
            } else {
               color = this.frame;
            }

            this.applet.p0(color);
            this.applet.g0(this.position[0], this.position[1], this.radius, this.radius);
            x8.d_2 img = this.image;
            if (img != null) {
               PApplet target = this.applet;
               int x = this.position[0];
               int y = this.position[1];
               float factor = this.scale;
               target.D0(img, x, y, factor * img.k, factor * img.l);
            }
         } else {
            if (!this.showOn) {
               x8.d_2 img = this.image;
               if (img != null) {
                  PApplet target = this.applet;
                  int x = this.position[0];
                  int y = this.position[1];
                  float factor = this.scale;
                  target.D0(img, x, y, img.k * factor, img.l * factor);
               }
            }

            // The on image is drawn at the base image's scaled size (its own without a base image),
            // so both states fill the same box.
            if (this.showOn) {
               x8.d_2 onImg = this.onImage;
               if (onImg != null) {
                  PApplet target = this.applet;
                  int x = this.position[0];
                  int y = this.position[1];
                  float factor = this.scale;
                  x8.d_2 img = this.image != null ? this.image : onImg;
                  target.D0(onImg, x, y, factor * img.k, factor * img.l);
               }
            }
         }

      }
   }

   /**
    * Zero without a base image, which makes the box part of contains fail.
    */
   public float getHeight() {
      x8.d_2 img = this.image;
      return img != null ? this.scale * img.l : 0.0F;
   }

   public boolean isActive() {
      return this.showOn;
   }

   public float getWidth() {
      x8.d_2 img = this.image;
      return img != null ? this.scale * img.k : 0.0F;
   }

   /**
    * Strict inequalities on both tests; a disabled marker never matches.
    */
   public boolean contains(float x, float y) {
      boolean inCircle = false;
      boolean inRect = false;
      if (this.enabled) {
         int centerX = this.position[0];
         int centerY = this.position[1];
         float r = this.radius;
         inCircle = (centerX - x) * (centerX - x) + (centerY - y) * (centerY - y) < r * r;
         float halfWidth = this.getWidth() / 2.0F;
         float halfHeight = this.getHeight() / 2.0F;
         int left = this.position[0];
         if (x > left - halfWidth && x < left + halfWidth) {
            int top = this.position[1];
            inRect = y > top - halfHeight && y < top + halfHeight;
         }
      }

      return inCircle || inRect;
   }

   public void loadImages() {
      if (!this.loaded) {
         String name = this.imageName;
         if (name != null && name.length() > 0) {
            this.image = this.source.iconFile(this.imageName);
         }

         if (this.hasOnImage) {
            String onName = this.onImageName;
            if (onName != null && onName.length() > 0) {
               this.onImage = this.source.iconFile(this.onImageName);
            }
         }

         this.loaded = true;
      }
   }

   public void hide() {
      this.enabled = false;
   }

   public void release() {
      this.showOn = false;
   }

   public void press() {
      this.showOn = true;
   }

   /**
    * Flips showOn even without an on image, in which case only the shape colour changes.
    */
   public void toggle() {
      this.showOn ^= true;
   }
}
