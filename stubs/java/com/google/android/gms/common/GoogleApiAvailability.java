// Stand-in for Play services' GoogleApiAvailability (an older build's renamed members) on a device
// without Play services: no error has a resolution intent and no update is ever announced.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.api.manager.DialogCallback;

public class GoogleApiAvailability {

    /** The intent that resolves errorCode: none here. */
    public Intent a(Context context, int errorCode, String trackingSource) {
        return null;
    }

    /** Shows the error dialog for errorCode; there is none to show here. */
    public boolean t(Context context, Activity activity, int errorCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return false;
    }

    /** The dialog shown while Play services update. */
    public Dialog o(Context context, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /** Registers for the end of a Play services update, which never comes here. */
    public void p(Context context, DialogCallback callback) {
    }
}
