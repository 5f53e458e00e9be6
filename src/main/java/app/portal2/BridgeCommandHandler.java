/*
 * Passes portal traffic to the bridge: messages go to connectTo, and commands are chosen by
 * prefix, UMAP to postRequest, UAR to postUrlRequest and PLAY_SOUND to the shared sound player.
 */
package app.portal2;

import app.feedback.FeedbackPlayer;
import com.briravio.android.BriravioBridge;

public class BridgeCommandHandler extends HandlerSingleton{

    public BriravioBridge bridge;
    
    public BridgeCommandHandler (BriravioBridge bridge) {
        this.bridge=bridge;
    }

    public boolean handleMessage(String message) {
        bridge.connectTo(message,null,true);
        return true;
    }
    
    public boolean dispatchCommand(String command) {
        if (command.startsWith("UMAP")) {
            handleUmap(command);
        } else if (command.startsWith("UAR")) {
            handleAr(command);
        } else if (command.startsWith("PLAY_SOUND")) {
            // Drops the ten-character PLAY_SOUND prefix, so PLAY_SOUNDbeep plays beep.
            FeedbackPlayer.playShared(command.substring(10));
        }
        // Unknown commands also return true.
        return true;
    }

    public boolean handleAr (String command) {
        bridge.postUrlRequest(command);
        return true;
    }

    public boolean handleUmap (String command) {
        bridge.postRequest(command);
        return true;
    }
}
