/*
 * Extends the request info fields with a worker thread count.
 */
package app.server;

public class ServerConfig extends Server.RequestInfo {
    public int workerCount;
}
