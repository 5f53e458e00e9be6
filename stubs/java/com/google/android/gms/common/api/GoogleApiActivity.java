// Stand-in for Play services' GoogleApiActivity, which starts a connection's resolution intent;
// a(...) (an older build's renamed factory) builds the intent that starts it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class GoogleApiActivity extends Activity {

    public static Intent a(Context context, PendingIntent pendingIntent, int clientId, boolean notifyManager) {
        Intent intent = new Intent(context, GoogleApiActivity.class);
        intent.putExtra("pending_intent", pendingIntent);
        intent.putExtra("failing_client_id", clientId);
        intent.putExtra("notify_manager", notifyManager);
        return intent;
    }
}
