package resource;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Gives access to the input stream of a file identified by a path.
 */
public interface StreamOpener
{
	/**
	 * @param path identifier of the file
	 * @return an opened input stream
	 * @throws FileNotFoundException if the file cannot be opened
	 */
	InputStream openStream(String path) throws FileNotFoundException;
}
