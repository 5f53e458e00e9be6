/*
 * Reports the application context an object belongs to, and its name.
 */
package app.container;

public interface Contextual 
{
	AppContext getContext();
	String getName();
}
