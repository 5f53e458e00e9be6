package com.briravio.chantillyDLFR;

import com.briravio.android.APlayerSDK26;
import com.briravio.android.timemachine.TM_Haircross;
import com.briravio.application.limousin.APlayerImpl;

import app.routes.RoutesHelper;

import java.util.Vector;

/**
 * Second lecteur (limousin) de cette application : les pages des destinations, et la machine à
 * remonter le temps pour les éléments qui l'appellent.
 */
public class LimousinPlayer extends APlayerImpl {

    @Override
    public Class<?> getLocationServiceClass() {
        return LocationService.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fond;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.progress;
    }

    @Override
    public int getProgressBarId() {
        return R.id.progressbar_default;
    }

    @Override
    public int getAppVersionViewId() {
        return R.id.version;
    }

    @Override
    public Class<?> getVideoActivityClass() {
        return LectureVideo.class;
    }

    @Override
    public int getNoConnexionMessageId() {
        return R.string.noGpsDialogMessage;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return LimousinMain.class;
    }

    @Override
    public String getLocaleCode() {
        return getString(R.string.lang);
    }

    @Override
    public int getCameraRationaleId() {
        return R.string.rationale_camera;
    }

    @Override
    public int getLocationRationaleId() {
        return R.string.rationale_location;
    }

    @Override
    public String[] getMapIds() {
        return new String[] { "gui_map_fr" };
    }

    @Override
    public String getAppKey() {
        return getString(R.string.app_name);
    }

    @Override
    public String getDataDirName() {
        return getString(R.string.targetApp);
    }

    @Override
    public String getRoutesBaseUrl() {
        return getDataDirName() + "-DL-" + getString(R.string.lang) + ".CRC";
    }

    @Override
    public int getMaxDownloads() {
        return R.drawable.icon_app;
    }

    @Override
    public Class<?> getActivityClass() {
        return TM_Haircross.class;
    }

    @Override
    public APlayerSDK26 getPlayer() {
        return this;
    }

    /** The routes of the home page number their stops on the map. */
    @Override
    public void addExtraTasks(Vector initializers) {
        initializers.add(new RoutesHelper());
    }
}
