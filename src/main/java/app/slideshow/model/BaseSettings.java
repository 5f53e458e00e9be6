/*
 * Holds configuration read from two property streams: a primary set, and a fallback set consulted
 * when the primary lacks a key. load must run first. It reads both streams, builds the icon map
 * when a resource resolver is given, registers by index the Slot objects that a subclass returns
 * from createItems, and picks a default sound. getProperty is the base lookup, and findProperty
 * and findPropertyWithIndex build chains of dotted keys on top of it. Localized strings come from
 * per-locale bundles that are created on first use and kept in the bundles map.
 */
package app.slideshow.model;

import util.BrokerMap;
import app.icons.IconMap;
import util.IoUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import resource.PathResolver;
import resource.StreamOpener;

public abstract class BaseSettings implements Settings2 {
   public PathResolver resources;
   public String rootPath;
   public Properties properties;
   public Properties fallbackProperties;
   public int[] itemIds;
   public List itemList;
   public IconMap linkage;
   public Map bundles;
   public BrokerMap cache = new BrokerMap();
   public String defaultSound = null;

   /**
    * Pairs an item index with a resolver. createResolver is the fallback when resolver is null,
    * and here it returns null unless a subclass overrides it.
    */
   public static class Slot {
      public int index;
      public Resolver resolver;

      public Slot(int index, Resolver resolver) {
         this.index = index;
         this.resolver = resolver;
      }

      public Resolver createResolver() {
         return null;
      }
   }

   @Override
   public Resolver getResolver(int id) {
      // The id must have been registered by load through createItems; if the cache yields null for
      // it, reading slot.resolver throws.
      BaseSettings.Slot slot = (BaseSettings.Slot)this.cache.get(id);
      Resolver resolver = slot.resolver;
      // A resolver given at construction wins. Otherwise createResolver is called on every
      // request, and its result is not stored.
      return resolver != null ? resolver : slot.createResolver();
   }

   @Override
   public String getDefaultSound() {
      return this.defaultSound;
   }

   @Override
   public boolean isPropertyTrue(String name) {
      String prop = this.getProperty(name);
      // Only "true", in any letter case, counts; a missing key, "yes" or "1" all give false.
      return prop != null ? prop.equalsIgnoreCase("true") : false;
   }

   @Override
   public String getPropertyOrEmpty(String name) {
      String prop = this.getProperty(name);
      return prop != null ? prop : "";
   }

   @Override
   public StreamOpener getSource() {
      return this.resources;
   }

   public void load(
      InputStream properties,
      InputStream fallbackProperties,
      PathResolver resources,
      List itemList,
      String rootPath
   ) {
      this.resources = resources;
      this.rootPath = rootPath;
      // A fresh map on each load drops any locale bundles cached earlier.
      this.bundles = new HashMap();
      this.itemList = itemList;
      this.properties = new Properties();

      try {
         this.properties.load(properties);
      } catch (IOException e) {
         // an unreadable stream leaves the set empty
      } finally {
         IoUtils.closeQuietly(properties);
      }

      this.fallbackProperties = new Properties();

      try {
         this.fallbackProperties.load(fallbackProperties);
      } catch (IOException e) {
         // an unreadable stream leaves the set empty
      } finally {
         IoUtils.closeQuietly(fallbackProperties);
      }

      // The icon map is only built with a resolver present; otherwise linkage keeps its previous
      // value.
      if (this.resources != null) {
         this.linkage = new IconMap(this.resources, this.properties);
         this.linkage.loadIcons(this.resources, this.fallbackProperties);
      }

      // A null result from createItems means no items, and itemIds and the cache are left as they
      // were.
      BaseSettings.Slot[] slots = this.createItems();
      if (slots != null) {
         this.itemIds = new int[slots.length];

         for (int i = 0; i < this.itemIds.length; i++) {
            BaseSettings.Slot slot = slots[i];
            this.itemIds[i] = slots[i].index;
            this.cache.put(slot.index, slot);
         }
      }

      // Goes through getProperty, so the primary set is tried before the fallback. An empty value
      // counts as missing and gets the built-in sound.
      this.defaultSound = this.getProperty("defaultSoundForPush");
      if (this.defaultSound == null || this.defaultSound.length() == 0) {
         this.defaultSound = "CuculusC.wav";
      }
   }

   @Override
   public String getProperty(String name) {
      // Example: the primary set has no "x" and the fallback has x=1, so the result is "1". When
      // the fallback set is null, firstPass (null) is returned.
      String firstPass;
      if (this.properties != null) {
         firstPass = this.properties.getProperty(name);
         if (firstPass != null) {
            return firstPass;
         }
      } else {
         firstPass = null;
      }

      return this.fallbackProperties != null ? this.fallbackProperties.getProperty(name) : firstPass;
   }

   // Lookup order: "i."+key, key, "c."+cIndex, cIndex, "t."+tIndex, "default", then the bare prefix.
   @Override
   public String findProperty(String prefix, String key, int cIndex, int tIndex) {
      // Example: findProperty("color", "red", 2, -1) tries "color.i.red", "color.red",
      // "color.c.2", "color.2" and "color.default", then returns "color" as is. Empty values are
      // skipped like missing ones, and -1 or a null key skips its steps.
      if (prefix != null && prefix.length() != 0) {
         // A prefix that already ends in a dot gets no second dot.
         String base = prefix.endsWith(".") ? prefix : prefix + ".";
         if (key != null) {
            String keyValue = this.getProperty(base + "i." + key);
            if (keyValue != null && keyValue.length() != 0) {
               return keyValue;
            }

            keyValue = this.getProperty(base + key);
            if (keyValue != null && keyValue.length() != 0) {
               return keyValue;
            }
         }

         if (cIndex != -1) {
            String cValue = this.getProperty(base + "c." + cIndex);
            if (cValue != null && cValue.length() != 0) {
               return cValue;
            }

            cValue = this.getProperty(base + cIndex);
            if (cValue != null && cValue.length() != 0) {
               return cValue;
            }
         }

         if (tIndex != -1) {
            String tValue = this.getProperty(base + "t." + tIndex);
            if (tValue != null && tValue.length() != 0) {
               return tValue;
            }
         }

         String defaultValue = this.getProperty(base + "default");
         return defaultValue != null && defaultValue.length() != 0 ? defaultValue : this.getProperty(prefix);
      } else {
         return null;
      }
   }

   @Override
   public String findPropertyWithIndex(String prefix, int index, String key, int cIndex, int tIndex) {
      if (prefix != null && prefix.length() != 0) {
         // Example: prefix "label", key "a" and index 3 try "label.a.3" first. Unlike
         // findProperty, an empty value found here is returned.
         if (index != -1 && key != null) {
            String base = prefix.endsWith(".") ? prefix : prefix + ".";
            String indexed = this.getProperty(base + key + "." + index);
            if (indexed != null) {
               return indexed;
            }
         }

         return this.findProperty(prefix, key, cIndex, tIndex);
      } else {
         return null;
      }
   }

   @Override
   public String localize(String key, Locale locale) {
      // A null locale returns the key untranslated.
      if (locale == null) {
         return key;
      } else {
         LocaleBundle bundle = (LocaleBundle)this.bundles.get(locale);
         // bundles is created in load, so localize needs load to have run.
         if (bundle == null) {
            bundle = this.createBundle(locale);
            this.bundles.put(locale, bundle);
         }

         String localized = bundle.getString(key);
         // A key missing from the bundle falls back to the key itself.
         return localized != null ? localized : key;
      }
   }

   /**
    * Overridable factory for the bundle of one locale.
    */
   public LocaleBundle createBundle(Locale locale) {
      return new LocaleBundle(locale, this.rootPath, this.resources);
   }

   public abstract BaseSettings.Slot[] createItems();

   public static class LocaleBundle {
      public Properties properties = null;

      /**
       * The file name uses the upper-cased language code, so a French locale gives
       * "LanguageBundle_FR.properties". A file under rootPath/conf/lang is preferred, and
       * otherwise the file is opened through the resolver at the root. An IOException is printed
       * and leaves the set empty or partly filled.
       */
      public LocaleBundle(Locale locale, String rootPath, PathResolver resources) {
         this.properties = new Properties();
         String fileName = "LanguageBundle_" + locale.getLanguage().toUpperCase(Locale.US) + ".properties";
         InputStream stream=null;
         try {
            if(rootPath!=null){
               String localPath= rootPath+"/conf/lang/" + fileName;
               if(new File(localPath).exists()){
                  stream = new FileInputStream(localPath);
               }
            }
            if(stream==null) {
               stream = resources.openStream("/" + fileName);
            }
            this.properties.load(stream);
         } catch (IOException e) {
            e.printStackTrace();
         }finally {
            IoUtils.closeQuietly(stream);
         }
      }

      public String getString(String key) {
         if (this.properties == null) {
            throw new IllegalStateException("Language resource text not available for look and feel ");
         } else {
            try {
               return this.properties.getProperty(key);
            } catch (Exception e) {
               System.err.println(key);
               return null;
            }
         }
      }
   }
}
