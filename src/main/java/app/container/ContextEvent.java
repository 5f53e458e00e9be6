/*
 * Event whose source is an application context, returned typed by getContext.
 */
package app.container;

import java.util.EventObject;

public class ContextEvent extends EventObject 
{	
	public ContextEvent(AppContext source)
	{
		super(source);
	}
	
	public AppContext getContext()
	{
		return (AppContext) getSource();	
	}
}
