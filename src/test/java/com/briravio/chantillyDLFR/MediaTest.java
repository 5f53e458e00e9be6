package com.briravio.chantillyDLFR;

import static com.briravio.chantillyDLFR.PlayerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.briravio.android.APlayer;
import com.briravio.font.FontManager;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

/**
 * The bridges that the pages call on the started player (sounds, videos, font size), its menu and
 * the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    Player player;
    ShadowWebView web;

    @Before
    public void start() throws Exception {
        player = PlayerTest.start();
        web = shadowOf(player.webView);
    }

    /** Follows a link as a tap does, and tells the player that the WebView shows the page. */
    String go(String url) throws Exception {
        ShadowWebView.LoadDataWithBaseURL shown = PlayerTest.go(web, url);
        web.getWebViewClient().onPageStarted(player.webView, shown.baseUrl, null);
        web.getWebViewClient().onPageFinished(player.webView, shown.baseUrl);
        return shown.data;
    }

    @Test
    public void theFontSizeChangesTheBodyClassAndStaysForTheNextPages() throws Exception {
        FontManager font = (FontManager) web.getJavascriptInterface("fontManager");

        font.setFontSizeL();
        assertEquals("fontSize_L", font.getBodyClass());
        assertTrue(go("getHomePage").contains("class=\"fontSize_L page_accueil"));
        // the menu's A+ and A- items
        shadowOf(player).clickMenuItem(R.id.item_a_plus);
        assertTrue(go("getInfoFoi?id=44-eglise").contains("fontSize_XL"));
        shadowOf(player).clickMenuItem(R.id.item_a_minus);
        shadowOf(player).clickMenuItem(R.id.item_a_minus);
        assertTrue(go("getHomePage").contains("class=\"fontSize_M page_accueil"));
    }

    @Test
    public void backOnTheHomePageAndTheMenuAskToExit() throws Exception {
        go("getHomePage");
        go("getInfoFoi?id=44-eglise");
        // back from a page goes back
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(await(() -> web.getLastLoadDataWithBaseURL().baseUrl.contains("getInfoFoi?id=10-homepage")));
        assertEquals(null, ShadowDialog.getLatestDialog());
        // back on the home page asks to exit; the menu's exit item too
        web.getWebViewClient().onPageStarted(player.webView, web.getLastLoadDataWithBaseURL().baseUrl, null);
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(player).clickMenuItem(R.id.item_exit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(asked, exit);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aSoundPlaysPausesAndEnds() throws Exception {
        APlayer.JsSoundPlayer sound = (APlayer.JsSoundPlayer) web.getJavascriptInterface("jsSoundPlayer");

        sound.playNcSoundWithoutMC("FR/cloche.wav", true);
        assertTrue(sound.isPlaying());
        // pausing keeps the position, playing goes on from it to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        sound.pause();
        assertFalse(sound.isPlaying());
        int at = sound.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(at, sound.getCurrentPosition());
        sound.play();
        assertTrue(sound.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(sound.isPlaying());
        // another sound releases the player of the one before
        MediaPlayer first = sound.mediaPlayer;
        sound.playNcSoundWithoutMC("FR/cloches.wav", true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void aVideoStartsItsActivityAndPvFollowsItsReturn() throws Exception {
        APlayer.JsVideoPlayer video = (APlayer.JsVideoPlayer) web.getJavascriptInterface("videoPlayer");
        APlayer.JsSoundPlayer sound = (APlayer.JsSoundPlayer) web.getJavascriptInterface("jsSoundPlayer");
        sound.playNcSoundWithoutMC("FR/cloche.wav", true);

        // the page's sound stops for the video
        video.playVideo("FR/moulin.mp4");
        assertFalse(sound.isPlaying());

        Intent started = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(LectureVideo.class.getName(), started.getComponent().getClassName());
        String uri = started.getStringExtra("video");
        // the page provider serves the content's file
        assertEquals(new File(APlayer.localFiles, "NC/FR/moulin.mp4").length(),
                player.getContentResolver().openInputStream(Uri.parse(uri)).readAllBytes().length);
        LectureVideo screen = Robolectric.buildActivity(LectureVideo.class, started).setup().get();
        assertEquals(uri, shadowOf((VideoView) screen.findViewById(R.id.videos)).getVideoURIString());

        shadowOf(player).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("javascript:pv();", web.getLastLoadedUrl());
    }
}
