/*
 * Declares the lookups the overlay classes use to obtain images, fonts, streams, settings and
 * strings, and each default method just forwards to one abstract method, so an implementer
 * supplies only the abstract ones.
 */
package app.overlay;

public interface MapSource {
   x8.Bitmap2 loadImage(String name, int index);

   float getPixelDensity();

   x8.Bitmap2 loadPhoto(String name);

   boolean isPortrait();

   y8.b_2 getSettings();

   boolean hasParameter(String name);

   float getZoom();

   graphics.Font loadFont(String name, float size);

   x8.Bitmap2 loadSymbol(String name);

   String resolvePath(String key);

   Oscillator openStream(String name);

   x8.Bitmap2 loadImageFile(String name);

   boolean hasResource(String name);

   x8.Bitmap2 loadBitmap(String name);

   x8.Bitmap2 loadIcon(String name);

   String getLanguage();

   String withTrailingSlash(String key);

   /**
    * Marker and PointMarker copy this into their draw scale, so it follows getZoom.
    */
   default float getScale() {
      return getZoom();
   }

   /**
    * Marker, PointMarker and TagIcon fetch every image through this method.
    */
   default x8.d_2 iconFile(String name) {
      return loadImageFile(name);
   }

   default x8.d_2 getTitleImage(String name) {
      return loadSymbol(name);
   }

   default Oscillator getPattern(String name) {
      return openStream(name);
   }

   default boolean hasPattern(String name) {
      return hasResource(name);
   }

   default String getDefaultPattern() {
      return getLanguage();
   }

   default String getTranslation(String key) {
      return withTrailingSlash(key);
   }
}
