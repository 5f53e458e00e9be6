/*
 * Contract for portal configuration: plain and fallback-aware property lookups, item resolvers by
 * id, localization, media templates and stream access. load is declared here and comes before
 * lookups, since BaseSettings builds all of its state in it.
 */
package app.slideshow.model;

import app.portal.PortalConfig;
import media.SwfFile;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import resource.PathResolver;
import resource.StreamOpener;

public interface Settings2 extends PortalConfig {
   Resolver getResolver(int id);

   String getDefaultSound();
   String findPropertyWithIndex(String prefix, int index, String key, int cIndex, int tIndex);

   boolean isPropertyTrue(String name);

   void load(
      InputStream properties,
      InputStream fallbackProperties,
      PathResolver resources,
      List itemList,String rootPath
   );

   String getPropertyOrEmpty(String name);

   StreamOpener getSource();

   String getId();

   String getProperty(String arg);

   String findProperty(String prefix, String key, int cIndex, int tIndex);

   String localize(String key, Locale locale);

   SwfFile getMedia(String mediaKey);
}
