/*
 * Abstract registered component that can act as a process-wide singleton. Constructing it with
 * direct set to true stores it in instance, replacing any earlier one. release() removes that
 * instance's name from the shared registry and clears instance, and remove(name) drops any
 * registry entry. Subclasses supply the filtering of Elements and their loading from streams and
 * files.
 */
package app.layout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.registry.RegisteredComponent;

public abstract class FontRegistry extends RegisteredComponent {

    public static FontRegistry instance = null;

    public FontRegistry(String name, boolean direct) {
        super(name);
        if(direct){
            instance = this;
        }
    }

    public static void release() {
        if(instance!=null) {
            RegisteredComponent.registry.remove(instance.name);
        }
        instance = null;
    }

    public static void remove(String name) {
        RegisteredComponent.registry.remove(name);
    }

    public static FontRegistry getInstance(){
        return instance;
    }

    public abstract Element filter(Element element, IntMatcher id, int parentId);

    public abstract Element loadStream(InputStream stream, int i) throws ClassLoadException, IOException;

    public abstract Element loadFile(String path) throws ClassLoadException, FileNotFoundException;
}
