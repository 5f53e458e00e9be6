/*
 * Supplies the duration of the media at a URI.
 */
package app.media;

public interface DurationSource {
    
    public int lookupDuration(String uri);

}
