/*
 * Represents one point of interest that is either fixed on screen, where a Marker built from
 * "title icon" does the drawing and hit testing, or placed around the viewer by azimuth and site
 * read from config. For the placed kind the constructor turns the angles into a point on a cube
 * surface in direction. Each draw recentres the tag icon from the view angles, projects direction
 * through the given matrix and records the drawn box that contains tests later. setTagIcons must
 * supply the icon name list before the first draw of a placed PoI, since the constructor leaves it
 * empty.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import processing.core.PApplet;

public class PoI {
   public final PApplet applet;
   public final MapSource source;
   public final String id;
   /**
    * Point on a cube surface: the constructor sets one coordinate to +1 or -1 and scales the other
    * two to match; it stays (0, 0, 0) for fixed PoIs.
    */
   public float[] direction;
   /**
    * In degrees, compared with the absolute yaw and site difference to decide when the title image
    * replaces the tag box.
    */
   public float hitAngle;
   public float labelSize;
   public float azimuth;
   public float site;
   public int tagIconIndex;
   /**
    * Tag list index used instead of tagIconIndex while useAltTag is set; equals tagIconIndex
    * unless "tag icon on" is given.
    */
   public int tagIndex;
   public x8.d_2 titleImage;
   /**
    * Unscaled; draw multiplies these by scale before subtracting them from the centre.
    */
   public int titleHotspotX;
   public int titleHotspotY;
   public String soundName;
   public String pattern;
   public List<String> tagIcons;
   public boolean fixed;
   public boolean hasTitleIcon;
   public boolean visible;
   public boolean clickable;
   public boolean autoOn;
   public boolean titleHovered;
   public boolean useAltTag;
   public float volume;
   public Marker titleMarker;
   public float scale;
   public int projectedX;
   public int projectedY;
   public int centerX;
   public int centerY;
   public int offsetX;
   public int offsetY;
   /**
    * Last box computed by draw; contains tests against it, so hit testing reflects the view at the
    * previous draw.
    */
   public int drawX;
   public int drawY;
   public int drawWidth;
   public int drawHeight;
   public boolean hasSound;

   public PoI(PApplet applet, MapSource source, y8.b_2 config, float scale, String align, y8.b_2 settings) {
      this.direction = new float[3];
      this.hitAngle = 30.0F;
      this.labelSize = 12.0F;
      this.drawX = 0;
      this.drawY = 0;
      this.drawWidth = 0;
      this.drawHeight = 0;
      this.fixed = false;
      this.visible = true;
      this.volume = 1.0F;
      this.applet = applet;
      this.source = source;
      this.scale = scale;
      this.id = config.i("id");
      this.fixed = false;
      if (config.j("fixed")) {
         this.fixed = config.c("fixed");
      }

      // Fixed PoIs get a Marker only for a non-empty "title icon", and its on image only when that
      // Marker exists.
      if (this.fixed) {
         String icon = config.i("title icon");
         if (icon != null && icon.length() > 0) {
            this.titleMarker = new Marker(applet, source, icon, align);
         }

         if (this.titleMarker != null && config.j("title icon on")) {
            String onIcon = config.i("title icon on");
            if (onIcon != null && onIcon.length() > 0) {
               this.titleMarker.setOnImage(onIcon);
            }
         }
      } else {
         this.azimuth = (float) config.d("azimuth");
         this.site = (float) config.d("site");
         this.tagIconIndex = config.f("tag icon");
         this.tagIcons = new ArrayList<>();
         this.hasTitleIcon = false;
         if (config.j("title icon")) {
            String icon = config.i("title icon");
            if (icon != null && icon.length() > 0) {
               this.hasTitleIcon = true;
               this.titleImage = source.getTitleImage(icon);
               // A non-empty "title icon" requires a "title icon hotspot" array with two entries.
               y8.a_2 hotspot = config.g("title icon hotspot");
               this.titleHotspotX = hotspot.f(0);
               this.titleHotspotY = hotspot.f(1);
            }
         }
      }

      this.clickable = false;
      if (config.j("clickable")) {
         this.clickable = config.c("clickable");
      }

      this.hasSound = false;
      this.useAltTag = false;
      this.autoOn = false;
      // "tag icon on", "auto on", "visible" and "volume" are read only when a "sound" key is
      // present; otherwise their defaults stay.
      if (config.j("sound")) {
         String sound = config.i("sound");
         this.soundName = sound;
         if (sound != null && sound.length() > 0) {
            PApplet.y1("Son : " + this.soundName + " dans PoI : " + this.id);
            this.hasSound = true;
         }

         this.pattern = source.getDefaultPattern();
         if (config.j("pattern")) {
            this.pattern = config.i("pattern");
            // A pattern the source lacks is swapped for the default, the same value used when no
            // "pattern" key is given.
            if (!source.hasPattern(this.pattern)) {
               this.pattern = source.getDefaultPattern();
            }
         }

         this.tagIndex = this.tagIconIndex;
         if (config.j("tag icon on")) {
            this.tagIndex = config.f("tag icon on");
         }

         if (config.j("auto on")) {
            this.autoOn = config.c("auto on");
         }

         this.visible = true;
         if (config.j("visible")) {
            this.visible = config.c("visible");
         }

         this.volume = 1.0F;
         if (config.j("volume")) {
            this.volume = config.e("volume");
         }

         // A hidden sound PoI is forced to auto on and not clickable, overriding the config values
         // read above.
         if (!this.visible) {
            this.autoOn = true;
            this.clickable = false;
         }
      }

      this.titleHovered = false;
      if (!this.fixed) {
         StringBuilder info = new StringBuilder();
         info.append("ID = ");
         info.append(this.id);
         info.append("    azimut = ");
         info.append(this.azimuth);
         info.append("    site = ");
         info.append(this.site);
         PApplet.y1(info.toString());
         // Places the PoI on a sphere of radius PApplet.O1(3) from azimuth and site, with z taken
         // from site alone.
         float radius = PApplet.O1(3.0F);
         float x = PApplet.P(PApplet.B1(this.azimuth)) * radius * PApplet.P(PApplet.B1(this.site));
         float y = PApplet.I1(PApplet.B1(this.azimuth)) * radius * PApplet.P(PApplet.B1(this.site));
         float z = radius * PApplet.I1(PApplet.B1(this.site));
         // Factors that bring each coordinate to +/-1, used to find the cube face the direction hits
         float factorX;
         // 1000 replaces 1 / 0 for a coordinate near zero, so that axis cannot win the face choice
         // below.
         if (PApplet.z(x) < 0.001F) {
            factorX = 1000.0F;
         } else {
            factorX = 1.0F / PApplet.z(x);
         }

         float factorY;
         if (PApplet.z(y) < 0.001F) {
            factorY = 1000.0F;
         } else {
            factorY = 1.0F / PApplet.z(y);
         }

         float factorZ;
         if (PApplet.z(z) < 0.001F) {
            factorZ = 1000.0F;
         } else {
            factorZ = 1.0F / PApplet.z(z);
         }

         // The axis with the smallest factor has the largest coordinate and picks the face; the
         // factor must be at most 1, so that coordinate is at least 1. For example (1.5, 0.3, 0.6)
         // gives factors 0.67, 3.33 and 1.67, the front face, and direction (1, 0.2, 0.4).
         if (factorX <= 1.0F && factorX < factorY && factorX < factorZ) {
            if (x > 0.0F) {
               PApplet.y1("Tag sur la vue de face");
               this.direction[0] = 1.0F;
               this.direction[1] = factorX * y;
               this.direction[2] = factorX * z;
            } else {
               PApplet.y1("Tag sur la vue arrière");
               this.direction[0] = -1.0F;
               this.direction[1] = factorX * y;
               this.direction[2] = factorX * z;
            }
         } else if (factorY <= 1.0F && factorY < factorX && factorY < factorZ) {
            if (y > 0.0F) {
               PApplet.y1("Tag sur la vue de gauche");
               this.direction[0] = factorY * x;
               this.direction[1] = 1.0F;
               this.direction[2] = factorY * z;
            } else {
               PApplet.y1("Tag sur la vue de droite");
               this.direction[0] = factorY * x;
               this.direction[1] = -1.0F;
               this.direction[2] = factorY * z;
            }
         } else if (factorZ <= 1.0F && factorZ < factorX && factorZ < factorY) {
            if (z > 0.0F) {
               PApplet.y1("Tag sur la vue du haut");
               this.direction[0] = factorZ * x;
               this.direction[1] = factorZ * y;
               this.direction[2] = 1.0F;
            } else {
               PApplet.y1("Tag sur la vue du bas");
               this.direction[0] = factorZ * x;
               this.direction[1] = factorZ * y;
               this.direction[2] = -1.0F;
            }
         }

         StringBuilder projection = new StringBuilder();
         projection.append("Projection cubique du hotspot 1 : (");
         projection.append(this.direction[0]);
         projection.append(", ");
         projection.append(this.direction[1]);
         projection.append(", ");
         projection.append(this.direction[2]);
         projection.append(") depuis (");
         projection.append(x);
         projection.append(", ");
         projection.append(y);
         projection.append(", ");
         projection.append(z);
         projection.append(")");
         PApplet.y1(projection.toString());
      }

   }

   /**
    * Subtracts 360 times what q0 gives for (angle + 180) / 360; draw, getVolume and getPan pass
    * every angle difference through it, e.g. 270 feeds 1.25 to q0.
    */
   public final float normalizeAngle(float angle) {
      return angle - PApplet.q1(PApplet.q0((angle + 180.0F) / 360.0F)) * 360.0F;
   }

   /**
    * Takes the pitch and yaw relative to the PoI from draw; the final projectedX and projectedY
    * come from the matrix.
    */
   public void project(float pitch, float yaw, float scaleX, float scaleY, x8.f_2 matrix) {
      float pitchRad = PApplet.B1(pitch);
      float yawRad = PApplet.B1(yaw);
      float cosPitch = PApplet.P(pitchRad);
      float sinPitch = PApplet.I1(pitchRad);
      float cosYaw = PApplet.P(yawRad);
      float sinYaw = PApplet.I1(yawRad);
      float[] dir = this.direction;
      float dx = dir[0];
      float dz = dir[2];
      float dy = dir[1];
      float depth = dx * sinPitch + dz * cosPitch;
      this.projectedX = PApplet.s1(scaleX * ((dx * cosPitch - dz * sinPitch) * cosYaw + dy * sinYaw) / depth);
      this.projectedY = PApplet.s1(scaleY * (-(dx * cosPitch - dz * sinPitch) * sinYaw + dy * cosYaw) / depth);
      dir = this.direction;
      // direction is used as the point (x, y, z, 1): projectedX is matrix.j over matrix.i and
      // projectedY is matrix.k over matrix.i.
      float screenX = matrix.j(dir[0], dir[1], dir[2], 1.0F);
      dir = this.direction;
      float screenY = matrix.k(dir[0], dir[1], dir[2], 1.0F);
      dir = this.direction;
      float w = matrix.i(dir[0], dir[1], dir[2], 1.0F);
      this.projectedX = PApplet.s1(screenX / w);
      this.projectedY = PApplet.s1(screenY / w);
   }

   /**
    * Requires that icons hold a TagIcon for the name selected from tagIcons.
    */
   public void draw(float pitch, float azimuth, float zoom, float scaleX, float scaleY, x8.f_2 matrix, HashMap<String, TagIcon> icons) {
      if (this.visible) {
         if (this.fixed) {
            if (this.titleMarker != null) {
               this.titleMarker.draw();
            }
         } else {
            // Yaw of the view relative to the PoI; e.g. a view azimuth of 100 and a PoI azimuth of
            // 90 pass 10 to normalizeAngle.
            float yaw = this.normalizeAngle(azimuth - this.azimuth);
            // The centre restarts at half of applet.p and applet.q on every draw, so offsets never
            // accumulate.
            this.centerX = this.applet.p >> 1;
            this.centerY = this.applet.q >> 1;
            this.computeOffset(pitch, yaw, zoom);
            this.centerX += this.offsetX;
            this.centerY += this.offsetY;
            this.project(this.site - pitch, yaw, scaleX, scaleY, matrix);
            int index;
            if (this.useAltTag) {
               index = this.tagIndex;
            } else {
               index = this.tagIconIndex;
            }

            // drawX to drawHeight are updated here even when the icon falls outside the 45-degree
            // window and is not drawn.
            TagIcon icon = icons.get(this.tagIcons.get(index));
            this.drawX = this.centerX - icon.getHotspotX();
            this.drawY = this.centerY - icon.getHotspotY();
            this.drawWidth = icon.getWidth();
            this.drawHeight = icon.getHeight();
            // Draws only within 45 degrees of the PoI on both axes.
            if (PApplet.z(yaw) < 45.0F && PApplet.z(pitch - this.site) < 45.0F) {
               this.applet.D0(icon.getImage(), this.drawX, this.drawY, this.drawWidth, this.drawHeight);
               // Inside hitAngle the title image is drawn and its scaled box replaces the tag box
               // for contains; e.g. with scale 2 and title hotspot (10, 5) the box starts 20 and
               // 10 pixels up-left of the centre.
               if (PApplet.z(yaw) < this.hitAngle && PApplet.z(this.site - pitch) < this.hitAngle && this.hasTitleIcon) {
                  this.titleHovered = true;
                  this.drawX = this.centerX - PApplet.s1(this.titleHotspotX * this.scale);
                  this.drawY = this.centerY - PApplet.s1(this.titleHotspotY * this.scale);
                  this.drawWidth = PApplet.s1(this.titleImage.k * this.scale);
                  int height = PApplet.s1(this.titleImage.l * this.scale);
                  this.drawHeight = height;
                  this.applet.D0(this.titleImage, this.drawX, this.drawY, this.drawWidth, height);
               } else {
                  this.titleHovered = false;
               }
            }
         }
      }

   }

   public String getId() {
      return this.id;
   }

   public String getTarget() {
      return this.id;
   }

   public float getSoundPattern() {
      return this.volume;
   }

   public boolean requiresTap() {
      return this.clickable;
   }

   public boolean isFixed() {
      return this.fixed;
   }

   /**
    * A fixed PoI defers to its marker and ignores clickable; a placed one needs clickable and an
    * inclusive hit on the last drawn box.
    */
   public boolean contains(float x, float y) {
      boolean hit = false;
      if (!this.visible) {
         return false;
      } else {
         if (this.fixed) {
            hit = this.titleMarker != null && this.titleMarker.contains(x, y);
         } else {
            int left = this.drawX;
            if (left <= x && x <= left + this.drawWidth) {
               int top = this.drawY;
               if (top <= y && y <= top + this.drawHeight && this.clickable) {
                  hit = true;
               }
            }
         }

         return hit;
      }
   }

   public void enable() {
      this.clickable = true;
   }

   public void disable() {
      this.clickable = false;
   }

   /**
    * Only fixed PoIs with a marker react; release clears the marker's active state.
    */
   public void deselect() {
      if (this.fixed && this.titleMarker != null) {
         this.titleMarker.release();
      }

   }

   public void select() {
      if (this.fixed && this.titleMarker != null) {
         this.titleMarker.press();
      }

   }

   /**
    * True switches draw to the tagIndex icon.
    */
   public void setPlaying(boolean useAltTag) {
      this.useAltTag = useAltTag;
   }

   public void setTagIcons(List<String> tagIcons) {
      this.tagIcons = tagIcons;
   }

   /**
    * Looks the pattern up by name on every call and evaluates it at the yaw and pitch offsets
    * after PApplet.B1; the value and 0 go through PApplet.P0.
    */
   public float getVolume(float pitch, float azimuth) {
      return PApplet.P0(0.0F, this.source.getPattern(this.pattern).valueAt(PApplet.B1(this.normalizeAngle(azimuth - this.azimuth)), PApplet.B1(this.normalizeAngle(pitch - this.site))));
   }

   public float getPan(float pitch, float azimuth) {
      return this.source.getPattern(this.pattern).slopeAt(PApplet.B1(this.normalizeAngle(azimuth - this.azimuth)), PApplet.B1(this.normalizeAngle(pitch - this.site)));
   }

   /**
    * Shifts opposite to the angle offsets, scaled by zoom; e.g. zoom 10 and yaw 5 give s1 of -50
    * for offsetX.
    */
   public void computeOffset(float pitch, float yaw, float zoom) {
      float factor = -zoom;
      this.offsetX = PApplet.s1(yaw * factor);
      this.offsetY = PApplet.s1(factor * (this.site - pitch));
   }
}
