/*
 * Fills an inherited cache from disk: for each integer key already present in the cache table, it
 * lists that key's group directory and loads each regular XML file through the shared TextLoader
 * into the key's map, keyed by the loaded object's id. The constructor stores the filter before
 * calling loadAll, because loadAll consults it. A file that fails to load is printed to stderr and
 * skipped, so one bad file does not stop the rest.
 */
package app.filecache;

import app.layout.Element;

import tree.Style;
import tree.TextLoader;

import filter2.Filter;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import app.storage.FileRepository;

import app.registry.RegisteredComponent;

/** Generic file cache class
 * 
 *
 */
public class FileCache  extends FileRepository {
	
	public Filter filter;

	public FileCache(String fileLocation,Element fileList,Filter filter) {
		super(fileLocation,fileList);
		this.filter = filter;
		this.loadAll();
	}
	
	/** Load all data in cache : for each group directory, load every accepted XML file
	 * 
	 */
	@Override
	public void loadAll() {
		Object key;
		Map sublist;
		// Only keys already in the cache are visited and no group maps are created here, so each
		// key's value must already be a Map or the put below fails.
		for(Enumeration keys = this.cache.keys(); keys.hasMoreElements();) {
			key = keys.nextElement();
			sublist = (Map)this.cache.get(((Integer)key).intValue());
			File dir = new File(this.groupDirectory(((Integer)key).intValue()));
			if (dir.exists()) {
				String files[] = dir.list();
				String id;
				for(int j = 0; j < files.length; j++) {
					id = files[j];
					// Create file location
					File currFile = new File(dir.getAbsolutePath() + File.separator + id);
					if (currFile.isFile() && this.isXmlFile(currFile)) {
						boolean allowed = true;
						if(this.filter!=null){
							// the filter gets the file name without its extension
							allowed =this.filter.accept(id.substring(0, id.length()-4));
						}
						if(allowed) {
							try {
								Style taskstep = TextLoader.getInstance().loadFile(currFile.getAbsolutePath());
								// A null result is skipped. A later file with the same id replaces
								// the earlier entry in the group map.
								if (taskstep != null) {
									sublist.put(taskstep.getId(), taskstep);
								}
							} catch (RegisteredComponent.ClassLoadException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void reset(String fileLocation,Element fileList) {
		// Only delegates to the parent's initialize with the new location and list; the filter set
		// in the constructor is kept.
		super.initialize(fileLocation, fileList);
	}
}
