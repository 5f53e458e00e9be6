/*
 * Specializes the shared player activity for this application by returning its resource ids, menu
 * item ids and companion classes: the location service, the two video players, and the main and
 * virtual visit activities. It owns a toast broadcast receiver that onResume registers and onPause
 * unregisters, so it listens only while the activity is in the foreground. onResume also starts
 * the location service each time the activity returns.
 */
package com.briravio.chantillyDLFR;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.briravio.android.APlayer;
import com.briravio.android.location.ToastBroadcastReceiver;
import com.briravio.application.chantilly.APlayerImpl;

import compat.LocationActivity;

/**
 * Classe de spécialisation pour cette application de l'activité {@link APlayer}
 */
public class Player extends APlayerImpl {

    /**
     * Final, so the object given to registerReceiver is the same one later given to
     * unregisterReceiver.
     */
    public final BroadcastReceiver toastReceiver = new ToastBroadcastReceiver();

    /**
     * Static so that LocalFileContentProvider can read it with no activity instance; it returns
     * the path of APlayer.localFiles.
     */
    public static String getLocalFileAuthority() {
        return APlayer.localFiles.getPath();
    }

    @Override
    public Class<?> getLocationServiceClass() {
        return LocationService.class;
    }

    @Override
    public int getLayoutResId() {
        return com.briravio.chantillyDLFR.R.layout.fond;
    }

    @Override
    public int getDownloadParallelism() {
        return com.briravio.chantillyDLFR.R.drawable.icon_app;
    };

    @Override
    public Class<?> getVideoActivityClass() {
        return LectureVideo.class;
    }

    @Override
    public int getNoConnexionMessageId() {
        return com.briravio.chantillyDLFR.R.string.noGpsDialogMessage;
    }

    @Override
    public String getAppCode() {
        return getString(com.briravio.chantillyDLFR.R.string.app_name);
    }

    @Override
    public int getContextMenuResId() {
        return com.briravio.chantillyDLFR.R.menu.mainmenu;
    }

    @Override
    public Class<?> getFullVideoActivityClass() {
        return LectureVideo2.class;
    }

    @Override
    public String[] getMapIds() {
        return new String[] { "gui_map_fr" };
    }

    @Override
    public String getApiKey() {
        // Joins the cache subdirectory (the targetApp string), "-DL-", the language string and
        // ".CRC"; for example subdir "x" and language "fr" give "x-DL-fr.CRC".
        return getCacheSubdir() + "-DL-" + getString(com.briravio.chantillyDLFR.R.string.lang) + ".CRC";
    }

    @Override
    public int getProgressBarId() {
        return com.briravio.chantillyDLFR.R.id.progressbar_default;
    }

    @Override
    public int getDecreaseFontItemId() {
        return com.briravio.chantillyDLFR.R.id.item_a_minus;
    }

    @Override
    public int getIncreaseFontItemId() {
        return com.briravio.chantillyDLFR.R.id.item_a_plus;
    }

    @Override
    public int getExitItemId() {
        return com.briravio.chantillyDLFR.R.id.item_exit;
    }

    @Override
    public String getCacheSubdir() {
        return getString(com.briravio.chantillyDLFR.R.string.targetApp);
    }

    @Override
    public int getContentLayoutId() {
        return com.briravio.chantillyDLFR.R.layout.progress;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return Main.class;
    }

    @Override
    public String getLocaleCode() {
        return getString(com.briravio.chantillyDLFR.R.string.lang);
    }

    @Override
    public Class<?> getVirtualVisitClass() {
        return VirtualVisit.class;
    }

    @Override
    public Class<?> getCardboardVisitClass() {
        return VirtualVisitCardboard.class;
    }
    @Override
	public void onResume() {
    	
		super.onResume();
		// Runs after super.onResume on every resume; the intent targets getLocationServiceClass(),
		// so overriding that method changes which service starts.
		LocationActivity.startService(this,new Intent(this,getLocationServiceClass()));
        registerToastReceiver();
		
	}
    
    @Override
	public void onPause() {
		
    	// Unregistering before super.onPause pairs with the registration in onResume;
    	// unregistering a receiver that is not registered throws IllegalArgumentException.
    	unregisterReceiver(toastReceiver);
    	
		super.onPause();
	}
    
    public final void registerToastReceiver() {
    	registerReceiver(toastReceiver, ToastBroadcastReceiver.createIntentFilter());
    }

    @Override
    public int getCameraRationaleId() {
        return com.briravio.chantillyDLFR.R.string.rationale_camera;
    }

    @Override
    public int getLocationRationaleId() {
        return com.briravio.chantillyDLFR.R.string.rationale_location;
    }

    @Override
    public int getAppVersionViewId() {
        return com.briravio.chantillyDLFR.R.id.version;
    }
}
