/*
 * Carries the name, old value and new value of one change, with the source kept by EventObject.
 */
package events;

import java.util.EventObject;

public class ValueChangeEvent
    extends EventObject
{
    public String name;
    public Object oldValue;
    public Object newValue;

    /**
     * Argument order puts newValue before oldValue, matching how
     * ValueChangeSupport.fireObjectChange passes them.
     */
    public ValueChangeEvent(Object source, String property, Object newValue, Object oldValue)
    {
        super(source);
        this.name = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }

    public String getName()
    {
        return name;
    }
}
