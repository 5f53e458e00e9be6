/*
 * Servlet that streams a single file to an HTTP response in 4096-byte chunks. forFile wraps the
 * file in a DownloadFactory holder, whose getInstance creates a new FileDownload on each call and
 * whose release closes it. writeTo opens the file lazily and calls prepareOutput before opening
 * the output stream. It then copies until the end of the stream and closes both streams in a
 * finally block, even on failure.
 */
package app.server;

import logging.Logger;

import util.IoUtils;

import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.Servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownload extends Servlet {

	public static ServletRegistry.ServletHolder forFile(File file) {
        return new DownloadFactory( file );
    }

    public static final class DownloadFactory extends ServletRegistry.ServletHolder {

        public final File file;

        public DownloadFactory(File file) {
            this.file = file;
        }

        @Override
        public Servlet getInstance() {
            return new FileDownload( file );
        }

        @Override
        public void release(Servlet servlet) {
            servlet.close();
        }
    }

    public InputStream input;
    public File file;
    public String path;

    public FileDownload(File file) {
        this.file = file;
        // The path is kept separately so the log messages still work after file has been set to
        // null.
        this.path = file.getPath();
    }

    @Override
    public String getName() {
        return "download";
    }

    @Override
    public void close() {
        this.file = null;
        IoUtils.closeQuietly( input );
        input = null;
    }

    @Override
    public void writeTo(HttpRequest rq, HttpResponse ws) throws IOException {
        OutputStream sb = null;
        try {
            if (Logger.getInstance().isEnabled()) {
                Logger.getInstance().log("downloading file " + path, 1);
            }

            if (input==null) {
                input = new FileInputStream(file);
            }

            // Runs before the output stream is opened, which is the point where a ResponseWriter
            // writes its headers.
            prepareOutput(ws);

            sb = ws.openOutputStream();
            int ln;
            byte buf[] = new byte[4096];

            while ((ln = input.read(buf)) != -1) {
                sb.write(buf,0,ln);
            }
            file = null;

            if (Logger.getInstance().isEnabled()) {
                Logger.getInstance().log("download of file " + path + " completed", 1);
            }
        } finally {
            IoUtils.closeQuietly( input );
            IoUtils.closeQuietly( sb );
        }
    }

    /**
     * Empty by default. An override can adjust the response here, for example its content type,
     * because this runs before headers are written.
     */
    public void prepareOutput(HttpResponse ws) {}
}
