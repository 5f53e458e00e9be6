/*
 * Keeps a directory path and creates that directory, with missing parents, when constructed.
 */
package app.storage;

import app.broker.DirectoryHandle;

import java.io.File;

public class Directory implements DirectoryHandle {
	public String path;

	public Directory(String path) {
		this.path = path;
		File folder = new File(this.path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

}
