package app.notification;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.briravio.chantillyDLFR.R;

@RunWith(RobolectricTestRunner.class)
public class DoubleProgressDialogIdsTest {

    @Test
    public void showsProgressAndPercentInTheAppLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DoubleProgressDialogIds dialog = new DoubleProgressDialogIds(activity);
        dialog.setMax(4, 0);
        dialog.show();
        dialog.setMessage("Téléchargement");
        dialog.setProgress(1);
        ShadowLooper.idleMainLooper();

        ProgressBar bar = dialog.findViewById(R.id.progress);
        assertEquals(4, bar.getMax());
        assertEquals(1, bar.getProgress());
        assertEquals("Téléchargement", dialog.messageView.getText().toString());
        assertEquals("25%", dialog.percentView.getText().toString());
    }
}
