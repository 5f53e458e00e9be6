/*
 * Response side of a request: byte stream, character writer and logging.
 */
package app.container;

import java.io.IOException;
import java.io.PrintWriter;

public interface Response
{
	ContextOutputStream getOutputStream() throws IOException;

	void log(String msg);

	PrintWriter getWriter() throws IOException;
}
