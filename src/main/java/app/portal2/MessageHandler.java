/*
 * Takes messages and commands; ReadyNotifier re-queues its READY command when dispatchCommand
 * returns false.
 */
package app.portal2;

public interface MessageHandler {
    public boolean handleMessage(String message);
    
    public boolean dispatchCommand(String message);
}
