package app.overlay;

/**
 * Source of images, fonts, text, sound patterns and scale for the overlay classes; getScale is
 * read whenever a marker sets its image.
 */
public interface MapSource {
   x8.d_2 getImage(String name, int index);

   float getDensity();

   x8.d_2 getPicture(String name);

   boolean ready();

   y8.b_2 getSettings();

   boolean hasResource(String name);

   float getScale();

   x8.a_2 getFont(String name, float size);

   x8.d_2 image(String name);

   String translate(String key);

   SoundPattern getPattern(String name);

   x8.d_2 iconFile(String name);

   boolean hasPattern(String name);

   x8.d_2 getTexture(String name);

   x8.d_2 getTitleImage(String name);

   String getDefaultPattern();

   String getText(String key);
}
