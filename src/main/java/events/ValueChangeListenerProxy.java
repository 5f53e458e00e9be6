/*
 * Pairs a listener with a property name. ValueChangeSupport unwraps it to register the inner
 * listener for that property only, and valueChanged forwards events to the inner listener.
 */
package events;

import java.util.EventListenerProxy;

public class ValueChangeListenerProxy
    extends EventListenerProxy
    implements ValueChangeListener
{
    public String propertyName;

    public String getPropertyName()
    {
        return propertyName;
    }

    @Override
    public void valueChanged(ValueChangeEvent event)
    {
        ((ValueChangeListener) getListener()).valueChanged(event);
    }

    protected ValueChangeListenerProxy()
    {
        super(null);
    }
}
