/*
 * Loads styles from the XML entries of a zip archive into numbered groups, skipping entries whose
 * name the filter rejects.
 */
package app.xml;

import app.archive.ZipArchiveCache;
import app.layout.Element;
import app.registry.RegisteredComponent;
import filter2.Filter;
import tree.Style;
import tree.TextLoader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Enhanced relative to the original zip archive cache implementation.
 * Supports filter on the xml loading
 */

public class FilteredXmlLoader extends ZipArchiveCache
{
	public Filter filter;

	public FilteredXmlLoader(String resourcePath, Element element, Filter filter)
	{
		super(resourcePath, element);
		this.filter = filter;
		// open is a no-op in this class, so the archive is opened only here, through the
		// superclass version, after filter has been set.
		super.open(resourcePath, element);
	}
	
	@Override
	public void open(String resourcePath, Element element) {
	}

	@Override
	public void verify()
	{
		if(zipFile == null){
			return;
		}
		Enumeration e = zipFile.entries();
		while(e.hasMoreElements()){
			ZipEntry entry = (ZipEntry)e.nextElement();
			if(entry.isDirectory()){
				continue;
			}
			if(!entry.getName().startsWith(headerDir) || !entry.getName().endsWith(".xml")){
				continue;
			}
			// Entries must look like headerDir + "<type>/<name>.xml"; e.g. "3/road.xml" gives
			// slash 1, filter input "road" and group 3. A non-numeric type throws
			// NumberFormatException.
			String currentName = entry.getName().substring(headerDir.length());
			int slash = currentName.indexOf("/");
			if(filter != null){
				if(!filter.accept(currentName.substring(slash + 1,currentName.length() - 4))){
					continue;
				}
			}
			int type = Integer.valueOf(currentName.substring(0,slash));
			Map map = (Map)groups.getGroup(type);
			try{
				Style style = TextLoader.getInstance().load(zipFile.getInputStream(entry));
				if(style != null){
					// A style with an equal id replaces the earlier one in the group. Load
					// failures are printed and the loop moves on.
					map.put(style.getId(), style);
				}
			}
			catch(RegisteredComponent.ClassLoadException ex){
				ex.printStackTrace();
			}
			catch(IOException ex){
				ex.printStackTrace();
			}
		}
	}
}
