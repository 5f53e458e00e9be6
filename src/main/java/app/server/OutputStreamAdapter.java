package app.server;

import java.io.IOException;
import java.io.OutputStream;

import app.container.ContextOutputStream;

/**
 * A response output over a plain stream.
 */
public class OutputStreamAdapter extends ContextOutputStream {

    public OutputStream out;

    public OutputStreamAdapter(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
