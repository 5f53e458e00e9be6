package com.briravio.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.OperationCanceledException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import compat.PermissionCompat;

/**
 * Tracks the location.
 */
public class LocationTracker {
    /**
     * Process-wide singleton created by getInstance. The first caller's context is used.
     */
    public static LocationTracker instance;
    public final Context context;
    public final List<String> providers = new ArrayList<>();
    public final LocationManager locationManager ;
    public boolean active = false;
    public float minDistanceMeters;
    public long maxAgeMillis;
    public int minAccuracyMeters;
    public long intervalMillis;

    public LocationTracker(Context c) {
        // Keeps the application context so the singleton does not hold on to an activity or
        // service.
        this.context = c.getApplicationContext();
        locationManager =  (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        resetDefaults();
    }
    public static LocationTracker getInstance(final Context context) {
        // Locking on the class ensures the instance is created at most once, even with concurrent
        // callers.
        synchronized (LocationTracker.class) {
            if (instance == null)
            {
                instance = new LocationTracker(context);
            }
        }
        return  instance;
    }

    /**
     * Shifts timestamps lying 1024 weeks in the past (GPS week number rollover).
     */
    public static void correctTimestamp(Location location)
    {
        long t = location.getTime();
        // The offset 619315200000 ms is 1024 weeks (1024 × 7 × 86400000). The window between the
        // bounds is exactly that wide, so a shifted time lands above the upper bound and is never
        // shifted twice.
        if (t > 935279982000L && t < 1554595182000L)
        {
            location.setTime(t+619315200000L);
        }
    }

    public static boolean isGpsLocation(Location l)
    {
        return l.getProvider().equals(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocation(Location l)
    {
        return l.getProvider().equals(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * Drops null results, which getCurrentLocation passes when no fix is available.
     */
    public static void deliverLocation(String provider, LocationListener ll, Location loc)
    {
        if (loc != null)
        {
            ll.onLocationChanged(loc);
        }
    }

    /**
     * @return True if the location permission has been granted.
     */
    public boolean hasLocationPermission()
    {
        // Either fine or coarse permission is enough.
        return PermissionCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            PermissionCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return True if at least one location provider exists and is enable.
     */
    public boolean anyProviderEnabled()
    {
        // Returns false when the provider list is empty.
        for (String p : providers)
        {
            if (locationManager.isProviderEnabled(p))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the current accuracy is enough as defined by the settings.
     *
     * @param location Location to check for accuracy.
     *
     * @return True if the location is accurate enough.
     */
    public boolean isAccurate(Location location)
    {
        // A fix without an accuracy never counts as accurate. The limit is inclusive, so 100 m
        // passes with the default of 100.
        return location.hasAccuracy() &&
            location.getAccuracy() <= minAccuracyMeters;
    }

    /**
     * Determines if the current location is far enough from another one as specified by the {@link #minDistanceMeters}
     * property.
     *
     * @param current Current location.
     * @param other   Anterior location (can be NULL).
     *
     * @return True if the distance from current to the other location is enough.
     */
    public boolean hasMovedEnough(Location current, Location other)
    {
        // With no earlier fix the move always counts as enough. The 5 m default is inclusive.
        if (other == null)
        {
            return true;
        }
        else
        {
            return current.distanceTo(other) >= minDistanceMeters;
        }
    }

    /**
     * Determines if the location is recent as specified by the {@link #maxAgeMillis} property.
     *
     * @param location Location to check the age of.
     *
     * @return True if the location is recent enough.
     */
    public boolean isRecent(Location location)
    {
        // Uses the elapsed-realtime clock, so wall-clock changes and correctTimestamp do not
        // affect the age. With the defaults the limit is 45000 ms.
        return SystemClock.elapsedRealtime() - location.getElapsedRealtimeNanos() / 1000000 <=
            maxAgeMillis;
    }

    /**
     * Stops the location updates.
     *
     * @param locationListener Previously registered {@link LocationListener}.
     */
    public void stopUpdates(final LocationListener locationListener)
    {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Requests updates from all available providers.
     *
     * @param locationListener {@link LocationListener} to use for callback.
     * @throws LocationException          Thrown if all providers are either disabled or throw a SecurityException.
     *                                    See the code of the thrown exception for more details.
     */
    public final void requestFromAllProviders(final LocationListener locationListener, Looper l, boolean single, CancellationSignal s)
        throws LocationException
    {
        // Zero marks a provider that registered. The real error codes are 1 and 2, so zero never
        // collides with them.
        List<Integer> codes = new ArrayList<>();
        for (String p : providers)
        {
            try
            {
                requestFromProvider(p, locationListener, l, single, s);
                codes.add(0);
            }
            catch (LocationException e)
            {
                codes.add(e.getCode());
            }
        }
        // Fails only when no provider succeeded, and reports the first provider's code (GPS with
        // the default list). An empty provider list yields PROVIDER_DISABLED.
        if (!codes.contains(0) )
        {
            throw new LocationException(codes.isEmpty() ? LocationException.PROVIDER_DISABLED : codes.get(0));
        }
    }

    /**
     * Requests updates from one provider.
     *
     * @param provider         Provider to use for locating.
     * @param locationListener {@link LocationListener} to use for callback.
     * @param looper Looper to use for the location updates or null if the thread looper can be used.
     * @throws LocationException Thrown if the provider is either disabled or throws a SecurityException. See the
     *                           code of the thrown exception for more details.
     */
    public final void requestFromProvider(final String provider, final LocationListener locationListener, Looper looper, boolean single, CancellationSignal s)
        throws LocationException
    {
        try
        {
            // Continuous mode registers whatever the provider's state. Single mode asks only an
            // enabled provider.
            if (!single)
            {
                locationManager.requestLocationUpdates(
                        provider,
                        intervalMillis,
                        minDistanceMeters,
                        locationListener,
                    looper);
            }
            else if (locationManager.isProviderEnabled(provider))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    // On API 30 and later the result arrives on the main executor, not on the
                    // given looper.
                    locationManager.getCurrentLocation(provider, s, context.getMainExecutor(),
                            l -> deliverLocation(provider, locationListener, l));
                }
                else
                {
                    locationManager.requestSingleUpdate(provider, locationListener, looper);
                }
            }
            // This check runs after registering, so a disabled provider keeps its continuous
            // registration but still reports PROVIDER_DISABLED.
            if (!locationManager.isProviderEnabled(provider))
            {
                throw new LocationException("Provider disabled", LocationException.PROVIDER_DISABLED);
            }
        }
        catch (SecurityException e)
        {
            // Any SecurityException from the location manager becomes PERMISSION_DENIED.
            throw new LocationException("Permission denied", LocationException.PERMISSION_DENIED);
        }
        catch (OperationCanceledException oce)
        {
            /* ignored */
        }
    }


    public void resetDefaults()
    {
        intervalMillis = 30000;
        // Example: the margin is min(15000, 300000) = 15000, so maxAgeMillis = 45000. The margin
        // is half the interval, capped at five minutes.
        long interval = Math.min(intervalMillis / 2, 5 * 60 * 1000);
        maxAgeMillis = intervalMillis + interval;
        minDistanceMeters = 5f;
        minAccuracyMeters = 100;
        // Order matters: GPS comes first, so its code is the one reported when every provider
        // fails.
        providers.clear();
        providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        active = false;
    }
    /**
     * Starts requesting updates from all providers, GPS or network.
     * 
     * @param locationListener {@link LocationListener} to use for callbacks.
     * @throws LocationException           Thrown if all providers are either disabled or throw a SecurityException.
     *                                     See the code of the thrown exception for more details.
     *
     * @see #requestFromProvider(String, LocationListener, Looper, boolean, CancellationSignal)
     */
    public void requestUpdates(final LocationListener locationListener, Looper l)
        throws LocationException
    {
        // Continuous updates, with no cancellation signal.
        requestFromAllProviders(locationListener, l, false, null);
    }
    public static class LocationException
        extends Exception
    {
        /**
         * Neither code may be 0, which requestFromAllProviders uses to mark success.
         */
        static final int PERMISSION_DENIED = 1;
        static final int PROVIDER_DISABLED = 2;
        public final int code;

        public LocationException(int code)
        {
            super();
            this.code = code;
        }

        public LocationException(String msg, int code)
        {
            super(msg);
            this.code = code;
        }

        /**
         * @return The code of the exception.
         */
        public int getCode()
        {
            return code;
        }
    }
}
