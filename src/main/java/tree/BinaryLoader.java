/*
 * Base for components that build a Tree from a binary stream or file and register under a name
 * with the inherited registry. A constructor given makeDefault becomes the static default,
 * replacing any earlier default without unregistering it; clearInstance removes the current
 * default from the registry and clears it.
 */
package tree;

import java.io.FileNotFoundException;
import java.io.InputStream;

import app.registry.RegisteredComponent;

public abstract class BinaryLoader extends RegisteredComponent {
  public static BinaryLoader instance;

  public BinaryLoader(String name, boolean makeDefault) {
    super(name);

    if (makeDefault) {
      instance = this;
    }
  }

  public static void clearInstance() {
    if (instance != null) {
      registry.remove(instance.name);
    }

    instance = null;
  }

  public static void removeByName(String name) {
    registry.remove(name);
  }

  public static BinaryLoader getInstance() {
    return instance;
  }

  abstract public Tree load(InputStream binFile) throws ClassLoadException;
  abstract public Tree loadFile(String binFileName) throws ClassLoadException, FileNotFoundException;
}
