package share;

import android.app.Activity;
import android.content.Intent;

import app.container.AppContext;
import app.web.Localizer;

/**
 * Shares a link through the apps that send text (JS bridge "shareDialog"). Without a link, the
 * application's store page is shared.
 */
public abstract class ShareDialog {

    public abstract void showAlertDialog(String url);

    public static void showShareDialog(String url, Activity activity, AppContext context) {
        String text = (url != null && url.length() != 0) ? url
                : "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, Localizer.translate("poi.share")));
    }
}
