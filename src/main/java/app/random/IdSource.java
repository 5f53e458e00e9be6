/*
 * Abstract source of int ids; both getInstance and Default forward to the platform source, which
 * is created once when the class loads.
 */
package app.random;

import platform.ImageSource;

public abstract class IdSource {

	public static final Default defaultSource = new Default();

	/**
	 * Built during class initialisation, so if the factory throws, IdSource fails to load.
	 */
	public static final IdSource platformSource = ImageSource.Factory.createIdSource();

	public static final IdSource getInstance() {
		return platformSource;
	}

	public abstract int nextId();

	// Delegates every call to the platform-provided source.
	@SuppressWarnings("serial")
	public static final class Default extends IdSource implements java.io.Serializable {
		
		@Override
		public int nextId() {
			return IdSource.getInstance().nextId();
		}
	}

}
