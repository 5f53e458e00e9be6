/*
 * Declares a named, indexed handler that is set from a TagIcon and tests names.
 */
package app.panorama;

import app.overlay.TagIcon;

public interface VisitHandler {
    public void setHandler(TagIcon icon);
    public String getName();
    public int getIndex();
    public boolean contains(String name);
}
