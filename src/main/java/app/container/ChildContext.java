package app.container;

import java.io.Serializable;

/**
 * A class that is attached to a parent.
 * <p>Its context and name are those of the parent.
 */
public abstract class ChildContext implements Contextual, Serializable
{
	/**
	 * The parent is transient, so it is null after deserialization until setParent is called
	 * again.
	 */
	public transient Contextual parent;
	
	public ChildContext() 
	{
		super();
	}
	
	public void setParent(Contextual parent)
	{
		this.parent = parent;
		// Called after the field is set, so overrides can use getParent.
		onParentSet();
	}
	
	public void onParentSet()
	{
	}
	
	public Contextual getParent()
	{
		return parent;
	}
	
	@Override
	public AppContext getContext()
	{
		// Throws if no parent has been set.
		return getParent().getContext();
	}
	
	public void destroy()
	{
	}
	
	@Override
	public String getName()
	{
		return parent.getName();
	}
}
