/*
 * Holds one tag icon's name, hotspot and scale, and loads the image on demand through the owner's
 * iconFile. The size and image getters call ensureLoaded first, which reloads whenever the icon is
 * not ready or its image is null or has k of 0. Until a load succeeds they return null or 0.
 */
package app.overlay;

import processing.core.PApplet;

public class TagIcon {
   public final MapSource owner;
   public x8.d_2 image;
   public String iconName;
   public boolean ready;
   public int[] hotspot;
   public float scale;

   public TagIcon(MapSource owner, y8.b_2 config, float scale) {
      this.owner = owner;
      y8.a_2 hotspotConfig = config.g("tag icon hotspot");
      this.hotspot = new int[2];
      this.hotspot[0] = hotspotConfig.f(0);
      this.hotspot[1] = hotspotConfig.f(1);
      this.iconName = config.i("tag icon");
      this.ready = false;
      this.scale = scale;
   }

   /**
    * ready turns true only for a non-null image with positive k.
    */
   public void reload() {
      this.ready = false;
      this.image = this.owner.iconFile(this.iconName);
      x8.d_2 img = this.image;
      if (img != null && img.k > 0) {
         this.ready = true;
      }

   }

   public String getIconName() {
      return this.iconName;
   }

   public x8.d_2 getImage() {
      this.ensureLoaded();
      return this.ready ? this.image : null;
   }

   public int getHeight() {
      this.ensureLoaded();
      return this.ready ? PApplet.s1(this.image.l * this.scale) : 0;
   }

   /**
    * Scaled without loading the image; scale 2 turns a hotspot of 16 into s1 of 32.
    */
   public int getHotspotX() {
      return PApplet.s1(this.hotspot[0] * this.scale);
   }

   public int getHotspotY() {
      return PApplet.s1(this.hotspot[1] * this.scale);
   }

   public int getWidth() {
      this.ensureLoaded();
      return this.ready ? PApplet.s1(this.image.k * this.scale) : 0;
   }

   public void ensureLoaded() {
      if (this.ready) {
         x8.d_2 img = this.image;
         if (img == null) {
            this.reload();
         } else {
            if (img.k == 0) {
               this.reload();
            }

         }
      } else {
         this.reload();
      }
   }
}
