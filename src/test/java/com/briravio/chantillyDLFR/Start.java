package com.briravio.chantillyDLFR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.briravio.android.APlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start (stubs/start.sh runs it, with the content-server stand-in up): the app as a phone runs
 * it, under Robolectric. Main is launched from the home screen and downloads the content, the Player
 * it starts shows its pages; each page the WebView loads is printed (its URL, then its HTML) on
 * stdout, the app's own output goes to stderr. Typed lines act as a finger: a URL is what a link
 * tap sends through the page's jsGo bridge, "back" is the back key; end of input ends the run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final PrintStream screen = System.out;
    ShadowWebView web;
    Object shown;
    Dialog dialog;

    /** Runs the main looper until the condition holds or the time (ms) is out. */
    static boolean await(java.util.function.BooleanSupplier condition, long time) throws InterruptedException {
        for (long end = System.currentTimeMillis() + time; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the clock runs as on a phone
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    void activity(Intent started) {
        screen.println("== activity " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction()));
    }

    /**
     * Prints the pages, dialogs and activities shown until none comes for a second (or 20 s for the
     * first; at the start, until the first page).
     */
    void show(Activity player) throws InterruptedException {
        long wait = 20000;
        while (await(() -> web.getLastLoadDataWithBaseURL() != shown || ShadowDialog.getLatestDialog() != dialog
                || shadowOf(player).peekNextStartedActivity() != null, wait)) {
            Intent started = shadowOf(player).getNextStartedActivity();
            if (started != null) activity(started);
            if (web.getLastLoadDataWithBaseURL() != shown) {
                shown = web.getLastLoadDataWithBaseURL();
                screen.println("== page " + web.getLastLoadDataWithBaseURL().baseUrl);
                screen.println(web.getLastLoadDataWithBaseURL().data);
            }
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                screen.println("== dialog " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage()
                        : dialog.getClass().getSimpleName()));
            }
            wait = shown != null ? 1000 : 20000;
        }
        if (wait > 1000) screen.println("== no page");
        screen.flush();
    }

    @Test
    public void run() throws Exception {
        System.setOut(System.err);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // sounds play for a second
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        Intent[] started = new Intent[1];
        if (!await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 60000))
            throw new AssertionError("the launcher started nothing");
        activity(started[0]);
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, started[0]).create();
        Player player = controller.get();
        web = shadowOf(player.webView);
        web.performSuccessfulPageLoadClientCallbacks(); // the WebView tells its client of each page, as a phone's does
        controller.start().postCreate(null).resume().visible();
        show(player);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("back")) {
                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (line.length() > 0) {
                // as a WebView calls its JavaScript interfaces: on a thread of its own
                String url = line;
                Thread tap = new Thread(() -> ((APlayer.JSPageChanger) web.getJavascriptInterface("jsGo")).go(url));
                tap.start();
                tap.join();
            } else continue;
            show(player);
        }
    }
}
