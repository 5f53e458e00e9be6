/*
 * Supplies the layout and view resource ids for a progress dialog with a primary and a secondary
 * bar, by overriding the getters of the inherited progress dialog base.
 */
package app.notification;

import android.content.Context;

import com.briravio.chantillyDLFR.R;

import app.feedback.AbstractProgressDialog;

public class DoubleProgressDialogIds extends AbstractProgressDialog {

    public DoubleProgressDialogIds (Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_double_progress;    // Hook method
    }

    @Override
    public int getMessageViewId() {
        return R.id.message_dl;    // Hook method
    }

    @Override
    public int getEtaViewId() {
        return R.id.progress_number;    // Hook method
    }

    @Override
    public int getPercentViewId() {
        return R.id.progress_percent;    // Hook method
    }

    @Override
    public int getProgressBarId() {
        return R.id.progress;    // Hook method
    }

    @Override
    public int getCountViewId() {
        // Returns -1 rather than an R.id value, because this layout names no count view.
        return -1;    // Hook method
    }

    @Override
    public int getSecondaryProgressBarId() {
        return R.id.secondaryProgress;
    }
}
