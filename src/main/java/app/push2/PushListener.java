/*
 * Declares callbacks for a layer id being added or removed, and a start notification.
 */
package app.push2;

public interface PushListener {

  public void onLayerAdded(String id);

  public void onLayerRemoved(String id);

  public void onStart2();

}
