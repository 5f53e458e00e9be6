/*
 * Shows one image on screen in two states: a base image, plus an optional on image drawn in its
 * place while active. setImage sets the offset to an anchor chosen by an align name, and the
 * config constructor can shift it further. contains tests a box of the scaled image's k and l
 * centred on that same offset. Images are fetched lazily through source.iconFile, in setImage or
 * on the next draw, and the loaded flags stop repeat fetches until a new name is set.
 */
package app.overlay;

import processing.core.PApplet;

public class Marker {
   public final PApplet applet;
   public final MapSource source;
   public boolean visible;
   /**
    * Picks the on image in draw; press and toggle set it only when hasOnImage is true, while
    * setActive sets it unconditionally.
    */
   public boolean active;
   public x8.d_2 image;
   public x8.d_2 onImage;
   /**
    * Reset by setImage and setOnImage respectively; imageLoaded turns true even for an empty name,
    * onImageLoaded only after a fetch.
    */
   public boolean imageLoaded;
   public boolean onImageLoaded;
   /**
    * contains treats this point as the centre of the image box.
    */
   public int[] offset;
   public String imageName;
   public String onImageName;
   public boolean hasOnImage;
   public float scale;

   public Marker(PApplet applet, MapSource source) {
      this.offset = new int[2];
      this.visible = true;
      this.active = false;
      this.hasOnImage = false;
      this.scale = 1.0F;
      this.applet = applet;
      this.source = source;
   }

   public Marker(PApplet applet, MapSource source, String imageName, String align) {
      this(applet, source);
      this.setImage(imageName, align);
      this.hasOnImage = false;
   }

   /**
    * "localised" inserts the language as a folder, so path "img/" with language "fr" becomes
    * "img/fr/", and both image names share that prefix.
    */
   public Marker(PApplet applet, MapSource source, y8.b_2 config, String path, String language) {
      this(applet, source);
      String align = config.i("align");
      if (config.j("localised") && config.c("localised")) {
         StringBuilder localisedPath = new StringBuilder();
         localisedPath.append(path);
         localisedPath.append(language);
         localisedPath.append("/");
         path = localisedPath.toString();
      }

      this.hasOnImage = config.j("image on");
      if (this.hasOnImage) {
         StringBuilder onName = new StringBuilder();
         onName.append(path);
         onName.append(config.i("image on"));
         this.onImageName = onName.toString();
         this.active = false;
      }

      this.setImage(path + config.i("image"), align);
      // Runs after setImage because setImage overwrites offset; the config position is added on
      // top of the anchor.
      if (config.j("position")) {
         float x = config.g("position").e(0);
         float y = config.g("position").e(1);
         // Middle-row aligns scale the vertical shift by applet.q >> 1 instead of applet.q, so
         // with q = 800 a y of 0.25 adds s1 of 0.25 × 400 rather than of 0.25 × 800.
         if (!align.equals("CENTER") && !align.equals("CENTER_RIGHT") && !align.equals("CENTER_LEFT")) {
            this.offset[1] += PApplet.s1(y * PApplet.q1(this.applet.q));
         } else {
            this.offset[1] += PApplet.s1(y * PApplet.q1(this.applet.q >> 1));
         }

         // Likewise CENTER, TOP_CENTER and BOTTOM_CENTER scale the horizontal shift by half of
         // applet.p.
         if (!align.equals("CENTER") && !align.equals("TOP_CENTER") && !align.equals("BOTTOM_CENTER")) {
            this.offset[0] += PApplet.s1(x * PApplet.q1(this.applet.p));
         } else {
            this.offset[0] += PApplet.s1(x * PApplet.q1(this.applet.p >> 1));
         }
      }

   }

   /**
    * Loads any pending image first, so a name set by setImage or setOnImage is fetched here at the
    * latest.
    */
   public void draw() {
      if (this.visible) {
         this.applet.A1();
         this.applet.E0(3);
         this.loadImages();
         this.applet.o1();
         // While active the on image is drawn at the base image's scaled size (its own without a
         // base), and nothing is drawn if no on image has loaded.
         if (this.active) {
            x8.d_2 onImg = this.onImage;
            if (onImg != null) {
               PApplet target = this.applet;
               int[] position = this.offset;
               float x = position[0];
               float y = position[1];
               float factor = this.scale;
               x8.d_2 img = this.image != null ? this.image : onImg;
               target.D0(onImg, x, y, factor * img.k, factor * img.l);
            }
         } else {
            x8.d_2 img = this.image;
            if (img != null) {
               PApplet target = this.applet;
               int[] position = this.offset;
               float x = position[0];
               float y = position[1];
               float factor = this.scale;
               target.D0(img, x, y, factor * img.k, factor * img.l);
            }
         }

         this.applet.v1();
      }
   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * Replaces the base image and recomputes the anchor from applet.p, applet.q and the scaled
    * image size; an align name not listed leaves offset unchanged.
    */
   public void setImage(String name, String align) {
      this.imageName = name;
      this.imageLoaded = false;
      // Loads at once because every align except CENTER reads image.k or image.l below.
      this.loadImages();
      // Set before the anchors, which scale half the image size; e.g. TOP_RIGHT with p = 1000,
      // scale 2 and k = 100 gives 1000 minus s1 of 2 × 50.
      this.scale = this.source.getScale();
      if (align.equals("CENTER")) {
         this.offset[0] = this.applet.p >> 1;
         this.offset[1] = this.applet.q >> 1;
      } else if (align.equals("CENTER_RIGHT")) {
         this.offset[0] = this.applet.p - PApplet.s1(this.scale * PApplet.q1(this.image.k >> 1));
         this.offset[1] = this.applet.q >> 1;
      } else if (align.equals("CENTER_LEFT")) {
         this.offset[0] = PApplet.s1(this.scale * PApplet.q1(this.image.k >> 1));
         this.offset[1] = this.applet.q >> 1;
      } else if (align.equals("TOP_LEFT")) {
         this.offset[0] = PApplet.s1(this.scale * PApplet.q1(this.image.k >> 1));
         this.offset[1] = PApplet.s1(this.scale * PApplet.q1(this.image.l >> 1));
      } else if (align.equals("TOP_RIGHT")) {
         this.offset[0] = this.applet.p - PApplet.s1(this.scale * PApplet.q1(this.image.k >> 1));
         this.offset[1] = PApplet.s1(this.scale * PApplet.q1(this.image.l >> 1));
      } else if (align.equals("TOP_CENTER")) {
         this.offset[0] = this.applet.p >> 1;
         this.offset[1] = PApplet.s1(this.scale * PApplet.q1(this.image.l >> 1));
      } else if (align.equals("BOTTOM_LEFT")) {
         this.offset[0] = PApplet.s1(this.scale * PApplet.q1(this.image.k >> 1));
         this.offset[1] = this.applet.q - PApplet.s1(this.scale * PApplet.q1(this.image.l >> 1));
      } else if (align.equals("BOTTOM_RIGHT")) {
         this.offset[0] = this.applet.p - PApplet.s1(this.scale * PApplet.q1(this.image.k >> 1));
         this.offset[1] = this.applet.q - PApplet.s1(this.scale * PApplet.q1(this.image.l >> 1));
      } else if (align.equals("BOTTOM_CENTER")) {
         this.offset[0] = this.applet.p >> 1;
         this.offset[1] = this.applet.q - PApplet.s1(this.scale * PApplet.q1(this.image.l >> 1));
      }

      this.visible = true;
   }

   /**
    * Inclusive box test: twice the distance from offset on each axis must not exceed the scaled k
    * or l; it reads image, so a visible marker needs a loaded image.
    */
   public boolean contains(float x, float y) {
      return this.visible
            && PApplet.z(this.offset[0] - x) * 2.0F <= this.scale * PApplet.q1(this.image.k)
            && PApplet.z(this.offset[1] - y) * 2.0F <= this.scale * PApplet.q1(this.image.l);
   }

   public void loadImages() {
      if (!this.imageLoaded) {
         String name = this.imageName;
         if (name != null && name.length() > 0) {
            this.image = this.source.iconFile(this.imageName);
         }

         this.imageLoaded = true;
      }

      if (!this.onImageLoaded && this.hasOnImage) {
         String onName = this.onImageName;
         if (onName != null && onName.length() > 0) {
            this.onImage = this.source.iconFile(this.onImageName);
            this.onImageLoaded = true;
         }
      }
   }

   public void show() {
      this.visible = true;
   }

   public void hide() {
      this.visible = false;
      this.active = false;
   }

   public void release() {
      this.active = false;
   }

   public void press() {
      this.active = this.hasOnImage;
   }

   /**
    * Only records the name; the next loadImages fetches it.
    */
   public void setOnImage(String name) {
      this.onImageName = name;
      this.onImageLoaded = false;
      this.active = false;
      this.hasOnImage = true;
   }

   public void setPosition(int dx, int dy) {
      int[] position = this.offset;
      position[0] += dx;
      position[1] += dy;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   /**
    * Turns active off when it was on, and on only if an on image is configured.
    */
   public void toggle() {
      this.active = this.hasOnImage && !this.active;
   }
}
