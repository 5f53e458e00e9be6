/*
 * Each new handler overwrites the static instance, so getInstance returns the latest one, or null
 * before any.
 */
package app.portal2;

public abstract class HandlerSingleton implements MessageHandler{
    
    public static HandlerSingleton instance;
    
    public HandlerSingleton (){
        instance=this;
    }
    
    public static MessageHandler getInstance () {
        return instance;
    }

}
