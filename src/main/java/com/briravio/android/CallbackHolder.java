/*
 * Keeps a host callback listener behind a weak reference, together with the current subscription,
 * so holding it does not keep the listener alive.
 */
package com.briravio.android;

import app.feedback.ServerProbe;
import app.feedback.Subscription;

import java.lang.ref.WeakReference;

public abstract class CallbackHolder {

	public interface HostCallbacks {

		String resolveUrl(String url, String purpose, boolean origin);
		
		void handleUrl(String url);

		void showMessage(String msg);

		ServerProbe createServerProbe();

		void reset2();
		
	}

	public WeakReference<HostCallbacks> listenerRef = null;
	public Subscription subscription = null;

	
	public void setListener(final HostCallbacks listener) {

		if (listener != null) {
			listenerRef = new WeakReference<HostCallbacks>(listener);
		} else {
			listenerRef = null;
		}
	}

	public Subscription getSubscription() {
		return subscription;
	}

	/**
	 * Unlike setListener, a null listener here still yields a non-null reference whose get()
	 * returns null.
	 */
	public void setListenerAndSubscription(final HostCallbacks listener, final Subscription subscription) {
		listenerRef = new WeakReference<HostCallbacks>(listener);
		this.subscription = subscription;
	}
}
