/*
 * Extends the SDK sound bridge so that each start requested by page scripts is also tracked. The
 * event goes through the owning activity's trackEvent with type "A" and an origin read from the
 * portal context.
 */
package com.briravio.application.limousin;

import android.webkit.JavascriptInterface;

import app.poi.PoiKeys;

import com.briravio.android.APlayerSDK17;

import app.portal.ContextKeys;
import app.portal.PortalContext;

public class JsSoundPlayerImpl extends APlayerSDK17.JsSoundPlayerBridge {

    private final APlayerImpl owner;

    public JsSoundPlayerImpl(APlayerImpl instance, boolean sound){
        // JsSoundPlayerBridge is an inner class, so the enclosing activity must be given through
        // the qualified super call.
        instance.super(sound);

        owner = instance;
    }

    @Override
    @JavascriptInterface
    public void start() {
        super.start();

        PortalContext context = (PortalContext) APlayerImpl.getSecondarySession().getContext().getAttribute(ContextKeys.KEY_DEFAULT);
        String sourceAlgoKey = (String) context.getAttribute(PoiKeys.sourceKey);
        String origin;
        // Falls back to "G" when no source key is set in the portal context.
        if (sourceAlgoKey == null) {
            origin = "G";
        } else {
            origin = sourceAlgoKey;
        }

        owner.trackEvent(currentSound, "A", origin, currentSound);
    }
}
