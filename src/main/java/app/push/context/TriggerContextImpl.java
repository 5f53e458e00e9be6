package app.push.context;

/**
 * A display counter starting at 0.
 */
public class TriggerContextImpl extends AbstractContext implements TriggerContext {

    public int count;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void evict() {
        int old = count++;
        listeners.fireIntChange("counter", old, count);
    }
}
