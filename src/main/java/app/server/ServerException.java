/*
 * Checked server exception that keeps its own cause field and prints that cause after its own
 * stack trace, under a "Caused by" line.
 */
package app.server;

import java.io.PrintStream;

public class ServerException extends Exception {
    public Throwable cause;

    public ServerException() {
        cause = null;
    }

    public ServerException(String msg) {
        super(msg);
        cause = null;
    }

    public ServerException(Throwable cause) {
        // This constructor sets no message, so getMessage returns null.
        this.cause = cause;
    }

    @Override
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream s) {
        // Locking the stream keeps both traces together when several threads print to the same
        // stream.
        synchronized(s) {
            super.printStackTrace(s);

            if (cause!=null) {
                s.println("Caused by");
                cause.printStackTrace(s);
            }
        }
    }
}
