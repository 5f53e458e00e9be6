package com.briravio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

/**
 * Restarts the app: restart() starts this activity (in its own process) and ends the current
 * process; this activity then starts the app's launcher activity afresh and ends itself.
 */
public class FenixActivity extends Activity {

    public static void restart(Activity activity, Class<?> fenixClass) {
        Intent intent = new Intent(activity, fenixClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launch);
        finish();
        Process.killProcess(Process.myPid());
    }
}
