package com.briravio.android;

import android.Manifest.permission;

import java.io.File;

public abstract class APlayerLauncherSDK26 extends APlayerLauncher {

	@Override
	public String getVersionName() {
		return super.getVersionName() + (hasLocalDataAccess() ? " TEST" : "");
	}

	@Override
	public File getAppFile(String path) {
		/* for "test" version, we work in the external files directory;
		 * otherwise, we work in the "wpd" directory of the application files.
		 */
		if (hasLocalDataAccess()) {
			return new File(getWorkDir(getExternalFilesDir(null).getAbsolutePath(), path));
		} else {
			// Outside test mode the path argument is ignored, and every call returns the same
			// "wpd" directory.
			return new File(getFilesDir(), "wpd");
		}
	}

	@Override
	public String fillVersion(long version, String baseUrl) {
		// For example, version 42 turns ".../#VERSION#/" into ".../42/", or into ".../test-42/" in
		// test mode. Every marker in the URL is replaced.
		return baseUrl.replace("#VERSION#", ((hasLocalDataAccess()) ? "test-" : "") + Long.toString(version));
	}

	@Override
	public boolean canCreateDirs() {
		if (hasLocalDataAccess()) {
			// request for external storage permission if using it
			return hasExternalStoragePermission();
		}
		return true;
	}

	public String getLocalDataPermission() {

		// For example, package "com.example.app" gives
		// "com.example.app.permission.USE_LOCAL_DATA".
		return getPackageName() + ".permission.USE_LOCAL_DATA";
	}

	/**
	 * Whether the local data permission is held ("test" version).
	 */
	public boolean hasLocalDataAccess() {
		boolean isLocal = d9.b_2.a(this, getLocalDataPermission());

		return isLocal;
	}

	/**
	 * Check the status of external storage permission.
	 */
	public final boolean hasExternalStoragePermission() {

		return d9.b_2.a(this, permission.WRITE_EXTERNAL_STORAGE);

	}

}
