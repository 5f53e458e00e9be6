/*
 * Callback interface that ValueChangeSupport invokes with each change event.
 */
package events;

import java.util.EventListener;

public interface ValueChangeListener
    extends EventListener
{
    void valueChanged(ValueChangeEvent event);
}
