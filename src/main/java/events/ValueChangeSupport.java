/*
 * Keeps listeners for one source object and delivers change events to them. General listeners live
 * in a lazily created list. Listeners for a single property live in a child ValueChangeSupport per
 * property name, which is created on first registration and shares the same source. fireIntChange,
 * fireBooleanChange and fireObjectChange box the values, drop equal ones and build an event;
 * fireChange delivers it to the general listeners and then to the child for the event's name.
 * Registration and removal are synchronized, while firing takes no lock.
 */
package events;

import java.io.Serializable;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

public class ValueChangeSupport
    implements Serializable
{
    /**
     * Transient, so it is null after deserialization until the next addListener recreates it.
     */
    public transient ListenerList listeners;
    /**
     * Maps a property name to its child ValueChangeSupport; null until the first property listener
     * is added.
     */
    public Map children;
    public int level = 2;
    public Object source;

    public ValueChangeSupport(Object source)
    {
        // A null source is rejected at once, since every event and every child support reuses it.
        if (source == null)
        {
            throw new NullPointerException();
        }
        else
        {
            this.source = source;
        }
    }

    public synchronized void addListener(ValueChangeListener listener)
    {
        if (listener == null)
        {
            return;
        }

        // dispatch registrations for property name
        if (listener instanceof ValueChangeListenerProxy)
        {
            ValueChangeListenerProxy proxy =
                (ValueChangeListenerProxy) listener;
            // The proxy itself is not stored; only its inner listener goes to the child for its
            // property name.
            addPropertyListener(proxy.getPropertyName(),
                (ValueChangeListener) proxy.getListener());
        }
        else
        {
            if (listeners == null)
            {
                listeners = new ListenerList(ValueChangeListener.class);
            }
            listeners.add(listener);
        }
    }

    public synchronized void addPropertyListener(String property,
        ValueChangeListener listener)
    {
        if (listener != null && property != null)
        {
            if (children == null)
            {
                children = new HashMap();
            }
            ValueChangeSupport child = (ValueChangeSupport) children.get(property);
            if (child == null)
            {
                // The child shares this source, so the events it fires still name the original
                // object.
                child = new ValueChangeSupport(source);
                children.put(property, child);
            }
            child.addListener(listener);
        }
    }

    public void fireChange(ValueChangeEvent event)
    {
        Object newv = event.getNewValue();
        Object oldv = event.getOldValue();
        String name = event.getName();

        // Equal non-null values fire nothing; if either value is null the event is delivered,
        // including when both are null.
        if ((newv == null || oldv == null || !newv.equals(oldv)))
        {
            // if there is a listener list then fire the event
            if (listeners != null)
            {
                EventListener[] list = listeners.getListeners();

                for (int i = 0; i < list.length; i++)
                {
                    ((ValueChangeListener) list[i]).valueChanged(event);
                }
            }
            // if there is a child hierarchy then notify the childen registered
            // for a given property.
            if (children != null && name != null)
            {
                ValueChangeSupport child =
                    (ValueChangeSupport) children.get(name);

                if (child != null)
                {
                    // The child fires its own listeners, so a listener registered both generally
                    // and for this property receives the event twice.
                    child.fireChange(event);
                }
            }
        }
    }

    public void fireIntChange(String property, int oldValue, int newValue)
    {
        if (oldValue == newValue)
        {
            return;
        }

        // fireIntChange("size", 3, 3) returns above; a change from 3 to 4 boxes both values and
        // fires.
        fireObjectChange(property, new Integer(oldValue), new Integer(newValue));
    }

    public void fireObjectChange(String property, Object oldValue, Object newValue)
    {
        if ((oldValue == null || newValue == null ||
            !oldValue.equals(newValue)))
        {
            ValueChangeEvent event =
                new ValueChangeEvent(source, property, newValue, oldValue);
            fireChange(event);
        }
    }

    public void fireBooleanChange(String property, boolean oldValue, boolean newValue)
    {
        if (oldValue == newValue)
        {
            return;
        }

        // Autoboxing turns the values into Boolean objects, which fireObjectChange compares once
        // more.
        fireObjectChange(property, oldValue, newValue);
    }

    public synchronized void removeListener(ValueChangeListener listener)
    {
        if (listener == null)
        {
            return;
        }
        if (listener instanceof ValueChangeListenerProxy)
        {
            ValueChangeListenerProxy proxy =
                (ValueChangeListenerProxy) listener;
            removePropertyListener(proxy.getPropertyName(),
                (ValueChangeListener) proxy.getListener());
        }
        else
        {
            if (listeners == null)
            {
                return;
            }
            listeners.remove(listener);
        }
    }

    public synchronized void removePropertyListener(String property,
        ValueChangeListener listener)
    {
        if (listener != null && property != null)
        {
            if (children == null)
            {
                return;
            }
            ValueChangeSupport child =
                (ValueChangeSupport) children.get(property);

            if (child == null)
            {
                return;
            }
            // An emptied child stays in the children map.
            child.removeListener(listener);
        }
    }
}
