package app.http;

import app.container.ContextOutputStream;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The response a servlet writes: set its content type first, then open one output.
 */
public interface HttpResponse {

    void setContentType(String type);

    PrintWriter getWriter() throws IOException;

    ContextOutputStream openOutputStream() throws IOException;
}
