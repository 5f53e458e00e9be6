package app.push.context;

import events.ValueChangeListener;

/**
 * The condition names verified so far. Registered listeners hear "verifiedConditions".
 */
public interface ConditionContext {

    String[] getConditions();

    void register(ValueChangeListener listener);

    void unregister(ValueChangeListener listener);
}
