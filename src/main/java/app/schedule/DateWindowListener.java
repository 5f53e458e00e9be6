/*
 * Declares callbacks for a ValueChangeListener being added or removed.
 */
package app.schedule;

import events.ValueChangeListener;

public interface DateWindowListener {

  void onAdded(ValueChangeListener vcl);

  void onRemoved(ValueChangeListener vcl);
}
