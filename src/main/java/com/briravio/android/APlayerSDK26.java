package com.briravio.android;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import app.portal2.BridgeCommandHandler;
import app.file.RootSource;
import app.location2.LocationSource;
import app.location2.LocationTracker;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import filter.FilterList;
import pub.devrel.easypermissions.AppSettingsDialog;

/**
 * i and f below are callbacks of the implemented interface. Request code 1 marks camera requests
 * and code 3 marks location requests; i acts only on 3.
 */
public abstract class APlayerSDK26 extends APlayerSDK17 implements d9.b_2.a_2 {

	/**
	 * Camera permission is not asked at startup of application, but at first use.
	 */
	public static boolean hasCameraPermission(final Context context) {

		return d9.b_2.a(context, permission.CAMERA);

	}

	public static boolean hasLocationPermission(final Context context) {

        return d9.b_2.a(context, permission.ACCESS_FINE_LOCATION);

    }

	/**
	 * Command handler asking for the camera permission at first AR use,
	 * and for the location permission upon "READY" and "UMAP" commands.
	 */
	public static class PermissionCommandHandler extends BridgeCommandHandler {

		/**
		 * Zero means the user has never been asked. Otherwise it holds the time of the last
		 * request in milliseconds, which throttles re-asking.
		 */
		public long lastCameraRequest = 0L;

		public long lastLocationRequest = 0L;

		public WeakReference<APlayerSDK26> activityRef = null;

        public PermissionCommandHandler(BriravioBridge bridge) {
            super(bridge);
        }

		public final boolean ensureCameraPermission() {
			// setActivity must run before this method or dispatchCommand, because activityRef
			// starts out null. If the activity has been collected, both return false.
			final APlayerSDK26 activity = activityRef.get();
			if (activity == null) return false;

			if (hasCameraPermission(activity.getApplicationContext())) {
				return true;
			}

			// Ask again at most once a minute
			final boolean shallAskForPermission =
				(lastCameraRequest == 0L) ||
					(System.currentTimeMillis() - lastCameraRequest >= 60000L);
			if (shallAskForPermission) {
				d9.b_2.e(activity, activity.getString(activity.getCameraRationaleId()), 1, permission.CAMERA);
				lastCameraRequest = System.currentTimeMillis();
			}

			// Permission not granted yet
			return false;
		}

		@Override
		public boolean handleAr(final String parameter) {
			// While the permission is missing, this returns false without running the command. The
			// command has to be sent again after the permission is granted.
			if (!ensureCameraPermission()) return false;
			return super.handleAr(parameter);
		}

		public void setActivity(final APlayerSDK26 activity) {
			activityRef = new WeakReference<APlayerSDK26>(activity);
		}

		@Override
		public boolean dispatchCommand(final String cmd)  {
			final APlayerSDK26 activity = activityRef.get();
			if (activity == null) return false;

			if (cmd.startsWith("READY") || cmd.startsWith("UMAP")) {

				if (!hasLocationPermission(activity)) {
		    		// READY always asks again. UMAP waits more than 60000 ms (one minute) since
		    		// the last request. A rationale id of -1 skips the request but still records
		    		// the time.
		    		final boolean MCActivated = cmd.startsWith("READY");

		    		// Except on "READY", ask again at most once a minute,
		    		// to avoid message to repeat over and over again
					if (MCActivated || (lastLocationRequest == 0L)
							|| (System.currentTimeMillis() - lastLocationRequest > 60000L)) {
						if (activity.getLocationRationaleId() != -1) {
							d9.b_2.e(activity, activity.getString(activity.getLocationRationaleId()), 3, permission.ACCESS_FINE_LOCATION);
						}

						lastLocationRequest = System.currentTimeMillis();
					}
		    	} else {

					if (APlayer.locationHost != null && APlayer.locationHost.getLocationProvider() != null) {

						final LocationSource locationSource = APlayer.locationHost.getLocationProvider();
						if (locationSource instanceof LocationTracker) {
							
							// The tracker is started lazily, on the UI thread, only when it has no
							// LocationManager yet. After permission is granted, the next READY or
							// UMAP triggers it.
							if (((LocationTracker)locationSource).getLocationManager() == null) {

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										final LocationManager provider = (LocationManager)(activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
								    	if (provider != null) {
											((LocationTracker)locationSource).initialize(provider);
								    	}
									}});

							}
						}
					}
		    	}
			}
			// Every command reaches super, whether or not a permission is missing.
			return super.dispatchCommand(cmd);
		}
	}

    public static abstract class CommandHandlerFactory extends APlayer.ComponentFactory {
        public CommandHandlerFactory(RootSource dataSource) {
            super(dataSource);
        }

        @Override
        public final BridgeCommandHandler createCommandHandler() {
            // Final, so subclasses keep the permission checks. The handler starts with no activity
            // until restoreLocationHandler attaches one.
            return new PermissionCommandHandler(APlayer.bridge);
        }
    }

    /**
     * The player's portal set-up, with the portal set up and its files served under the filter
     * id.
     */
    public static abstract class PlayerFilterList extends CommandHandlerFactory implements FilterList {
        public PlayerFilterList(RootSource dataSource) {
            super(dataSource);
        }

        @Override
        public void configureContext(PortalContext context) {
            configure(context);
        }

        @Override
        public int getHashKey() {
            return getFilter();
        }
    }

	public APlayerSDK26 getPlayer() {
		return this;
	}

	public abstract int getCameraRationaleId();

	public abstract int getLocationRationaleId();

	public long getPostDelayMillis() {
		return 10L; // Short delay by default
	}

	public HashSet<Integer> requestCodes = new HashSet<>();

	public boolean activityCancelled = false;

	public void startActivityDelayed(final Intent intent, final int requestCode) {
		// The code is recorded before posting so that finishPendingActivities and onActivityResult
		// recognise it. onActivityScheduled runs right away, about getPostDelayMillis() before the
		// activity actually starts.
		requestCodes.add(requestCode);

		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(intent, requestCode);
			}
		}, getPostDelayMillis());
		setActiveRequestCode(requestCode);
	}

	/**
	 * Check the status of local data permission.
	 */
	public final boolean hasLocalDataPermission() {

		return d9.b_2.a(this, getLocalDataPermission());

	}

	public final String getLocalDataPermission() {
		return getPackageName() + ".permission.USE_LOCAL_DATA";
	}

	public boolean hasLocationAccess() {
			return hasLocationPermission(getApplicationContext());
	}


	public boolean hasCameraAccess() {
		return hasCameraPermission(this);
	}

	/**
	 * Asks for the camera permission, optionally dropping the last page from the history.
	 */
	public void requestCameraPermission(boolean popHistory) {
		d9.b_2.e(this, getString(getCameraRationaleId()), 1, permission.CAMERA);
		if (popHistory) {
			// Only one history entry is dropped, and only when asked. The permission request is
			// made either way.
			APlayer.historyStore.pop();
		}
	}

	public boolean isLowPerformance() {
		final ActivityManager systemService = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// The memory class is the per-app heap limit in megabytes. Anything below 96, for example
		// 64, counts as low memory.
		return systemService.isLowRamDevice() || systemService.getMemoryClass() < 96;
	}

	@Override
	public void finishVideoActivity() {
		// Cancel activities started through startActivityDelayed
		for (int requestCode : requestCodes) {
			// Finishes every code ever recorded by startActivityDelayed.
			finishActivity(requestCode);
		}
		super.finishVideoActivity();
	}

	public String getEmptyPageHtml() {
		// A blank black page that cannot be zoomed.
		return "<!doctype html>\n" +
			"<html>\n" +
			"<head>\n" +
				"<meta charset=\"UTF-8\">\n" +
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, " +
				"user-scalable=no\">\n" +
			"</head>\n" +
			"<body bgcolor=\"#000000\">\n" +
			"</body>\n" +
			"</html>\n";
	}

	/**
	 * Returns the user agent string, marked " TEST" when the local data permission is held
	 *
	 * @return the user agent string
	 */
	@Override
	public String getUserAgent() {
		return super.getUserAgent() + (hasLocalDataPermission() ? " TEST" : "");
	}

	/**
	 * Re-attaches this activity to the permission command handler stored in the default context
	 */
	@Override
	public void restoreLocationHandler() {
		super.restoreLocationHandler();

		PortalContext portalContext = (PortalContext)bridge.getLoginResult().getAttribute(ContextKeys.KEY_DEFAULT);
		if (portalContext != null) {
			Object handler = portalContext.getAttribute(ContextKeys.KEY_COMMAND_HANDLER);
			if (handler != null && handler instanceof PermissionCommandHandler) {
				((PermissionCommandHandler)handler).setActivity(this);
			}
		}
	}

	/**
	 * Any permissions granted or denied by the user is dispatched to this method.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forward results to the permission helper
		d9.b_2.d(requestCode, permissions, grantResults, this);
	}

	/**
	 * Called when permissions are granted.
	 */
	@Override
	public void i(int requestCode, List<String> perms) {
		Log.d("TAG", "onPermissionsGranted:" + requestCode + ":" + perms.size());

		switch (requestCode) {
			// Matches the code passed with the location request in dispatchCommand.
			case 3:
	    		// Initialise geolocation system, given current user choice
				final LocationSource provider = locationHost.getLocationProvider();
				final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		    	if (provider instanceof LocationTracker && locationManager != null) {
					((LocationTracker)provider).initialize(locationManager);
		    	}

				break;
		}
	}

	/**
	 * Called when permissions are denied.
	 */
	@Override
	public void f(int requestCode, List<String> perms) {
		// Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
		// This will display a dialog directing them to enable the permission in app settings
		if (d9.b_2.h(this, perms)) {
			new AppSettingsDialog.Builder(this).build().show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 16061) {
			// Returning from the location settings

			LocationSource locationProvider = APlayer.locationHost.getLocationProvider();

			// For location
			if (hasLocationAccess()) {
				final LocationManager provider = (LocationManager)(getSystemService(Context.LOCATION_SERVICE));
		    	if (locationProvider instanceof LocationTracker && provider != null) {
		    		((LocationTracker)locationProvider).initialize(provider);
		    	}
			} else {
				if (locationProvider instanceof LocationTracker) {
		    		((LocationTracker)locationProvider).initialize(null);
		    	}
			}

			// Finally, go back to previous page
			pageChanger.go(historyStore.pop().substring(subscription.getBaseUrl().length()));
		} else if (requestCodes.contains(requestCode)) {
			if (resultCode == Activity.RESULT_OK) {
				// A successful result from startActivityDelayed must carry a "targetIFOI" extra.
				// Any other result drops the last page and marks the activity as cancelled.
				String resultExtra = data.getExtras().getString("targetIFOI");
				pageChanger.go(toPoiUrl(resultExtra));
			} else {
				historyStore.pop();
				activityCancelled = true;
			}
		}
		// Runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Once an activity of startActivityDelayed is cancelled (back), its page is dropped: the player
	 * comes back on the page before it.
	 */
	@Override
	public void reloadCurrentPage() {
		if (activityCancelled) {
			activityCancelled = false;
			restoring = true;
		}
		super.reloadCurrentPage();
	}

}
