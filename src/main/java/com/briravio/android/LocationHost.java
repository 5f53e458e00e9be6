/*
 * Declares what a host provides to location code: a location source, geo transformers, listener
 * registration, stop callbacks and a stop operation. Updates reach a LocationListener2 as floats
 * plus an int accuracy status.
 */
package com.briravio.android;

import com.briravio.portal.geotransform.IGeoTransformer;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

import app.feedback.Subscription;
import app.location2.LocationSource;
import geo.shape.Box;

public interface LocationHost {

	public interface LocationListener2 {

		/**
		 * Call this once to configure the callback with a relevant subscription canceler
		 * @param subscriptionRemover
		 */
    	public void setSubscriptionCanceler(final LocationListener2.LocationListenerRegistrar subscriptionRemover);

    	public void updateLocation(final float latitude, final float longitude, final float accuracy, final float bearing, final float speed, final int accuracyStatus);


		/**
		 * Passed to setSubscriptionCanceler; attachTo takes the listener to register.
		 */
		interface LocationListenerRegistrar {

			void attachTo(LocationListener2 listener);
		}
	}

	/**
	 * Plain holder with public mutable fields, letting getGeoTransformers return both transformers
	 * in one object.
	 */
	public class GeoTransformers {
	    public IGPSPositionGeoTransformer gpsTransformer;
		public IGeoTransformer geoTransformer;
	}

	/**
	 * Has a single method, run2, and is the callback type that addStopListener accepts.
	 */
	public interface Task {

		public void run2();

	}

	LocationSource getLocationProvider();

	IGeoTransformer getGeoTransformer();

    GeoTransformers getGeoTransformers();

	IGPSPositionGeoTransformer getGpsTransformer();

	void setLocationListener(LocationListener2 locationListener);

	void setListener(CallbackHolder.HostCallbacks listener);

	void setListenerAndSubscription(CallbackHolder.HostCallbacks listener, Subscription subscription);

	void addStopListener(Task callback);

	void setLocationUpdateListener(Box updateListener);

	/**
	 * Stop operations.
	 */
	void stop();

}
