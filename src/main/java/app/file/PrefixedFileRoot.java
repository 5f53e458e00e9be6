/*
 * File root that resolves resources to paths under a shortened root prefix, with no filesystem
 * access. Its URIs are that path with currentDir put before it. Streams and absolute paths still
 * use the full root directory.
 */
package app.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class PrefixedFileRoot extends FileRoot
{

	public int prefixLength;
	/**
	 * Prefix of the URIs that resolve gives.
	 */
	public String currentDir = ".";
	public String rootPrefix;

	public PrefixedFileRoot(String path, boolean cache, int prefixLength)
	{
		super(path.endsWith("/") || path.endsWith("\\") ? path.substring(0, path.length() - 1) : path, cache);
		// Stored one past the given length so the separator after the stripped part is dropped;
		// e.g. "/sdcard/app/" with 7 gives rootPath "/sdcard/app", prefixLength 8 and rootPrefix
		// "/app".
		this.prefixLength = prefixLength + 1;
		rootPrefix = "/" + rootPath.substring(this.prefixLength);
	}

	@Override
	public String resolve(String resource, boolean isUri)
	{

		// resolvedCache is null when cache=false; entries are then built on every call.
		PrefixedCacheEntry entry = resolvedCache != null ? (PrefixedCacheEntry) resolvedCache.get(resource) : null;
		if (entry == null)
		{
			entry = new PrefixedCacheEntry();
			String path = (entry.path = buildPath(resource));
			// The URI is fixed when the entry is cached, so changing currentDir later leaves names
			// already resolved unchanged; e.g. "img\\a.png" gives "/app/img/a.png" and
			// "./app/img/a.png".
			entry.uri = path != null ? currentDir + entry.path : null;
			if (resolvedCache != null)
			{
				resolvedCache.put(resource, entry);
			}
		}
		return isUri ? entry.uri : entry.path;
	}


	@Override
	public InputStream openStream(String v) throws FileNotFoundException
	{
		File file = null;
		String pathFragment = (v.startsWith("/") || v.startsWith("\\")) ? v : File.separator + v;
		file = new File(rootPath + pathFragment);
		return new FileInputStream(file);
	}


	@Override
	public String toAbsolutePath(String path)
	{
		String pathFragment = (path.startsWith("/") || path.startsWith("\\")) ? path : File.separator + path;
		File file = new File(rootPath + pathFragment);
		return file.getAbsolutePath().replace('\\', '/');
	}

	public final String buildPath(String path)
	{
		String pathFragment = (path.startsWith("/") || path.startsWith("\\")) ? path : File.separator + path;
		return normalizeSeparators(rootPrefix + pathFragment);
	}

	public String normalizeSeparators(String path)
	{
		return path.replace('\\', '/');
	}
	
	public static class PrefixedCacheEntry
	{

		public String uri;
		public String path;
	}
}
