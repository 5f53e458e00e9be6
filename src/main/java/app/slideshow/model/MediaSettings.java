/*
 * Extends the base settings with a map of media templates keyed by id. Loading runs the base load,
 * registers a DiaporamaMedia under its own id, and makes these settings the Localizer's provider.
 * getMedia returns the result of copy() rather than the stored template.
 */
package app.slideshow.model;

import media.SwfFile;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import resource.PathResolver;
import app.web.Localizer;

public abstract class MediaSettings extends BaseSettings {
   public Map media = new HashMap();

   @Override
   public SwfFile getMedia(String mediaKey) {
      if (mediaKey == null) {
         return null;
      } else {
         // A trailing ".swf" is dropped, so "diaporama.swf" and "diaporama" find the same entry.
         if (mediaKey.endsWith(".swf")) {
            mediaKey = mediaKey.substring(0, mediaKey.length() - 4);
         }

         SwfFile found = (SwfFile)this.media.get(mediaKey);
         return found == null ? null : found.copy();
      }
   }

   @Override
   public void load(InputStream properties,
                    InputStream fallbackProperties,
                    PathResolver resources,
                    List itemList,String rootPath) {
      load2(properties, fallbackProperties, resources, itemList, rootPath);
   }

   /**
    * The loading of these settings, for subclasses that load their own way on top of it.
    */
   public final void load2(InputStream properties,
                    InputStream fallbackProperties,
                    PathResolver resources,
                    List itemList,String rootPath) {
      super.load(properties, fallbackProperties, resources, itemList,rootPath);
      SwfFile diaporama = new DiaporamaMedia();
      this.media.put(diaporama.getId(), diaporama);
      // Set after the base load, so the provider already has its properties and bundle map.
      Localizer.setProvider(this);
   }
}
