package app.file;

import resource.PathResolver;
import resource.StreamOpener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileRoot implements PathResolver, StreamOpener
{

	public static String FILE_SCHEME = "file://";
	public String rootPath;
	public Map resolvedCache = null;
	public Map encodedCache = null;
	public String rootName;
	

	/**
	 * The other constructors chain to this one, passing a null name and, in the two-argument form,
	 * encode=false.
	 */
	public FileRoot(String path, String name, boolean cache, boolean encode)
	{
		rootPath = path;
		rootName = name;
		File file = new File(rootPath);
		if(!file.exists()){
			file.mkdirs();
		}
		if (cache)
		{
			resolvedCache = new HashMap();
		}
		if (encode)
		{
			encodedCache = new HashMap();
		}
	}
	
	public FileRoot(String path, boolean cache)
	{
		this(path, cache,false);
	}

	public FileRoot(String path, boolean cache, boolean encode)
	{
		this(path,null, cache, encode);
	}

	@Override
	public String resolve(String resource, boolean isUri)
	{
		if (resolvedCache == null)
		{
			return buildUri(resource, isUri, false);
		}
		else
		{
			FileRootCacheEntry entry = (FileRootCacheEntry) resolvedCache.get( resource);
			if (entry == null)
			{
				entry = new FileRootCacheEntry();
				// The entry is built with isUri=false so that both the bare path and the
				// scheme-prefixed URI are stored. A failed canonicalisation caches null for both.
				String path = (entry.path = buildUri(resource, false, false));
				entry.uri = path != null ? FILE_SCHEME + entry.path : null;
				resolvedCache.put(resource, entry);
			}
			return isUri ? entry.uri : entry.path;
		}
	}

	@Override
	public InputStream openStream(String v) throws FileNotFoundException
	{
		File file = null;
		// A leading slash or backslash is kept, otherwise a separator is inserted; e.g. root
		// "/data/app" and "img/a.png" open "/data/app/img/a.png".
		String pathFragment = (v.startsWith("/") || v.startsWith("\\")) ? v : File.separator + v;
		file = new File(rootPath + pathFragment);
		return new FileInputStream(file);
	}

	public String buildUri(String path, boolean isUri, boolean encode)
	{
		String pathFragment = (path.startsWith("/") || path.startsWith("\\")) ? path : File.separator + path;
		File file = new File(rootPath + pathFragment);
		try
		{
			// getCanonicalPath resolves ".." segments and can throw IOException, which turns into
			// a null result.
			return (isUri ? FILE_SCHEME : "") + (encode ? HtmlEntities.encodeEntities(file.getCanonicalPath().replace('\\', '/')) : file.getCanonicalPath().replace('\\', '/'));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public String toAbsolutePath(String path)
	{
		String pathFragment = (path.startsWith("/") || path.startsWith("\\")) ? path : File.separator + path;
		File file = new File(rootPath + pathFragment);
		return file.getAbsolutePath().replace('\\', '/');
	}

	public static class FileRootCacheEntry
	{

		public String uri;
		public String path;
	}
}
