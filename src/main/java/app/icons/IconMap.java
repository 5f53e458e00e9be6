/*
 * Builds a name-to-ImageSpec table from configuration properties whose keys start with "icon.",
 * and answers stream requests by delegating to the stored PathResolver. Each property value is a
 * comma-separated path, width and height. The entries are parsed once in the constructor, and
 * later getSpec lookups only read the map.
 */
package app.icons;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import resource.PathResolver;
import resource.ResourceIndex;

/**
 * Resource index for icon files
 */
public class IconMap implements ResourceIndex {

    public Map icons;

    /**
     * Opens the icon files.
     */
    public PathResolver resolver;

    public IconMap(PathResolver res,Properties conf) {
        icons = new HashMap();
        resolver = res;
        loadIcons(res,conf);
    }

    @Override
    public InputStream openStream(String path) throws FileNotFoundException {
        return resolver.openStream(path);
    }

    @Override
    public ImageSpec getSpec(String iconName) {
        // Returns null for a name that has no entry.
        return (ImageSpec)icons.get(iconName);
    }

    public void loadIcons(PathResolver res, Properties conf) {

        Enumeration en = conf.propertyNames();

        while (en.hasMoreElements()) {
            String key = (en.nextElement()).toString();

            if (key.startsWith("icon.")) {
                // Strips the five-character prefix, so "icon.home" gives the name "home". A value
                // "img/home.png,32,32" gives path "img/home.png", width "32" and height "32",
                // passed on as strings. A value with fewer than three parts makes nextToken throw
                // NoSuchElementException.
                String iconName = key.substring( 5 );
                StringTokenizer tok = new StringTokenizer( conf.getProperty(key) , "," );

                String path   = tok.nextToken();
                String width  = tok.nextToken();
                String height = tok.nextToken();

                icons.put( iconName, new ImageSpec(width,height,path,res) );
            }

        }
    }

}
