package app.server;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Gives the factory that a pool makes its threads with.
 */
public class ThreadFactoryHolder {

    public ThreadFactory factory = Executors.defaultThreadFactory();

    public ThreadFactory getFactory() {
        return factory;
    }
}
