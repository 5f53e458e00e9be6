/*
 * Adapts the SDK 26 launcher for this app. Update downloads go through a RouteDownloader, and the
 * progress dialog window is placed in the bottom-left corner before it is shown.
 */
package com.briravio.application.limousin;

import android.view.Gravity;
import android.view.WindowManager;

import com.briravio.android.APlayerLauncherSDK26;

import app.update.UpdateTask;

import routes.RouteDownloader;

import task.Task;

public abstract class AMain extends APlayerLauncherSDK26 {
	@Override
	public app.update.UpdateTask createDownloader(Task currentTask, String nextUrl) {
		// The download URL is getFormattedUrl() with the app name appended. The data path and app
		// name come from the same launchInfo.
		return new RouteDownloader(getFormattedUrl() + launchInfo.appName, launchInfo.dataPath, launchInfo.appName, nextUrl, currentTask);
	}

    @Override
    public void showProgress() {
        // Gravity: affichage en bas à gauche de l'écran
        WindowManager.LayoutParams wmlp = _progressDialog.getWindow().getAttributes();
        wmlp.gravity =  Gravity.BOTTOM | Gravity.LEFT;
        wmlp.x = 0;//x position
        wmlp.y = 0;//y position
        _progressDialog.show();
    }
}
