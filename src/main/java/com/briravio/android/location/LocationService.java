/*
 * Runs location tracking as a foreground service and reports each change of state as a broadcast
 * with no extras. onStartCommand shows the notifier's notification, then startLocating registers
 * one LocationChangeListener with the shared LocationTracker on a private HandlerThread looper, so
 * fixes and provider callbacks arrive on that thread. Accepted fixes go into the static
 * lastLocation, and the static locating flag records whether updates are registered. Other code
 * reads both through static getters. A concrete subclass must supply createNotifier, which
 * onCreate calls before onStartCommand uses foregroundNotifier.
 */
package com.briravio.android.location;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import service.ServiceNotificationBase;
import app.info.AppInfo;

/**
 * Service locating the device while activated. The broadcast actions are prefixed with the app's {@link
 * AppInfo#getPackageName()}.
 */
public abstract class LocationService
    extends Service
{
    /**
     * Each action is the package name plus a fixed suffix. Receivers match these exact strings.
     */
    public static final String locOffAction = AppInfo.getPackageName() + ".loc_off";
    public static final String gpsOffAction = AppInfo.getPackageName() + ".gps_off";
    public static final String gpsOnAction = AppInfo.getPackageName() + ".gps_on";
    public static final String netOffAction = AppInfo.getPackageName() + ".net_off";
    public static final String netOnAction = AppInfo.getPackageName() + ".net_on";
    public static final String locPermDeniedAction = AppInfo.getPackageName() + ".loc_perm_denied";
    public static final String locStartedAction = AppInfo.getPackageName() + ".loc_started";
    public static final String locStoppedAction = AppInfo.getPackageName() + ".loc_stopped";
    public static final String locUpdatedAction = AppInfo.getPackageName() + ".loc_updated";
    /**
     * Indicates if the service is doing the locating.
     */
    public static volatile boolean locating = false;
    /**
     * Last location received (if any).
     */
    public static Location lastLocation = null;
    /**
     * Notifier to keep the service in foreground.
     */
    public ServiceNotificationBase foregroundNotifier;
    /**
     * Interface to create a notifier for foreground operations.
     *
     * @return Notifier to be used during foreground operations. This function is called when the service is created.
     */
    public abstract ServiceNotificationBase createNotifier();
    /**
     * Shared LocationTracker singleton. startLocating resets it to defaults, so thresholds set
     * elsewhere are overwritten on each start.
     */
    public LocationTracker locationTracker;
    public LocationListener locationListener;
    public HandlerThread handlerThread;
    public Looper looper;
    public static Location getLastLocation()
    {
        return lastLocation;
    }

    public static Location setLastLocation(Location loc)
    {
        lastLocation = loc;
        return loc;
    }

    public static void broadcastStatus(LocationService service, String action)
    {
        service.sendStatusBroadcast(action);
    }

    public static LocationTracker getLocationTracker(LocationService service)
    {
        return service.locationTracker;
    }

    public static void restartLocationUpdates(LocationService service)
        throws
        LocationTracker.LocationException
    {
        service.reregisterListener();
    }

    public static boolean isLocating()
    {
        return locating;
    }

    /**
     * Converts the fix's elapsed-realtime nanoseconds to milliseconds on the
     * SystemClock.elapsedRealtime clock, e.g. 125000000000 ns becomes 125000 ms. Returns 0 while
     * no fix is stored.
     */
    public static long getLastFixElapsedMillis()
    {
        return lastLocation != null ? lastLocation.getElapsedRealtimeNanos() / 1000000 : 0;
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void onCreate()
    {
        locationTracker = LocationTracker.getInstance(this);
        locationListener = new LocationChangeListener();
        foregroundNotifier = createNotifier();
        handlerThread = new HandlerThread(LocationService.class.getSimpleName());
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    @Override
    public void onDestroy()
    {
        // Updates are removed only while permission is held. The flag, notification and stopped
        // broadcast follow either way.
        if (locationTracker.hasLocationPermission())
        {
            locationTracker.stopUpdates(locationListener);
        }
        setLocating(false);
        foregroundNotifier.dismiss();
        sendStatusBroadcast(locStoppedAction);
        if (handlerThread != null)
        {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Goes to the foreground before requesting updates, so promotion happens even when
        // locating fails and the service stops itself.
        Notification notification = foregroundNotifier.createNotification();
        startForeground(foregroundNotifier.getNotificationId(), notification);
        if (!startLocating())
        {
            // startLocating has already broadcast the reason for permission or disabled-provider
            // failures, so here the flag is cleared and the service stops.
            setLocating(false);
            stopSelf();
        }
        return Service.START_STICKY;
    }

    public final boolean startLocating()
    {
        try
        {
            // Restores default thresholds and the GPS-plus-network provider list. requestUpdates
            // succeeds if at least one provider accepts the listener.
            locationTracker.resetDefaults();
            locationTracker.requestUpdates(locationListener, looper);
            setLocating(true);
            sendStatusBroadcast(locStartedAction);
            return true;
        }
        catch (LocationTracker.LocationException e)
        {
            // The code is the first provider's failure. Codes other than the two handled ones
            // return false with no broadcast.
            switch (e.getCode())
            {
                case LocationTracker.LocationException.PERMISSION_DENIED: {
                    sendStatusBroadcast(locPermDeniedAction);
                    break;
                }
                case LocationTracker.LocationException.PROVIDER_DISABLED: {
                    sendStatusBroadcast(locOffAction);
                    break;
                }
                default: {
                }
            }
            return false;
        }
    }
    public final void reregisterListener()
        throws
        LocationTracker.LocationException
    {
        // Removing first leaves a single registration with current settings. If every provider
        // then fails, the exception leaves the listener unregistered.
        locationTracker.stopUpdates(locationListener);
        locationTracker.requestUpdates(locationListener, looper);
    }

    public final void sendStatusBroadcast(String action)
    {
        sendBroadcast(new Intent(action));
    }

    public final void setLocating(boolean locating)
    {
        LocationService.locating = locating;
    }
    public class LocationChangeListener
        implements
        LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            LocationTracker.correctTimestamp(location);
            if (shouldAccept(location))
            {
                LocationService.setLastLocation(location);
                broadcastStatus(LocationService.this, locUpdatedAction);
            }
        }

        public final boolean shouldAccept(Location location)
        {
            // With no previous fix, hasMovedEnough returns true, so the first fix only has to pass
            // the accuracy check.
            if (!LocationService.getLocationTracker(LocationService.this).hasMovedEnough(location, getLastLocation()))
            {
                return false;
            }
            if (!LocationService.getLocationTracker(LocationService.this).isAccurate(location))
            {
                // An inaccurate GPS fix makes the service stop and re-request updates from all
                // providers. A failure there is only printed, and the fix is dropped either way.
                if (LocationTracker.isGpsLocation(location))
                {
                    try
                    {
                        LocationService.restartLocationUpdates(LocationService.this);
                    }
                    catch (LocationTracker.LocationException e)
                    {
                        e.printStackTrace();
                    }
                }
                return false;
            }
            // Rejects a network fix only while the last accepted fix is a GPS fix within
            // maxAgeMillis. With defaults that is 30000 + min(15000, 300000) = 45000 ms, so a
            // network fix 20 s after a GPS fix is dropped and one 50 s after is kept.
            return !LocationTracker.isNetworkLocation(location) ||
                getLastLocation() == null ||
                !LocationTracker.isGpsLocation(getLastLocation()) ||
                !LocationService.getLocationTracker(LocationService.this).isRecent(getLastLocation());
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle)
        {
            // unused
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            if (provider.equals("gps"))
            {
                broadcastStatus(LocationService.this, gpsOnAction);
            }
            else if (provider.equals("network"))
            {
                broadcastStatus(LocationService.this, netOnAction);
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            if (provider.equals("gps"))
            {
                broadcastStatus(LocationService.this, gpsOffAction);
            }
            else if (provider.equals("network"))
            {
                broadcastStatus(LocationService.this, netOffAction);
            }
            // A loc_off broadcast follows when none of the tracker's providers is still enabled.
            // For example, disabling network while GPS is off sends net_off, then loc_off.
            if (!LocationService.getLocationTracker(LocationService.this).anyProviderEnabled())
            {
                broadcastStatus(LocationService.this, locOffAction);
            }
        }
    }
}
