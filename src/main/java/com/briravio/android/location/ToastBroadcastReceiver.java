/*
 * Turns the location service's status broadcasts into short text messages and passes them to
 * showToast. createIntentFilter lists all nine actions the service sends, so a receiver registered
 * with it gets every status change. onReceive maps each action to a fixed message.
 */
package com.briravio.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

public class ToastBroadcastReceiver
    extends
    BroadcastReceiver
{
    public static IntentFilter createIntentFilter()
    {
        final IntentFilter i = new IntentFilter();
        i.addAction(LocationService.locStartedAction);
        i.addAction(LocationService.locStoppedAction);
        i.addAction(LocationService.locUpdatedAction);
        i.addAction(LocationService.locOffAction);
        i.addAction(LocationService.gpsOffAction);
        i.addAction(LocationService.netOffAction);
        i.addAction(LocationService.gpsOnAction);
        i.addAction(LocationService.netOnAction);
        i.addAction(LocationService.locPermDeniedAction);
        return i;
    }

    public final void showToast(Context c, String msg)
    {
        // messages are not displayed
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Intents without an action are ignored, and unknown actions return before showToast.
        if (intent != null && intent.getAction() != null)
        {
            String msg;
            String action = intent.getAction();
            if (action.equals(LocationService.locUpdatedAction))
            {
                // Age of the last accepted fix in whole seconds on the elapsed-realtime clock. For
                // example, now 125000 ms with the fix at 100000 ms gives " last position 25s ago".
                // With no stored fix the getter returns 0, and the figure becomes the time since
                // boot.
                msg = " last position " + ((SystemClock.elapsedRealtime() - LocationService.getLastFixElapsedMillis()) / 1000) + "s ago";
            }
            else if (action.equals(LocationService.locStartedAction))
            {
                msg = "locating started";
            }
            else if (action.equals(LocationService.locStoppedAction))
            {
                msg = "locating stopped";
            }
            else if (action.equals(LocationService.gpsOffAction))
            {
                msg = "gps disabled";
            }
            else if (action.equals(LocationService.netOffAction))
            {
                msg = "network location disabled";
            }
            else if (action.equals(LocationService.locOffAction))
            {
                msg = "location disabled";
            }
            else if (action.equals(LocationService.netOnAction))
            {
                msg = "using network location";
            }
            else if (action.equals(LocationService.gpsOnAction))
            {
                msg = "using gps location";
            }
            else if (action.equals(LocationService.locPermDeniedAction))
            {
                msg = "location permission denied";
            }
            else
            {
                return;
            }
            showToast(context, msg);
        }
    }
}
