/*
 * Base class that builds and then starts a Server in two steps. setUpServer runs prepare, creates
 * the server through the abstract createServer, and records it both in this instance and in the
 * static activeServer. initServer then starts that stored server, so it needs setUpServer to have
 * succeeded first. Each step logs its elapsed time when logging is on. On failure it logs and
 * prints the exception, sleeps 20 seconds in waitAfterError, and returns false.
 */
package app.server;

import logging.Logger;

import app.container.ContextListener;

import java.io.PrintStream;

/**
 * Abstract class for launch server
 */
abstract public class ServerLauncher {

    public static Server activeServer;

    public Server server = null;
    public PrintStream errorLog = null;
    public PrintStream outLog = null;

    /**
     * A pool of at most five worker threads with one core thread, created with each launcher.
     */
    public TaskExecutor threadPool = new ThreadPool( 5 );

    /**
     * Sleeps 20000 ms and always returns false, so callers can return its result directly as their
     * failure value.
     */
    public static boolean waitAfterError(Exception e) {
        if (e!=null) {
            e.printStackTrace(System.err);
        }
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e1) {
            e1.printStackTrace(System.err);
        }
        return false;        
    }

    public abstract Server createServer( Server.RequestInfo config, ContextListener ctxHandlers[] ) throws ServerException;
    public abstract boolean prepare();

    public boolean setUpServer(Server.RequestInfo config, ContextListener ctxHandlers[] ) {

        // The boolean returned by prepare is ignored, and setup continues either way.
        prepare();

        Logger logger = Logger.getInstance();
        // start stays 0 when logging is off, since the elapsed time is only logged when logging is
        // enabled.
        long start = logger!=null && logger.isEnabled()?System.currentTimeMillis():0;
        try {
            server = activeServer = createServer(config,ctxHandlers);
        } catch (ServerException e) {
            if (logger!=null && logger.isEnabled()) {
                logger.log("Unable to create the server",5);
                logger.logException(e);
            }
            return waitAfterError(e);
        }
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("Server setUp : " + (System.currentTimeMillis() - start) + " ms",
                1);
        }
        
        return true;
    }

    public void stopServer() {
        // Does nothing if setUpServer never created a server.
        if (server!=null) {
            server.stop();
        }
    }

    public boolean initServer() {
        Logger logger = Logger.getInstance();
        long start = logger!=null && logger.isEnabled()?System.currentTimeMillis():0;
        try {
            // start() declares no checked exception; this guard keeps the handler below valid
            if (false) {
                throw (ServerException) null;
            }
            server.start();
        } catch (ServerException e) {
            if (Logger.getInstance().isEnabled()) {
                Logger.getInstance().log("Unable to init server",5);
                Logger.getInstance().logException(e);
            }
            return waitAfterError(e);
        }
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("Server init : " + (System.currentTimeMillis() - start) + " ms",
                1);
        }
        return true;
    }

}
