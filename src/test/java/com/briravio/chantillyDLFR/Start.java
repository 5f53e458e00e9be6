package com.briravio.chantillyDLFR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.briravio.android.APlayer;
import com.briravio.android.APlayerLauncher;
import com.briravio.android.CameraScreensTest;
import com.briravio.android.virtualVisit.VisitTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import processing.core.PApplet;

/**
 * The start (stubs/start.sh runs it, with the content-server stand-in up): the app as a phone runs
 * it, under Robolectric. Main (or, with the argument "limousin", LimousinMain) is launched and
 * downloads the content, the player it starts shows its pages; each page the WebView loads is
 * printed (its URL, then its HTML) on stdout, the app's own output goes to stderr. Typed lines act
 * as a finger: a URL is what a link tap sends through the page's jsGo bridge, name.method(args)
 * what a page's script calls on its bridge of that name, "ok" and "cancel" press the dialog's
 * buttons, "menu <title>" selects an options-menu item, "back" is the back key; end of input ends
 * the run. With the arguments "camera <activity class> <item id>", it downloads as the second
 * player's launcher does, then does that player's part for a camera screen (see camera).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The start's arguments (a system property, as the test runs in Robolectric's class loader). */
    static final String[] args = System.getProperty("start.args", "").split(" ");

    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final PrintStream screen = System.out;
    ShadowWebView web;
    Object shown;
    Dialog dialog;
    /** The thread that the page's bridges are called on, as a WebView's: one of its own with a Looper. */
    Handler bridges;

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

    /** Whether the media file a MediaPlayer is given is there (a path, a file or content URI; an open descriptor is). */
    static boolean exists(Context context, DataSource source) {
        Uri uri = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource"));
        if ("content".equals(uri.getScheme())) {
            try {
                context.getContentResolver().openFileDescriptor(uri, "r").close();
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
        return !("file".equals(uri.getScheme()) || uri.toString().startsWith("/")) || new File(uri.getPath()).exists();
    }

    /** Calls the method of the page's bridge on the bridges' thread, as a WebView does, and prints what it returns. */
    void call(Object bridge, Method method, Object... parameters) throws Exception {
        method.setAccessible(true);
        FutureTask<Object> called = new FutureTask<>(() -> method.invoke(bridge, parameters));
        bridges.post(called);
        await(called::isDone, 60000);
        Object returned = called.get();
        if (method.getReturnType() != void.class) screen.println("== returned " + returned);
    }

    /** What a page's script calls: name.method('text', 12, true) on the page's bridge of that name. */
    void call(String name, String method, String arguments) throws Exception {
        Object bridge = web.getJavascriptInterface(name);
        List<String> values = new ArrayList<>();
        for (Matcher value = Pattern.compile("'[^']*'|\"[^\"]*\"|[^,\\s][^,]*").matcher(arguments); value.find(); )
            values.add(value.group().trim());
        for (Method candidate : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != values.size()
                    || !candidate.isAnnotationPresent(JavascriptInterface.class)) continue;
            Object[] parameters = new Object[values.size()];
            for (int i = 0; i < parameters.length; i++) {
                String text = values.get(i);
                Class<?> type = candidate.getParameterTypes()[i];
                parameters[i] = text.matches("'.*'|\".*\"") ? text.substring(1, text.length() - 1)
                        : type == boolean.class ? (Object) Boolean.valueOf(text) : type == int.class ? (Object) Integer.valueOf(text)
                        : type == long.class ? (Object) Long.valueOf(text) : type == float.class ? (Object) Float.valueOf(text)
                        : type == double.class ? (Object) Double.valueOf(text) : text;
            }
            call(bridge, candidate, parameters);
            return;
        }
        screen.println("== no bridge method " + name + "." + method + " with " + values.size() + " arguments");
    }

    /**
     * Starts the camera screen with the extras that PlayerLauncher puts for the item (the content's
     * folders, the JSON of its topic 4), plus the screen's parameters (lf/limousin/<Name>Parameters.json)
     * when the look and feel has them, held sideways; runs its frames. Typed lines: "orient <azimuth>
     * <pitch> <roll>" (the orientation sensor's reading), "tap <x> <y>", "back"; the result it
     * returns is printed (code, then its data's extras).
     */
    void camera(String root, String screenClass, String item, BufferedReader in) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Class<? extends PApplet> type = Class.forName(screenClass).asSubclass(PApplet.class);
        Intent intent = CameraScreensTest.intent(root, type, item);
        RuntimeEnvironment.setQualifiers("+land");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        activity(intent);
        PApplet sketch = Robolectric.buildActivity(type, intent).setup().get();
        // frames as a phone runs them, for the screen's start (its first seconds), then after each line
        await(() -> { sketch.handleDraw(); return sketch.isFinishing(); }, 4000);
        for (String line; !sketch.isFinishing() && (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("orient") && words.length == 4) {
                float[] values = {Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])};
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, values).setTimestamp(System.nanoTime()).build());
            } else if (words[0].equals("tap") && words.length == 3) {
                VisitTest.tap(sketch, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            } else if (words[0].equals("back")) {
                sketch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                sketch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            await(() -> { sketch.handleDraw(); return sketch.isFinishing(); }, 1000);
        }
        if (!sketch.isFinishing()) return;
        Intent data = shadowOf(sketch).getResultIntent();
        StringBuilder result = new StringBuilder("== result " + shadowOf(sketch).getResultCode());
        for (String key : data != null && data.getExtras() != null ? data.getExtras().keySet() : Collections.<String>emptySet())
            result.append(' ').append(key).append('=').append(data.getExtras().get(key));
        screen.println(result);
    }

    @Test
    public void run() throws Exception {
        System.setOut(System.err);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a media file that is there plays for a second (the start's duration, not the file's);
        // one that is missing fails to open, as on a phone
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> exists(app, source) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        Class<? extends APlayerLauncher> launcherClass = args[0].equals("limousin") || args[0].equals("camera") ? LimousinMain.class : Main.class;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        APlayerLauncher main = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        Intent[] started = new Intent[1];
        if (!await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 60000))
            throw new AssertionError("the launcher started nothing");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        if (args[0].equals("camera")) {
            camera(started[0].getStringExtra("appData"), args[1], args[2], in);
            return;
        }
        activity(started[0]);
        Class<? extends APlayer> playerClass = Class.forName(started[0].getComponent().getClassName()).asSubclass(APlayer.class);
        ActivityController<? extends APlayer> controller = Robolectric.buildActivity(playerClass, started[0]).create();
        APlayer player = controller.get();
        web = shadowOf(player.webView);
        web.performSuccessfulPageLoadClientCallbacks(); // the WebView tells its client of each page, as a phone's does
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        bridges = new Handler(bridgeThread.getLooper());
        controller.start().postCreate(null).resume().visible();
        show(player);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            Matcher script = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)").matcher(line);
            if (line.equals("back")) {
                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if ((line.equals("ok") || line.equals("cancel")) && dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(line.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (line.startsWith("menu ")) {
                // the menu key opens the options menu, a tap on the item's title selects it
                View decor = player.getWindow().getDecorView();
                decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                Menu menu = shadowOf(player).getOptionsMenu();
                MenuItem item = null;
                for (int i = 0; menu != null && i < menu.size(); i++)
                    if (menu.getItem(i).getTitle().toString().equals(line.substring(5).trim())) item = menu.getItem(i);
                if (item == null) screen.println("== no menu item " + line.substring(5).trim());
                else menu.performIdentifierAction(item.getItemId(), 0);
            } else if (script.matches()) {
                call(script.group(1), script.group(2), script.group(3));
            } else if (line.length() > 0) {
                call(web.getJavascriptInterface("jsGo"), APlayer.JSPageChanger.class.getMethod("go", String.class), line); // a link tap
            } else continue;
            show(player);
        }
    }
}
