/*
 * Shows the download progress dialog anchored to the bottom-start corner of the screen. Builds a
 * RouteDownloader whose URL is the formatted server URL followed by the app name, and registers
 * one extra route on it.
 */
package com.briravio.application.chantilly;

import android.view.Gravity;
import android.view.WindowManager;

import com.briravio.android.APlayerLauncherSDK26;

import routes.RouteDownloader;

import task.Task;

import app.update.UpdateTask;

public abstract class AMain extends APlayerLauncherSDK26
{
  @Override
  public void showProgress()
  {
    //download progress in bottom-start corner
    WindowManager.LayoutParams wmlp = _progressDialog.getWindow().getAttributes();
    wmlp.gravity = Gravity.BOTTOM | Gravity.START;
    // Zero offsets pin the dialog flush against that corner.
    wmlp.x = 0;
    wmlp.y = 0;
    _progressDialog.show();
  }

  @Override
  public app.update.UpdateTask createDownloader(Task uiTask, String token) {
    RouteDownloader dl = new RouteDownloader(getFormattedUrl() + launchInfo.appName,launchInfo.dataPath, launchInfo.appName, token, uiTask);
    dl.addRoute("2000-download", getDownloadId());
    return dl;
  }

}
