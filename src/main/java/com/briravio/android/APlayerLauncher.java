/*
 * Starts an app from an Android activity. On a worker thread it prepares a per-app data directory
 * on external storage, checks the network, optionally downloads or verifies files through a
 * Downloader, and then starts the launcher activity with paths and version passed as intent
 * extras. Worker threads reach the UI by posting Runnables or numbered Messages to _handler, an
 * UpdateHandler on the main thread that creates, updates, hides and dismisses the progress dialog.
 * Control runs from onCreate to StartupTask.run, then either straight to launchUpdater or through
 * startUpdate into an UpdateTask. StartupTask has to run first because it sets launchInfo,
 * packageName and killMethod, which UpdateTask reads.
 */
package com.briravio.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.feedback.AbstractProgressDialog;
import app.feedback.Subscription;
import logging.DefaultLogger;
import logging.Logger;
import state.Config;
import app.state.ConfigHolder;
import task.Task;
import update.Downloader;

import com.briravio.android.location.LocationService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class APlayerLauncher extends Activity
{
	/**
	 * Static, so it is shared by every instance in the process; it stops the manual-download check
	 * in StartupTask from running twice.
	 */
	public static boolean startupDone = false;
	/**
	 * Created and replaced only by UpdateHandler when message 0 arrives, and set to null by
	 * message 2; any code reading it must expect null.
	 */
	public AbstractProgressDialog _progressDialog;
	/**
	 * Filled by initKillMethod at the start of StartupTask.run and invoked by UpdateTask when the
	 * downloader returns 52.
	 */
	public Method killMethod;
	/**
	 * Assigned in onCreate before StartupTask starts, because the startup and update threads post
	 * every toast, dialog and progress message through it.
	 */
	public Handler _handler;
	/**
	 * Set from PackageInfo in StartupTask.run; it is the package argument handed to killMethod.
	 */
	public String packageName;
	/**
	 * One instance, reused when the retry dialog starts it again; its _retried flag therefore
	 * survives into the second run.
	 */
	public StartupTask updateTask = new StartupTask();
	/**
	 * Held from onCreate until onDestroy.
	 */
	public PowerManager.WakeLock wakeLock;
	/**
	 * Fixed to false in onCreate and passed to the launcher as the "backgroundDownload" extra.
	 */
	public boolean backgroundDownload;
	/**
	 * Fixed to 1 in onCreate and passed on as the "completionVersion" extra.
	 */
	public int completionVersion;
	/**
	 * Stays null until StartupTask has created the app directories; buildIntent and UpdateTask
	 * read it after that point.
	 */
	public LaunchInfo launchInfo = null;

	/**
	 * Keeps "?" if the package lookup fails; otherwise StartupTask replaces it with versionName
	 * minus any trailing non-digit characters.
	 */
	public String versionString = "?";

	/**
	 * The abstract ...Res methods from here down return string resource ids used for the toasts,
	 * dialogs and progress text below.
	 */
	public abstract int getCheckingRes();

	public abstract int getRetryMessageRes();

	public abstract int getNoNetworkRes();

	public abstract int getDownloadingRes();

	public abstract int getCheckFailedRes();

	public abstract int getDownloadFailedRes();

	public abstract int getWifiErrorRes();

	public abstract int getStartingRes();

	public abstract int getSuccessRes();

	public abstract int getErrorRes();

	public abstract int getProgressRes();

	public abstract int getExitTitleRes();

	public abstract int getExitMessageRes();

	public abstract int getExitButtonRes();

	public abstract int getUpdateTitleRes();

	public abstract int getUpdateMessageRes();

	public abstract int getCancelButtonRes();

	public abstract int getUpdateButtonRes();

	public abstract int getMissingAppRes();

	public abstract Class<?> getLauncherClass();

	public abstract Class<?> getServiceClass();

	/**
	 * Returning -1 makes onCreate skip the version label.
	 */
	public abstract int getVersionViewId();

	/**
	 * A "#VERSION#" marker in the template is replaced by getFormattedUrl.
	 */
	public abstract String getUrlTemplate();

	public abstract String getAppName();

	/**
	 * Forms the middle of the CRC file name built by getCrcName.
	 */
	public abstract String getDownloadId();

	/**
	 * Feeds the version label in onCreate; it yields "" when there is no PackageManager or the
	 * package lookup fails.
	 */
	public String getVersionName()
	{
		PackageManager packageManager = this.getPackageManager();

		if (packageManager != null)
		{
			try
			{
				return packageManager.getPackageInfo(this.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		return "";
	}


	/**
	 * A null result makes resolveRemoteName fall back to the local name.
	 */
	public abstract String mapRemoteName(String p_parameter);

	/**
	 * Posted to the main thread when StartupTask finds no network and no CRC file; its only button
	 * closes the activity and then kills the process.
	 */
	public Runnable noNetworkDialog = new Runnable()
	{
		@Override
		public void run()
		{
			AlertDialog alertDialog = new AlertDialog.Builder(APlayerLauncher.this).create();
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setTitle(APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getExitTitleRes()));
			alertDialog.setMessage(APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getExitMessageRes()));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getExitButtonRes()), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					APlayerLauncher.this.finish();
					APlayerLauncher.this.moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

			alertDialog.show();
		}
	};

	/**
	 * Posted when the network is roaming, so the user decides before anything is downloaded.
	 */
	public Runnable retryDialog = new Runnable()
	{
		@Override
		public void run()
		{
			AlertDialog alertDialog = new AlertDialog.Builder(APlayerLauncher.this).create();
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setTitle(APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getUpdateTitleRes()));
			alertDialog.setMessage(APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getUpdateMessageRes()));

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Both buttons share this listener, so the button id decides between quitting
					// and retrying.
					if (which == AlertDialog.BUTTON_NEGATIVE)
					{
						APlayerLauncher.this.finish();
						APlayerLauncher.this.moveTaskToBack(true);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					else
					{
						// The flag must be set before the task runs again; with _retried true, a
						// second roaming result skips this dialog and continues into the update
						// branch.
						APlayerLauncher.this.updateTask._retried = true;
						new Thread(APlayerLauncher.this.updateTask).start();
					}
				}
			};
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getUpdateButtonRes()), listener);
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getCancelButtonRes()), listener);

			alertDialog.show();
		}
	};

	/**
	 * getWorkDir receives appName only as the folder to migrate, so the File returned is the
	 * shared "wpd" directory; the app's own folder is created below it by createAppDirs.
	 */
	public File getAppFile(String appName)
	{
		return new File(this.getWorkDir(this.getExternalFilesDir(null).getAbsolutePath(), appName));
	}

	/**
	 * Describes one app's local data folder and its remote name, and turns that into the intent
	 * that starts the launcher activity.
	 */
	public class LaunchInfo
	{
		public final String appName;
		public final String dataPath;
		public String remoteDataPath;

		public LaunchInfo(String appName, String dataPath)
		{
			this.appName = appName;
			this.dataPath = dataPath;
			// Evaluated once here, so a later change to mapRemoteName does not reach an existing
			// LaunchInfo.
			this.remoteDataPath = resolveRemoteName(appName);
		}

		/**
		 * Files already count as present if the exact CRC name exists, or if any file begins with
		 * appName and ends in ".CRC". list() returns null when the folder is missing or
		 * unreadable, and that case counts as no file.
		 */
		public boolean hasCrcFile()
		{
			File crcFile = new File(this.dataPath, getCrcName());
			if (crcFile.exists()) return true;
			String[] list = new File(this.dataPath).list(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String filename)
				{
					return filename.startsWith(LaunchInfo.this.appName) && filename.endsWith(".CRC");
				}
			});
			return list != null && list.length != 0;
		}

		public Intent buildIntent()
		{
			Intent intent = new Intent(APlayerLauncher.this, APlayerLauncher.this.getLauncherClass());
			intent.putExtra("appName", this.appName);
			intent.putExtra("appData", this.dataPath);
			// Reads appName through the outer launchInfo field and not this instance, so it relies
			// on that field already being set, which StartupTask does before any launch.
			intent.putExtra("appRemoteData", getFormattedUrl() + APlayerLauncher.this.launchInfo.appName);
			intent.putExtra("version", APlayerLauncher.this.versionString);
			intent.putExtra("remoteCRCName", getCrcName());
			intent.putExtra("backgroundDownload", APlayerLauncher.this.backgroundDownload);
			intent.putExtra("completionVersion", APlayerLauncher.this.completionVersion);

			Intent ourIntent = APlayerLauncher.this.getIntent();

			// "targetIFOI" is forwarded only when the starting intent carries it; hasTargetIntent
			// also uses it to skip the update check.
			if (ourIntent.hasExtra("targetIFOI"))
			{
				intent.putExtra("targetIFOI", ourIntent.getExtras().getString("targetIFOI"));
				ourIntent.getExtras().remove("targetIFOI");
			}
			return intent;
		}
	}

	public final boolean isStorageMounted()
	{
		String state = Environment.getExternalStorageState();

		if (state.equals(
				Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}

	/**
	 * Default true. A subclass returning false turns createAppDirs into a check for folders that
	 * already exist, and makes UpdateTask skip any download.
	 */
	public boolean canCreateDirs()
	{
		return true;
	}

	/**
	 * Returns null when appName is null, storage is not mounted, or a needed folder is missing and
	 * cannot be created. A ".nomedia" marker is placed in both the work folder and the app folder;
	 * a failure to create one is only printed and does not stop the result.
	 */
	public final LaunchInfo createAppDirs(String appName)
	{
		if (appName == null) return null;

		if (!this.isStorageMounted()) return null;

		File dir = this.getAppFile(appName);

		if (!dir.exists() && this.canCreateDirs())
		{
			dir.mkdirs();
		}
		if (!dir.exists())
		{
			return null;
		}

		File noMedia = new File(dir, ".nomedia");

		if (!noMedia.exists() && this.canCreateDirs())
		{
			try
			{
				noMedia.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// dataPath points to wpd/appName, the same folder as internalDir, which is checked next.
		LaunchInfo info = new LaunchInfo(appName, dir + File.separator + appName);
		File internalDir = new File(dir, appName);


		if (!internalDir.exists() && this.canCreateDirs())
		{
			internalDir.mkdirs();
		}
		if (!internalDir.exists())
		{
			return null;
		}

		File internalNoMedia = new File(dir + File.separator + appName + File.separator + ".nomedia");

		if (!internalNoMedia.exists() && this.canCreateDirs())
		{
			try
			{
				internalNoMedia.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * True only when the starting intent sets Subscription.restartExtra to true; onCreate then
	 * calls onRestartRequested in place of starting the update thread.
	 */
	public final boolean shouldWait()
	{
		Intent ourIntent = this.getIntent();

		return ourIntent.hasExtra(Subscription.restartExtra) && ourIntent.getBooleanExtra(Subscription.restartExtra, false);
	}

	/**
	 * Checked in onCreate before shouldWait, so an exit request wins when both extras are set.
	 */
	public final boolean shouldAbort()
	{
		Intent ourIntent = this.getIntent();

		return ourIntent.hasExtra(Subscription.exitExtra) && ourIntent.getBooleanExtra(Subscription.exitExtra, false);
	}

	public boolean hasTargetIntent()
	{
		Intent ourIntent = this.getIntent();

		return ourIntent.hasExtra("targetIFOI");
	}

	/**
	 * Each of these three methods takes a View, which fits the signature of a layout onClick
	 * handler, and forwards to the progress dialog.
	 */
	public void cancelUpdateProgress(View view)
	{
		APlayerLauncher.this._progressDialog.onSetup();
	}

	public void pauseUnpauseUpdateProgress(View view)
	{
		APlayerLauncher.this._progressDialog.onReset();
	}

	public void stopUpdateProgress(View view)
	{
		APlayerLauncher.this._progressDialog.onTeardown();
	}

	/**
	 * Runs on a worker thread started in onCreate or from the retry dialog. It derives the
	 * version, prepares folders, checks the network, and ends in a direct launch, the exit dialog,
	 * the retry dialog, the manual-download hook or an update thread.
	 */
	public class StartupTask implements Runnable
	{
		public boolean _retried = false;

		@Override
		public void run()
		{
			APlayerLauncher.this.initKillMethod();

			PackageManager packageManager = APlayerLauncher.this.getPackageManager();

			try
			{
				PackageInfo info = packageManager.getPackageInfo(APlayerLauncher.this.getPackageName(), 0);
				APlayerLauncher.this.versionString = info.versionName;
				// Trailing non-digits are removed one at a time, for example "2.3-beta" loses
				// "beta" and then "-" and becomes "2.3", so the launcher receives a
				// numeric-looking version.
				char last = APlayerLauncher.this.versionString.charAt(APlayerLauncher.this.versionString.length() - 1);
				while (APlayerLauncher.this.versionString.length() != 0 && !Character.isDigit(last))
				{
					APlayerLauncher.this.versionString = APlayerLauncher.this.versionString.substring(0, APlayerLauncher.this.versionString.length() - 1);
					if (APlayerLauncher.this.versionString.length() != 0)
					{
						last = APlayerLauncher.this.versionString.charAt(APlayerLauncher.this.versionString.length() - 1);
					}
				}

				APlayerLauncher.this.packageName = info.packageName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			final LaunchInfo launchInfo = APlayerLauncher.this.createAppDirs(APlayerLauncher.this.getAppName());

			if (launchInfo == null)
			{
				APlayerLauncher.this.showToast(APlayerLauncher.this.getMissingAppRes());
				// The one-second delay gives the toast a chance to appear before the process is
				// killed.
				APlayerLauncher.this._handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						APlayerLauncher.this.finish();
						APlayerLauncher.this.moveTaskToBack(true);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, 1000);
				return;
			}

			APlayerLauncher.this.launchInfo = launchInfo;

			// With updates turned off, or with a target passed in, the app launches at once
			// without any network check.
			if (!APlayerLauncher.this.isUpdateEnabled() || APlayerLauncher.this.hasTargetIntent())
			{
				APlayerLauncher.this.launchUpdater();

				return;
			}
			ConnectivityManager connManager = (ConnectivityManager) APlayerLauncher.this.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
			int status = APlayerLauncher.this.checkNetwork(connManager);
			if (status == -1)
			{
				// No connection available. lets check if we have the files
				APlayerLauncher.this.showToast(APlayerLauncher.this.getNoNetworkRes());

				// If present, open up the main app.
				if (launchInfo.hasCrcFile())
				{
					APlayerLauncher.this.launchUpdater();
					APlayerLauncher.this.finish();

					return;
				}
				// The dialog's button ends the app.
				APlayerLauncher.this._handler.post(APlayerLauncher.this.noNetworkDialog);
			}
			else if (status == 0 && !this._retried)
			{
				// roaming: ask before downloading; the dialog's buttons end the app or retry
				APlayerLauncher.this._handler.post(APlayerLauncher.this.retryDialog);
			}
			else
			{
				if (APlayerLauncher.this.usesManualDownload())
				{
					// The static flag means the hook runs only once per process, even if the
					// activity is created again.
					if (isStartupDone())
					{
						return;
					}

					// Passes true when no CRC file exists yet, meaning the files still have to be
					// fetched.
					APlayerLauncher.this.onUpdateChecked(!launchInfo.hasCrcFile());

					setStartupDone(true);
				}
				else
				{
					APlayerLauncher.this.startUpdate(getCrcName());
				}
			}
		}
	}

	public boolean usesManualDownload()
	{
		return false;
	}

	/**
	 * Static with a weak reference, so messages still queued after the activity is gone are
	 * dropped and do not keep it in memory. It is created on the main thread in onCreate, which
	 * lets background threads touch the dialog only through messages.
	 */
	public static final class UpdateHandler extends Handler
	{
		public WeakReference<APlayerLauncher> launcherRef;
		/**
		 * Keeps the last text from message 3, so a dialog created later by message 0 starts with
		 * it.
		 */
		public String _pendingMessage;
		/**
		 * Set by messages 13 and 14; while false, a new or resized dialog is prepared but not
		 * shown.
		 */
		public boolean _visible = true;

		public UpdateHandler(APlayerLauncher launcher)
		{
			this.launcherRef = new WeakReference<APlayerLauncher>(launcher);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final APlayerLauncher launcher = this.launcherRef.get();

			if (launcher == null)
			{
				return;
			}
			switch (msg.what)
			{
				case 1:
				{
					// progress of the current download
					if (launcher._progressDialog != null)
						launcher._progressDialog.incrementProgress(msg.arg1, msg.arg2);
					break;
				}
				case 11:
				{
					// secondary progress
					if (launcher._progressDialog != null)
						launcher._progressDialog.setSecondaryProgress(msg.arg1);
					break;
				}
				case 10:
				{
					// new secondary maximum
					if (launcher._progressDialog != null)
					{
						launcher._progressDialog.setSecondaryProgress(0);
					}
					if (launcher._progressDialog != null)
					{
						launcher._progressDialog.setSecondaryMax(msg.arg1);
					}
					if (launcher._progressDialog != null)
					{
						launcher._progressDialog.setSecondaryProgress(0);
					}
					if (launcher._progressDialog != null && this._visible)
						launcher._progressDialog.show();
					break;
				}
				case 0:
				{
					// a new download starts: recreate the progress dialog
					if (msg.arg1 <= 0) return;

					if (launcher._progressDialog != null)
					{
						launcher._progressDialog.dismiss();
					}
					launcher._progressDialog = launcher.createProgressDialog();

					launcher._progressDialog.setCancelable(false);

					if (this._pendingMessage != null)
						launcher._progressDialog.setMessage(this._pendingMessage);
					launcher._progressDialog.setProgress(0);
					launcher._progressDialog.setMax(msg.arg1, msg.arg2);
					if (!this._visible)
						break;
					launcher.showProgress();
					break;
				}
				case 3:
				{
					// message text of the progress dialog
					this._pendingMessage = (String) msg.obj;
					if (launcher._progressDialog != null)
						launcher._progressDialog.setMessage(this._pendingMessage);
					break;
				}
				case 2:
				{
					// close the progress dialog
					if (launcher._progressDialog != null)
					{
						launcher._progressDialog.dismiss();
					}
					launcher._progressDialog = null;
					break;
				}
				case 12:
				{
					// fill the secondary progress
					if (launcher._progressDialog != null) launcher._progressDialog.setSecondaryProgress(launcher._progressDialog.getSecondaryMax());
					break;

				}

				case 13:
				{
					// show the progress dialog again
					this._visible = true;
					if (launcher._progressDialog == null) return;

					launcher.showProgress();

					break;
				}
				case 14:
				{
					// hide the progress dialog
					this._visible = false;

					if (launcher._progressDialog != null)
					{
						launcher._progressDialog.hide();
					}
					break;
				}
			}
		}
	}

	/**
	 * Default true; when false, StartupTask launches straight away without a network check or
	 * download.
	 */
	public boolean isUpdateEnabled()
	{
		return true;
	}

	/**
	 * For example, app name "X" and download id "7" give "X-DL-7.CRC", the name hasCrcFile looks
	 * for first.
	 */
	public final String getCrcName()
	{
		return this.getAppName() + "-DL-" + this.getDownloadId() + ".CRC";
	}

	/**
	 * Runs on whichever thread calls it, including the startup worker, and finishes this activity
	 * once the launcher has been started.
	 */
	public void launchUpdater()
	{
		Intent intent = this.launchInfo.buildIntent();
		// With no animation, and an existing launcher brought to the front, the change of screen
		// is instant.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);

		this.overridePendingTransition(0, 0);
		this.finish();
	}

	/**
	 * Returns -1 without a usable connection, 0 when roaming on a mobile network, 1 otherwise.
	 */
	public int checkNetwork(ConnectivityManager connManager)
	{
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info == null) return -1;


		if (!info.isAvailable() || !info.isConnected())
		{
			return -1;
		}

		// Wi-Fi counts as fully usable and first calls the onWifiConnected hook; any other
		// connected type is 0 only when roaming.
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			this.onWifiConnected();

			return 1;
		}

		return info.isRoaming() ? 0 : 1;
	}

	public void onWifiConnected()
	{
		// nothing to do
	}

	/**
	 * Turns the downloader's Task callbacks, which run on the update thread, into UpdateHandler
	 * messages, and answers the downloader's state questions from the current progress dialog.
	 */
	public final class DownloadListener implements Task
	{
		public final Config _listener;
		public int _total = 0;
		public long _lastUpdate = -1;

		public DownloadListener(Config listener)
		{
			this._listener = listener;
		}

		@Override
		public void start2()
		{
			// Progress messages 11 still queued are removed first so that none of them arrive
			// after message 12 has filled the secondary bar.
			_handler.removeMessages(11);
			_lastUpdate = -1;
			_handler.sendMessage(Message.obtain(_handler, 12));
		}

		@Override
		public boolean isRunning()
		{
			// This and the three checks below return false while no dialog exists.
			return APlayerLauncher.this._progressDialog != null && APlayerLauncher.this._progressDialog.isShowingEta();
		}

		@Override
		public boolean isPaused()
		{
			return APlayerLauncher.this._progressDialog != null && APlayerLauncher.this._progressDialog.isShowingMessage();
		}

		@Override
		public boolean isCancelled()
		{
			return APlayerLauncher.this._progressDialog != null && APlayerLauncher.this._progressDialog.isShowingPercent();
		}

		@Override
		public boolean isDone()
		{
			return APlayerLauncher.this._progressDialog != null && APlayerLauncher.this._progressDialog.isShowingCount();
		}

		@Override
		public void pause()
		{
			_handler.sendMessage(Message.obtain(APlayerLauncher.this._handler, 2));
		}

		@Override
		public void seek(int completed, long predictedTimeLeft)
		{
			// The time left is cast to int to fit the Message argument; the yield lets other
			// threads, such as the one handling these messages, get a turn during a tight download
			// loop.
			_handler.sendMessage(Message.obtain(APlayerLauncher.this._handler, 1, completed, (int) predictedTimeLeft));
			Thread.yield();
		}

		@Override
		public void progress(int totalCount, long predictedTimeLeft)
		{
			_handler.sendMessage(Message.obtain(APlayerLauncher.this._handler, 0, totalCount, (int) predictedTimeLeft));
		}

		@Override
		public void setState(int newState)
		{
			// A new secondary maximum starts a new count, so the running total and the throttle
			// are cleared.
			_total = 0;
			_lastUpdate = -1;
			_handler.sendMessage(Message.obtain(APlayerLauncher.this._handler, 10, newState, newState));
		}

		@Override
		public void setPriority(int priority)
		{
			// The total keeps growing even when no message is sent, so each sent value includes
			// the skipped amounts. For calls at 0, 200 and 600 ms, only the first and third are
			// sent, because 200 is not more than 500.
			this._total += priority;
			long current = System.currentTimeMillis();
			// send at most one update every 500 ms
			if (this._lastUpdate < 0 || current - this._lastUpdate > 500)
			{
				this._lastUpdate = current;
				_handler.sendMessage(Message.obtain(APlayerLauncher.this._handler, 11, this._total, this._total));
			}
		}
	}

	/**
	 * Runs on the "updater" thread. It fetches or verifies the app files, then either launches the
	 * app or closes it and kills the process.
	 */
	public final class UpdateTask implements Runnable
	{
		public final Downloader downloader;

		public UpdateTask(Downloader downloader)
		{
			this.downloader = downloader;
		}

		@Override
		public void run()
		{
			boolean startApp = true;
			boolean shouldShutdown = false;
			// Without existing files a full download is required and a failure stops the launch;
			// with files present, a failed check still launches.
			if (!this.downloader.hasExistingFiles())
			{
				// Stays -1 when folders may not be created, so the failure path below is taken
				// without any download attempt.
				int rc = -1;
				if (canCreateDirs())
				{
					APlayerLauncher.this._handler.sendMessage(Message.obtain(APlayerLauncher.this._handler, 3, APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getCheckingRes())));
					// up to five attempts
					for (int pass = 0; pass < 5; pass++)
					{
						// Beginning with the second attempt, a toast shows the attempt number out
						// of 5, for example 2 of 5.
						if (pass + 1 > 1)
						{
							String message = APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getRetryMessageRes(), pass + 1, 5);
							APlayerLauncher.this.showToastText(message);
						}

						rc = this.downloader.execute();
						// Only other codes are retried, with a two-second pause in between; 1 and
						// 2 end the loop but still count as failures.
						if (rc == 0 || rc == 2 || rc == 1) break;

						try
						{
							Thread.sleep(2000);
						}
						catch (InterruptedException e)
						{
							// keep going
						}
					}
					if (rc == 2 || rc == 1)
					{
						onDownloadFailed();
					}
				}
				if (rc != 0)
				{
					APlayerLauncher.this.showToastText(APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getDownloadFailedRes(), APlayerLauncher.this.launchInfo.remoteDataPath));

					// Make sure we do have a connection
					ConnectivityManager connManager = (ConnectivityManager) APlayerLauncher.this.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
					int status = APlayerLauncher.this.checkNetwork(connManager);
					if (status == -1)
					{
						APlayerLauncher.this.showToast(APlayerLauncher.this.getWifiErrorRes());
						// Settings open when this returns false, which is the default.
						if (!shouldOpenWirelessSettings())
						{
							APlayerLauncher.this.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
					startApp = false;
				}
				else
				{
					onNoUpdate();
				}
			}
			else if (canCreateDirs())
			{
				APlayerLauncher.this.showToast(APlayerLauncher.this.getStartingRes());
				String message = APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getProgressRes());
				APlayerLauncher.this._handler.sendMessage(Message.obtain(APlayerLauncher.this._handler, 3, message));
				// Runs once with no retries; the result only picks a toast, except 52, which
				// closes the app.
				int rc = this.downloader.execute();
				if (rc == 3)
				{
					APlayerLauncher.this.showToast(APlayerLauncher.this.getDownloadingRes());
				}
				else if (rc == 0)
				{
					APlayerLauncher.this.showToast(APlayerLauncher.this.getSuccessRes());
				}
				else if (rc == 52)
				{
					startApp = false;
					shouldShutdown = true;
				}
				else
				{
					APlayerLauncher.this.showToast(APlayerLauncher.this.getCheckFailedRes());
				}
			}

			if (startApp)
			{
				APlayerLauncher.this.launchUpdater();
			}
			else
			{
				if (shouldShutdown)
				{
					APlayerLauncher.this.finish();
					try
					{
						// Calls through reflection whichever of the two ActivityManager methods
						// initKillMethod found, passing this package's name.
						APlayerLauncher.this.killMethod.invoke((ActivityManager) APlayerLauncher.this.getSystemService(Context.ACTIVITY_SERVICE), APlayerLauncher.this.packageName);
					}
					catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					APlayerLauncher.this.showToastText(APlayerLauncher.this.getResources().getString(APlayerLauncher.this.getErrorRes(), APlayerLauncher.this.launchInfo.remoteDataPath));
					APlayerLauncher.this.finish();
				}
				APlayerLauncher.this.moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// Also reached after launchUpdater, which has already called finish itself.
			APlayerLauncher.this.finish();
		}
	}

	/**
	 * Adds no members; createUpdateTask registers an instance as the active Config and passes it
	 * to DownloadListener.
	 */
	public static final class DefaultListener implements Config
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A logger is installed only when none exists yet, so one set earlier in the process is
		// kept.
		if (Logger.getInstance() == null)
			Logger.setInstance(createHelper());
		super.onCreate(savedInstanceState);

		// Runs before the version view lookup, so a layout a subclass sets here is the one
		// findViewById searches.
		this.onPreCreate();

		if (this.getVersionViewId() != -1)
		{
			TextView versionTextView = (TextView) this.findViewById(this.getVersionViewId());
			if (versionTextView != null)
				versionTextView.setText(this.getVersionName());
		}

		// Must be created on the main thread and before StartupTask starts, since the worker posts
		// to it right away.
		UpdateHandler handler = new UpdateHandler(this);
		this._handler = handler;
		this.wakeLock = this.acquireWakeLock();
		this.backgroundDownload = false;
		this.completionVersion = 1;

		if (this.shouldAbort())
		{
			this.exitApp();
		}
		else if (this.shouldWait())
		{
			this.onRestartRequested();
		}
		else
		{
			new Thread(updateTask).start();
		}
	}

	public abstract void onPreCreate();

	/**
	 * Prefers killBackgroundProcesses and uses restartPackage only when the first lookup fails; if
	 * both fail, killMethod stays null.
	 */
	public final void initKillMethod()
	{
		try
		{
			this.killMethod = ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
		}
		catch (SecurityException | NoSuchMethodException e)
		{
			e.printStackTrace();
		}

		if (this.killMethod != null) return;
		try
		{
			this.killMethod = ActivityManager.class.getMethod("restartPackage", String.class);
		}
		catch (SecurityException | NoSuchMethodException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The three empty hooks below run on background threads: after the manual check, after a
	 * failed download, and after a first download that succeeds.
	 */
	public void onUpdateChecked(boolean updateRequired)
	{
	}

	public void onDownloadFailed()
	{
	}

	public void onNoUpdate()
	{
	}

	/**
	 * Reads the version code, through getLongVersionCode on Android P and newer, and fills it in
	 * only when the template contains the marker. Codes of 10000 or more are divided by 10000, for
	 * example 1230045 gives 123 while 57 stays 57; if the lookup fails, the template is returned
	 * unchanged.
	 */
	public String getFormattedUrl()
	{
		long version = -1;
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		String url = this.getUrlTemplate();

		if (version != -1 && url.indexOf("#VERSION#") != -1)
		{
			url = this.fillVersion(version >= 10000 ? version / 10000 : version, url);
		}
		return url;
	}

	/**
	 * Requires a non-null _progressDialog; UpdateHandler calls it only after checking or creating
	 * the dialog.
	 */
	public void showProgress()
	{
		this._progressDialog.show();
	}

	public abstract AbstractProgressDialog createProgressDialog();

	public void startUpdate(String crcFileName)
	{
		Runnable task = this.createUpdateTask(crcFileName);
		new Thread(task, "updater").start();
	}

	public Logger createHelper()
	{
		return new DefaultLogger(false);
	}

	/**
	 * Posting lets background threads show toasts, because the Runnable runs on the handler's main
	 * thread.
	 */
	public void showToast(final int resource)
	{
		this._handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(APlayerLauncher.this, resource, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public abstract Downloader createDownloader(Task listener, String configName);

	public String resolveRemoteName(String localName)
	{
		String name = this.mapRemoteName(localName);
		return name != null ? name : localName;
	}

	/**
	 * The active config and the "Update" label are set in ConfigHolder before createDownloader
	 * runs.
	 */
	public Runnable createUpdateTask(final String crcFileName)
	{
		DefaultListener listener = new DefaultListener();

		ConfigHolder.setActiveConfig(listener);

		ConfigHolder.setLabel("Update");
		Downloader downloader = this.createDownloader(new DownloadListener(listener), crcFileName);
		return new UpdateTask(downloader);
	}

	public abstract void onRestartRequested();

	public void showToastText(final String message)
	{
		this._handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(APlayerLauncher.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Stops the service given by getServiceClass only while LocationService reports an active
	 * location, then closes the activity and kills the process.
	 */
	public void exitApp()
	{
		if (LocationService.isLocating())
		{
			this.stopService(new Intent(this, this.getServiceClass()));
		}
		this.finish();
		this.moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onDestroy()
	{
		// The lock is not reference counted, so one release frees it however many times it was
		// acquired.
		if (this.wakeLock != null && this.wakeLock.isHeld())
		{
			this.wakeLock.release();
			this.wakeLock = null;
		}

		super.onDestroy();
	}

	/**
	 * Return true to keep the wireless settings screen from being opened when a download
	 * failed without a network connection.
	 */
	public boolean shouldOpenWirelessSettings()
	{
		return false;
	}

	/**
	 * Returns the "wpd" work directory below the app's files directory, moving an older
	 * customDir found in appDir/wpd into it.
	 */
	public final String getWorkDir(String appDir, String customDir)
	{
		// When appDir already ends in the app's own "/Android/data/<package>/files", "wpd" is
		// appended directly; otherwise that whole path is added below appDir. mkdirs runs on every
		// call, so the directory exists afterwards whenever it can be created.
		File dir = appDir.endsWith("/Android/data/" + this.getPackageName() + "/files") ? new File(appDir + "/wpd") : new File(appDir + "/Android/data/" + this.getPackageName() + "/files" + "/wpd");

		dir.mkdirs();

		// An older layout kept folders in appDir/wpd; if customDir is found there, it is renamed
		// into the new directory. When appDir already ends in the files folder, the two paths are
		// the same.
		File oldAppDir = new File(appDir + File.separator + "wpd");

		if (oldAppDir.exists())
		{
			if (customDir != null)
			{
				File f1 = new File(oldAppDir, customDir);
				if (f1.exists())
				{
					File f2 = new File(dir, customDir);
					f1.renameTo(f2);
				}
			}
		}

		// Rebuilds the same path as dir above, as a String.
		return appDir.endsWith("/Android/data/" + this.getPackageName() + "/files") ? appDir + "/" + "wpd" : appDir + "/Android/data/" + this.getPackageName() + "/files/" + "wpd";
	}

	public String fillVersion(long version, String url)
	{
		// Replaces every "#VERSION#" in the URL, not only the first.
		return url.replace("#VERSION#", Long.toString(version));
	}

	public PowerManager.WakeLock acquireWakeLock()
	{
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock keeps the screen fully on, turns it on when acquired, and keeps it lit a short
		// time after release; the package name is its tag.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getPackageName());

		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		return wakeLock;
	}

	public static boolean isStartupDone()
	{
		return startupDone;
	}

	/**
	 * Returns the value it was given.
	 */
	public static boolean setStartupDone(boolean startupDone)
	{
		APlayerLauncher.startupDone = startupDone;
		return startupDone;
	}
}
