/*
 * A checked exception carrying an int code and an optional cause. The cause is kept in its own
 * field, and getCause and printStackTrace report that field.
 */
package app.error;

import java.io.PrintStream;

public class ServiceException extends Exception {

	public int code;
	public Throwable cause = null;

	public ServiceException(int code) {
		this.code = code;
	}

	public ServiceException(int code, Throwable e) {
		this.cause = e;
		this.code = code;
	}

	public Throwable getCause() {
		return this.cause;
	}

	public void printStackTrace() {
		printStackTrace(System.err);
	}

	public void printStackTrace(PrintStream s) {
		synchronized (s) {
			s.println(this);
			for (StackTraceElement el : getStackTrace()) {
				s.println("\tat " + el);
			}
			// The cause's trace prints through its own printStackTrace, so nested causes recurse.
			if(cause!=null){
				s.println("Caused by");
				cause.printStackTrace(s);
			}

		}
	}

}
