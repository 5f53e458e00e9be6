/*
 * Carries an integer error code and an optional cause; printing shows this trace, then a Caused by
 * line and the cause's trace.
 */
package app.broker;

import java.io.PrintStream;

public class BrokerException extends Exception {
    public Throwable cause=null;

    public int code=0;

    public BrokerException (int code) {
        this.code=code;
    }

    public BrokerException (int code,Throwable t) {
        cause=t;
        this.code=code;
    }

    public void printStackTrace () {
        printStackTrace(System.err);
    }

    public void printStackTrace (PrintStream ps) {
        // Holding the stream's lock keeps both traces together when other threads print to it.
        synchronized (ps) {
            super.printStackTrace(ps);
            if (cause!=null) {
                ps.println("Caused by");
                cause.printStackTrace(ps);
            }
        }
    }
}
