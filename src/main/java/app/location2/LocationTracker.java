/*
 * Tracks the user's position from Android's GPS and network providers and keeps the fixes in
 * PositionBuffer tracks. It registers itself as the listener on both providers. It converts each
 * Location into a GPSPosition, run through the geotransformer when one is set, and appends it to
 * the GPS buffer; network fixes are dropped while a GPS fix is recent. update replaces both
 * buffers with one seeded position, and getChannel then chooses which buffer to expose. Freshness
 * is measured with SystemClock.elapsedRealtime against lastFixTime and lastGpsTime.
 */
package app.location2;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;

import com.briravio.portal.userlocator.gps.GPSPosition;
import com.briravio.portal.userlocator.gps.IGPSPositionGeoTransformer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import location.Track;

public class LocationTracker implements LocationSource, LocationListener {

	public IGPSPositionGeoTransformer transformer;

	public PositionBuffer gpsBuffer;

	public PositionBuffer networkBuffer;

	public boolean gpsEnabled = false;

	public LocationManager locationManager;

	public SimpleDateFormat dateFormat;

	/** Last 'strong' fix time */
	public long lastFixTime;

	/** last time when GPS fix has been received */
	public long lastGpsTime;

	/**
	 * The last status (see {@link LocationProvider}).
	 * Integer.MAX_VALUE if never set
	 */
	public int lastStatus = Integer.MAX_VALUE;

	/**
	 * If the last GPS fix is older than this time, switch to network
	 */
	public int gpsTimeout = 15000;

	/**
	 * A last fix older than this many milliseconds makes isFresh return false.
	 */
	public int maxFixAge = 60000;

	/**
	 * getName is impacted by this geotransformation
	 */
	public LocationTracker(IGPSPositionGeoTransformer transformer,
			String gpsTimeout, LocationManager locationManager) {
		this.transformer = transformer;
		dateFormat = new SimpleDateFormat("ddMMyyyy HHmmss", Locale.US);
		this.locationManager = locationManager;
		if (gpsTimeout != null) {
			try {
				// A non-numeric string leaves the 15000 ms default in place.
				this.gpsTimeout = Integer.parseInt(gpsTimeout);
			} catch (NumberFormatException nfe) {
				// ignore
			}
		}
		if (locationManager != null) {
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// A minimum time of 0 and a distance of 0 ask for every update the provider delivers.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0L, 0f, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0L, 0f, this);
		}
	}

	@Override
	public Track getChannel(int connectSlot) {
		// Slot 0 always gets the network buffer. Any other slot gets the GPS buffer when it holds
		// at least one position, and otherwise the network buffer, which is null until update has
		// run.
		if (connectSlot != 0
				&& (gpsBuffer != null && gpsBuffer.size() != 0)) {
			return gpsBuffer;
		}
		return networkBuffer;
	}

	@Override
	public boolean isFresh() {
		// A lastFixTime of 0 means no fix yet. With maxFixAge 60000, a fix at elapsed time 100000
		// stays fresh through 159999.
		return lastFixTime != 0
				&& (SystemClock.elapsedRealtime() - lastFixTime < maxFixAge);
	}

	@Override
	public synchronized void update(IGPSPositionGeoTransformer transformer,
			float latitude, float longitude, int size,
			DataSourceConfig runVisitor, long turnStartTime) {
		this.transformer = transformer;
		GPSPosition gpsPosition = new GPSPosition(latitude, longitude);
		// Both buffers are replaced, so earlier fixes are dropped. The network buffer holds one
		// position, and the GPS buffer holds up to size positions, starting with the same one.
		networkBuffer = new PositionBuffer(1);
		networkBuffer.add(gpsPosition);
		gpsBuffer = new PositionBuffer(size);
		gpsBuffer.add(gpsPosition);
	}

	@Override
	public String getName() {
		return transformer != null ? transformer.to() : null;
	}

	public GPSPosition toPosition(Location location) {
		Date now = new Date();
		// The pattern "ddMMyyyy HHmmss" places the time after the ninth character, so substring(9)
		// keeps only "HHmmss", such as "143005".
		String time = dateFormat.format(now).substring(9);
		GPSPosition out = new GPSPosition();
		out.a((float) location.getLongitude(), (float) location.getLatitude(),
				(float) location.getAltitude(), time, location.getAccuracy());
		if (transformer != null) {
			transformer.transform(out);
		}
		return out;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public final boolean isGpsFresh() {
		// True only when GPS is enabled, a GPS fix has arrived, and that fix came less than
		// gpsTimeout ms ago.
		return gpsEnabled
				&& (lastGpsTime != 0)
				&& (SystemClock.elapsedRealtime() - lastGpsTime < gpsTimeout);
	}

	public boolean isAvailable() {
		return gpsEnabled;
	}

	public void initialize(LocationManager locationManager) {
		if (locationManager != null) {
			// The same manager is already registered, so returning here avoids registering the
			// listener twice.
			if (this.locationManager == locationManager) {
				return;
			}
			this.locationManager = locationManager;
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0L, 0f, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0L, 0f, this);
		} else if (this.locationManager != null) {
			gpsEnabled = false;
			this.locationManager.removeUpdates(this);
			this.locationManager = null;
		}
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		// Every fix is ignored until a transformer has been set.
		if (transformer == null) {
			return;
		}
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			lastGpsTime = SystemClock.elapsedRealtime();
			gpsEnabled = true;
		}
		// A network fix is discarded while GPS is fresh, so a coarser fix never overrides a recent
		// GPS one.
		if (!location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& isGpsFresh()) {
			return;
		}
		GPSPosition position = toPosition(location);
		lastFixTime = SystemClock.elapsedRealtime();
		// lastFixTime advances even before update has created the GPS buffer, but the position is
		// stored only once that buffer exists.
		if (gpsBuffer != null) {
			gpsBuffer.add(position);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (provider != null && provider.equals(LocationManager.GPS_PROVIDER)) {
			gpsEnabled = false;
			// Zeroed so isGpsFresh stays false until a new GPS fix arrives.
			lastGpsTime = 0L;
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (provider != null && provider.equals(LocationManager.GPS_PROVIDER)) {
			gpsEnabled = true;
			// Zeroed so network fixes keep being accepted until GPS actually delivers one.
			lastGpsTime = 0L;
		} else if (provider != null
				&& provider.equals(LocationManager.NETWORK_PROVIDER)
				&& locationManager != null) {
			// When the network provider is enabled, its last known location is fed in at once and
			// stamped with the current time.
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				GPSPosition position = toPosition(location);
				lastFixTime = SystemClock.elapsedRealtime();
				if (gpsBuffer != null) {
					gpsBuffer.add(position);
				}
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		try {
			// OUT_OF_SERVICE disables the provider. Any other status calls onProviderEnabled only
			// on the first report or when it differs from the last one, so a repeated identical
			// status does nothing.
			if (status == LocationProvider.OUT_OF_SERVICE) {
				lastStatus = status;
				onProviderDisabled(provider);
			} else if (lastStatus == Integer.MAX_VALUE || lastStatus != status) {
				// Initial setup or status changed
				lastStatus = status;
				onProviderEnabled(provider);
			}
		} catch (NullPointerException npe) {
			return;
		}
	}

	@Override
	public void stop() {
		if (locationManager != null) {
			// The manager reference is cleared, so a later initialize with the same manager
			// registers again.
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}
}
