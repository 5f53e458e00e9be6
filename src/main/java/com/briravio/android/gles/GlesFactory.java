/*
 * Abstract map factory whose constructor publishes itself as the static instance, so getInstance
 * returns the most recently constructed subclass, or null before any.
 */
package com.briravio.android.gles;

public abstract class GlesFactory{ 
       
	public interface MapHandle{
		  
	}
	
	public abstract MapHandle createMap(String mapName,StringCallback cb);  
	
	public GlesFactory(){
    	instance = this;
    }
    
    public static GlesFactory getInstance(){
    	return instance;
    }
    
    
    public static GlesFactory instance;
}
