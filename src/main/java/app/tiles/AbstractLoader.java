package app.tiles;

import java.io.FileNotFoundException;

import app.registry.RegisteredComponent;

/**
 * Registered loader of the tile configuration. The static default is set only when makeDefault is
 * true, and the last such loader built wins.
 */
public abstract class AbstractLoader extends RegisteredComponent {
	public static AbstractLoader instance;

	public AbstractLoader(String name, boolean makeDefault) {
		super(name);

		if (makeDefault) {
			instance = this;
		}
	}

	public static AbstractLoader getInstance() {
		return instance;
	}

	/**
	 * Reads the configuration file fname; relative layer directories are taken from repository.
	 */
	abstract public TileConfig loadConfig(String repository, String fname)
	throws ClassLoadException, FileNotFoundException;

	public String getDescription() {
		return getClass().getName() + " " + name;
	}

	public void warn(String message) {
		System.err.println("warning: " + message);
	}

	/**
	 * A loader that can't work is withdrawn: it stops being the default and leaves the registry.
	 */
	public void fatalError() {
		if (instance == this) {
			instance = null;
		}
		registry.remove(name);
	}
}
