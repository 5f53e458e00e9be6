/*
 * Looks up media durations by URI, caching each result in a static map that every instance shares.
 * On a miss it opens a MediaPlayer with the current context, reads the duration, stores it and
 * releases the player.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashMap;

public class DurationCache implements DurationSource {
    
    public static HashMap<String,Integer> durationCache = new HashMap<String,Integer>();
    
    public Context context;
    
    public DurationCache(Context context) {
        this.context = context;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int lookupDuration(String uri) {
        Integer duration = durationCache.get(uri);
        // A cached duration is returned without using context, so a repeated URI needs no player.
        if (duration != null) return duration;
        MediaPlayer player = MediaPlayer.create(context, Uri.parse(uri));
        // A failed create returns -1 and stores nothing, so the same URI is tried again on the
        // next lookup.
        if (player == null) return -1;
        duration = player.getDuration();
        // The value is stored before release, and the player is released only on the success path.
        durationCache.put(uri, duration);
        player.release();
        return duration;
    }

}
