/*
 * Update task that adds route files to the base file set. It adds every .CRC file already in the
 * local routes directory, then every route queued by addRoute, each paired with a remote copy
 * under conf/routes2beDL. Routes must be queued before createFileSet runs.
 */
package routes;

import app.update.UpdateTask;
import app.index.FileEntry;
import task.Task;

import java.io.File;
import java.util.ArrayList;

public class RouteDownloader extends UpdateTask
{
	/**
	 * Matches names ending in .CRC in any letter case, such as "a.crc"; the file argument only
	 * fits FilenameFilter.
	 */
	public static boolean isCrcFile(File file, String name)
	{
		return name.toUpperCase().endsWith(".CRC");
	}

	public ArrayList<FileEntry> pendingRoutes = null;
	public final String routesDir;

	public RouteDownloader(String targetPath, String filesPath, String targetUrl, String baseUrl, Task task)
	{
		super(targetPath, filesPath, targetUrl, baseUrl, task);
		// Ends with a separator so file names can be appended directly.
		routesDir = this.targetPath + File.separator + "conf" + File.separator + "routesDLed" + File.separator;
	}
	
	
	public void addRoute(String url, String crc)
	{
		// Example: url "r1", crc "ab12" gives "r1-ab12.CRC", stored at routesDir plus that name.
		String filename = url + "-" + crc + ".CRC";
		FileEntry entry = new FileEntry(filename,
				routesDir + filename, baseUrl + File.separator
						+ "conf" + File.separator + "routes2beDL"
						+ File.separator + filename);

		if (pendingRoutes == null)
		{
			pendingRoutes = new ArrayList<FileEntry>();
		}
		
		pendingRoutes.add(entry);
	}
	
	
	//
	// Update Task implementation
	//
	
	/**
	 * @see UpdateTask#createFileSet()
	 */
	@Override
	public FileSet createFileSet()
	{
		FileSet list = super.createFileSet();
		File file = new File(routesDir);
		String[] crcs;
		
		// list returns null when the directory cannot be read, so that case adds nothing.
		if (file.exists() && (crcs = file.list(RouteDownloader::isCrcFile)) != null)
		{
			for (String filename: crcs)
			{
				FileEntry entry = new FileEntry(filename,
						routesDir + filename, baseUrl + File.separator + "conf"
								+ File.separator + "routes2beDL"
								+ File.separator + filename);

				list.addEntry(entry);
			}
		}
		
		if ((pendingRoutes != null) && (pendingRoutes.size() != 0))
		{
			for(FileEntry entry: pendingRoutes)
			{
				list.addEntry(entry);
			}
		}
		
		return list;
	}
	
	/**
	 * @see UpdateTask#onStart()
	 */
	@Override
	public void onStart()
	{
	}

	/**
	 * @see UpdateTask#onFinish()
	 */
	@Override
	public void onFinish()
	{
	}
}
