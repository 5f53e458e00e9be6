/*
 * Gives components names and records each one in a static map shared by every subclass. It also
 * creates instances from a class name through reflection, wrapping loading failures in a checked
 * exception whose stack trace includes its cause's trace.
 */
package app.registry;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import app.info.AppInfo;

public abstract class RegisteredComponent {

	public String name;

	/**
	 * Keyed by name, so a later component with the same name replaces the earlier entry; nothing
	 * in this class removes entries.
	 */
	public static Map registry = new HashMap();

	public RegisteredComponent (String name) {
		if (name == null) {
			// A null name is replaced by a generated id, so the component can still be registered.
			name = AppInfo.nextId();
		}
		this.name = name;
		registry.put(name, this);
	}

	public String getName () {
		return this.name;
	}

	public static RegisteredComponent createInstance (String className)
	throws ClassLoadException {
		RegisteredComponent	instance = null;
		try {
			Class	c = Class.forName(className);
			// newInstance calls the no-argument constructor, so the named class needs one; a
			// failed cast throws ClassCastException, which is not wrapped.
			instance = (RegisteredComponent) c.newInstance();
		} catch (ClassNotFoundException e) {
			throw new ClassLoadException(e);
		} catch (InstantiationException e) {
			throw new ClassLoadException(e);
		} catch (IllegalAccessException e) {
			throw new ClassLoadException(e);
		}
		return instance;
	}

	// Exception classes -----------------------------------------------------------

	public static class WrappedException extends Exception {
		public Throwable cause;

		public WrappedException (Throwable cause) {
			this.cause = cause;
		}
		@Override
		public void printStackTrace () {
			this.printStackTrace(System.err);
		}
		@Override
		public void printStackTrace (PrintStream out) {
			// Print the stack trace
			synchronized (out) {
				super.printStackTrace(out);
				// Print the cause stack trace
				if (this.cause != null) {
					out.println("Caused by");
					this.cause.printStackTrace(out);
				}
			}
		}
	}

	public static class ClassLoadException extends WrappedException {
		public ClassLoadException (Throwable cause) {
			super(cause);
		}
	}
}
