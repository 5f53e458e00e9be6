// Stand-in for Play services' update callback (renamed here): the dialog shown while Play services
// update, and the resolution that waits for it.
package app.api.manager;

import android.app.Dialog;

public class DialogCallback {

    public final Runnable resolution;
    public final Dialog dialog;

    public DialogCallback(Runnable resolution, Dialog dialog) {
        this.resolution = resolution;
        this.dialog = dialog;
    }
}
