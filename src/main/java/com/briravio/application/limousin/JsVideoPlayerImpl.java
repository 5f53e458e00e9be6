/*
 * Extends the SDK video bridge so that each playVideo call from page scripts is also tracked. The
 * event goes through the owning activity's trackEvent with type "V" and an origin taken from the
 * portal context.
 */
package com.briravio.application.limousin;

import android.webkit.JavascriptInterface;

import app.poi.PoiKeys;

import com.briravio.android.APlayerSDK17;

import app.portal.ContextKeys;
import app.portal.PortalContext;

public class JsVideoPlayerImpl extends APlayerSDK17.JsVideoPlayerBridge {

    private final APlayerImpl owner;

    public JsVideoPlayerImpl(APlayerImpl instance){
        // JsVideoPlayerBridge is an inner class, so the enclosing activity is bound through the
        // qualified super call.
        instance.super();

        owner = instance;
    }

    @Override
    @JavascriptInterface
    public void playVideo(String mediaUrl) {
        super.playVideo(mediaUrl);

        PortalContext context = (PortalContext) APlayerImpl.getPrimarySession().getContext().getAttribute(ContextKeys.KEY_DEFAULT);
        String sourceAlgoKey = (String) context.getAttribute(PoiKeys.sourceKey);
        String origin;
        // Falls back to "G" when the portal context has no source key.
        if (sourceAlgoKey == null){
            origin = "G";
        } else {
            origin = sourceAlgoKey;
        }

        owner.trackEvent(mediaUrl, "V", origin, mediaUrl);
    }
}
