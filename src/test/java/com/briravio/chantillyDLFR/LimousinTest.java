package com.briravio.chantillyDLFR;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.briravio.android.APlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LimousinTest {

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void starts() throws Exception {
        File dataDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wpd/chantilly");
        Path content = new File("stubs/content").toPath();
        try (Stream<Path> files = Files.walk(content)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dataDir.toPath().resolve(content.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to);
            }
        }
        LimousinMain main = Robolectric.buildActivity(LimousinMain.class).get();
        main.launchInfo = main.new LaunchInfo("chantilly", dataDir.getPath());
        Intent intent = main.launchInfo.buildIntent();
        LimousinPlayer player = Robolectric.buildActivity(LimousinPlayer.class, intent).setup().get();
        ShadowWebView web = shadowOf(player.webView);
        assertTrue(await(() -> web.getLastLoadDataWithBaseURL() != null));
        System.out.println("URL " + web.getLastLoadDataWithBaseURL().baseUrl);
        System.out.println(web.getLastLoadDataWithBaseURL().data);
    }
}
