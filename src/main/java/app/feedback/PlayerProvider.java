/*
 * Exposes a single getter that returns a player object.
 */
package app.feedback;

import com.briravio.android.APlayerSDK26;

public interface PlayerProvider {
    APlayerSDK26 getPlayer();
}
