package com.briravio.chantillyDLFR;

import app.feedback.AbstractProgressDialog;
import app.notification.DoubleProgressDialogIds;

import com.briravio.application.limousin.AMain;

/**
 * Lanceur du second lecteur (limousin) : télécharge les données puis démarre {@link LimousinPlayer}
 */
public class LimousinMain extends AMain {

    @Override
    public int getRetryMessageRes() {
        return R.string.essai;
    }

    @Override
    public String getDownloadId() {
        return getString(R.string.lang);
    }

    @Override
    public Class<?> getServiceClass() {
        return LocationService.class;
    }

    @Override
    public int getNoNetworkRes() {
        return R.string.noCxForUpdates;
    }

    @Override
    public int getWifiErrorRes() {
        return R.string.noCxToDownload;
    }

    @Override
    public int getDownloadFailedRes() {
        return R.string.noDataForApp;
    }

    @Override
    public int getExitMessageRes() {
        return R.string.noDataNoConnexionMessage;
    }

    @Override
    public int getExitButtonRes() {
        return R.string.noDataNoConnexionOk;
    }

    @Override
    public int getExitTitleRes() {
        return R.string.noDataNoConnexionTitle;
    }

    @Override
    public int getMissingAppRes() {
        return R.string.noData;
    }

    @Override
    public Class<?> getLauncherClass() {
        return LimousinPlayer.class;
    }

    @Override
    public String mapRemoteName(String remoteLabel) {
        return getString(R.string.app_name);
    }

    @Override
    public int getUpdateMessageRes() {
        return R.string.roamingConnexionMessage;
    }

    @Override
    public int getCancelButtonRes() {
        return R.string.roamingConnexionNotOk;
    }

    @Override
    public int getUpdateButtonRes() {
        return R.string.roamingConnexionOk;
    }

    @Override
    public int getUpdateTitleRes() {
        return R.string.roamingConnexionTitle;
    }

    @Override
    public String getAppName() {
        return getString(R.string.targetApp);
    }

    @Override
    public int getProgressRes() {
        return R.string.updateInProgress;
    }

    @Override
    public int getSuccessRes() {
        return R.string.updated;
    }

    @Override
    public int getVersionViewId() {
        return R.id.version;
    }

    @Override
    public void onPreCreate() {
        setContentView(R.layout.fond);
    }

    @Override
    public AbstractProgressDialog createProgressDialog() {
        return new DoubleProgressDialogIds(this);
    }

    @Override
    public void onRestartRequested() {
        com.briravio.android.FenixActivity.restart(this, FenixActivity.class);
    }

    @Override
    public int getDownloadingRes() {
        return R.string.uptodate;
    }

    @Override
    public String getUrlTemplate() {
        return getString(R.string.baseURL);
    }

    @Override
    public int getErrorRes() {
        return R.string.cannotStartApp;
    }

    @Override
    public int getCheckFailedRes() {
        return R.string.cannotUpdate;
    }

    @Override
    public int getStartingRes() {
        return R.string.checkForUpdates;
    }

    @Override
    public int getCheckingRes() {
        return R.string.downloading;
    }
}
