/*
 * Gives values by key and labels by name, each set enumerable.
 */
package app.container;

import java.util.Enumeration;

/**
 * Name/Variable map. 
 */
public interface ValueMap
{
	Object getValue(String key);
	
	Enumeration getKeys();
	
	String getLabel(String name);
	
	Enumeration getNames();
}
