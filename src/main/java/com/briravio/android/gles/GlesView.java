/*
 * Abstract frame layout for a GL map view: subclasses start and stop rendering, expose their
 * AGlesRenderer, switch the SVG layer by id and accept a location subscription canceler.
 */
package com.briravio.android.gles;

import android.content.Context;
import android.widget.FrameLayout;

import com.briravio.android.LocationHost.LocationListener2;

public abstract class GlesView extends FrameLayout implements LocationListener2{
	abstract public void startRendering();
	abstract public void stopRendering();
	public abstract AGlesRenderer getRenderer();
	@Override
	abstract public void setSubscriptionCanceler(LocationListenerRegistrar subscriptionCanceler);
	public abstract void setSvgLayer(String iHMId);
	protected GlesView(Context context){
		super(context);
	}
}
