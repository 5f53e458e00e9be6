/*
 * Builds map handles as UrlTask objects that share this factory's loader and its ThreadPool made
 * with 4; the path is the base path and map name concatenated, with no separator added.
 */
package com.briravio.android.gles;

import app.server.TaskExecutor;
import app.server.ThreadPool;
import app.http.ResourceLoader;

public class DefaultGlesFactory extends GlesFactory {

	public ResourceLoader cache;
	public String basePath;
	public TaskExecutor cache2 = new ThreadPool(4);
	
	public DefaultGlesFactory(ResourceLoader sharedResourceCache, String resourceBasePath) {
		cache = sharedResourceCache;
		basePath = resourceBasePath;
	}
	
	@Override
	public MapHandle createMap(String mapName, StringCallback cb) {
		
		return new UrlTask(cache,cache2,basePath + mapName, cb);
	}

}
