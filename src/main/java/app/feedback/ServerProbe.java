/*
 * Adapts the ServerLauncher lifecycle to a fixed local port: start creates the server, connect
 * starts it and cancel stops it. probe sends one line to the port and restarts the server when
 * that succeeds.
 */
package app.feedback;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;

import app.container.ContextListener;
import app.server.Server;
import app.server.ServerConfig;
import app.server.ServerLauncher;

public abstract class ServerProbe extends ServerLauncher {
    public int port;

    public ServerProbe(int port) {
        this.port = port;
    }

    @Override
    public boolean prepare() {
        return true;
    }

    public Server getSession() {
        return server;
    }

    /** Creates the server; connect() then starts it. */
    public boolean start(ServerConfig config, ContextListener[] listeners) {
        return setUpServer(config, listeners);
    }

    public boolean connect() {
        return initServer();
    }

    public void cancel() {
        stopServer();
    }


    /**
     * On an IOException the result of waitAfterError is returned and no restart happens.
     */
    public boolean probe() {
        try {
            Socket socket = new Socket("localhost", port);
            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            writer.println("OK");
            writer.close();
            socket.close();
            server.restart();
            return true;
        } catch (IOException exception) {
            return ServerLauncher.waitAfterError(exception);

        } finally {
            // Any stream held in errorLog, then outLog, goes to System.setOut and its field is
            // cleared, so each is applied only once.
            if (errorLog != null) {
                System.setOut(errorLog);
                errorLog = null;
            }
            if (outLog != null) {
                System.setOut(outLog);
                outLog = null;
            }
        }
    }
}
