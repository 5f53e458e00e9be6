package app.server;

import app.container.ContextOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import app.http.HttpResponse;

/**
 * A response written to an output stream
 */

public class ResponseWriter implements HttpResponse {

    /**
     * Must be set before the output is opened. Later changes are not sent.
     */
    public String contentType;
    public List extraHeaders =null;
    public static final byte[] statusLine;
    public static final byte newline[];
    public static final byte pngHeader[];
    public static final byte svgHeader[];
    public static final byte htmlHeader[];
    public static final byte htmlUtf8Header[];

    static {
        // The status is always 200 OK. Header lines end with a bare newline. getBytes uses the
        // default charset, which is enough for these ASCII-only headers.
        statusLine = "HTTP/1.1 200 OK\n".getBytes();
        newline = "\n".getBytes();
        pngHeader = "Content-Type: image/png\n".getBytes();
        svgHeader = "Content-Type: image/svg+xml\n".getBytes();
        htmlHeader = "Content-Type: text/html\n".getBytes();
        htmlUtf8Header = "Content-Type: text/html; charset=utf-8\n".getBytes();
    }

    public OutputStream out;
    /**
     * Only one of openOutputStream or getWriter may be called, and only once per response.
     */
    public boolean opened = false;

    /**
     *
     * @param out the output stream the response is written to
     */
    public ResponseWriter(OutputStream out) {
        this.out = out;
    }

    @Override
    public ContextOutputStream openOutputStream() throws IOException {
        if (opened) {
            throw new IOException("The output has already been opened");
        }
        opened = true;
        out.write(statusLine);
        if (contentType!=null) {
            // Matching is exact and case-sensitive. Common types use precomputed bytes; any other
            // type, such as "text/html;charset=utf-8", is formatted per call with the same result.
            if ("image/png".equals(contentType)) {
                out.write(pngHeader);
            } else if ("image/svg+xml".equals(contentType)) {
                out.write(svgHeader);
            } else if ("text/html".equals(contentType)) {
                out.write(htmlHeader);
            } else if ("text/html; charset=utf-8".equals(contentType)) {
                out.write(htmlUtf8Header);
            } else {
                out.write(("Content-Type: " + contentType + "\n").getBytes());
            }
        }
        if(extraHeaders != null){
            for(int i = 0; i < extraHeaders.size();i++ ){
              // Each element is written as a whole header line through its toString, such as
              // "Cache-Control: no-cache".
              out.write((extraHeaders.get(i) + "\n").getBytes());
            }
        }
        // The blank line ends the header block, and the body follows.
        out.write(newline);
        return new OutputStreamAdapter(out);
    }

    /**
     * Sets the content type of the response being sent to the client. Must be called before getting
     * any writer.
     *
     * @param s the content type of the response (null sends no Content-Type header)
     */
    @Override
    public void setContentType(String s) {
        contentType = s;
    }

    /**
     * Returns a writer for the underlying stream.
     *
     * @return a writer based on the output stream
     * @throws IOException if the output has already been opened
     */
    @Override
    public PrintWriter getWriter() throws IOException {
        if (opened) {
            throw new IOException("The output has already been opened");
        }
        opened = true;
        out.write(statusLine);
        if (contentType!=null) {
            if ("image/png".equals(contentType)) {
                out.write(pngHeader);
            } else if ("image/svg+xml".equals(contentType)) {
                out.write(svgHeader);
            } else if ("text/html".equals(contentType)) {
                out.write(htmlHeader);
            } else if ("text/html; charset=utf-8".equals(contentType)) {
                out.write(htmlUtf8Header);
            } else {
                out.write(("Content-Type: " + contentType + "\n").getBytes());
            }
        }
        if(extraHeaders != null){
            for(int i = 0; i < extraHeaders.size();i++ ){
              out.write((extraHeaders.get(i) + "\n").getBytes());
            }
        }
        final PrintWriter res;

        // UTF-8 is used only when the type contains "UTF-8" or "utf-8". Otherwise the default
        // charset applies.
        if (contentType!=null && (contentType.indexOf("UTF-8")!=-1 || contentType.indexOf("utf-8")!=-1)) {
            res =  new PrintWriter(new OutputStreamWriter(out, "UTF8"));
        } else {
            res =  new PrintWriter(new OutputStreamWriter(out));
        }
        
        // println writes the platform line separator into the writer's buffer. It reaches out only
        // when the caller flushes or closes the writer.
        res.println();
        return res;

    }


    /**
     * Get the output stream
     *
     * @return the underlying stream
     */
    public OutputStream getOutputStream() {
        // Raw stream that bypasses the opened check and writes no headers.
        return out;
    }

}
