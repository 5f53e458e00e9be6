/*
 * Wraps each JavaScript-facing helper of the player in a subclass whose overrides call super while
 * carrying @JavascriptInterface. From API 17, WebView exposes only methods with that annotation to
 * JavaScript. The create factory methods override those of the base player so that it builds these
 * bridge types instead of the plain helpers. No override changes arguments, results or side
 * effects, so all behaviour stays in the base classes.
 */
package com.briravio.android;

import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import com.briravio.android.noConnexion.NoConnexionDialog;
import com.briravio.font.FontManager;
import com.briravio.font.FontSizeSettings;

/**
 * Re-declares the JavaScript-facing methods with @JavascriptInterface so that they are exposed to the WebView.
 */
public abstract class APlayerSDK17 extends APlayer {

    /**
     * Static nested class, so it holds no implicit player reference and takes the player
     * explicitly for the base constructor.
     */
    public static class GlMapViewSyncBridge extends APlayer.GLMapViewSync {
        public GlMapViewSyncBridge(APlayer APlayer) {
            super(APlayer);
        }

        /**
         * hide and setValues return the base method's boolean unchanged; print forwards its
         * message string.
         */
        @Override
        @JavascriptInterface
        public boolean hide() {
            return super.hide();
        }

        @Override
        @JavascriptInterface
        public void print(String msg) {
            super.print(msg);
        }

        /**
         * Both setValues overloads are re-declared, so the form with and the form without the
         * trailing visibility argument stay reachable from JavaScript.
         */
        @Override
        @JavascriptInterface
        public boolean setValues(boolean visible, String format, int x1, int y1, int x2, int y2) {
            return super.setValues(visible, format,  x1,  y1,  x2,  y2);
        };

        @Override
        @JavascriptInterface
        public boolean setValues(boolean visible, String format, int x1, int y1, int x2, int y2, int visibility) {
            return super.setValues(visible, format,  x1,  y1,  x2,  y2, visibility);
        };
    }

    /**
     * Inner class that passes the enclosing player, APlayerSDK17.this, to the base constructor, so
     * it can only be created from a player instance.
     */
    public class MapManagerJsBridge extends APlayer.MapManagerJS {
        public MapManagerJsBridge() {
            super(APlayerSDK17.this);
        }

        /**
         * Each map method forwards its float arguments in the same order, including
         * forceViewOnTwoPointsWithBestDetails, whose third parameter is named screenX2.
         */
        @Override
        @JavascriptInterface
        public void forceViewOnPoint(float mapX, float mapY, float newScale) {
            super.forceViewOnPoint(mapX, mapY, newScale);
        }

        @Override
        @JavascriptInterface
        public void forceViewOnTwoPointsWithBestDetails(float mapX1, float mapY1, float screenX2,
                                                        float mapY2) {
            super.forceViewOnTwoPointsWithBestDetails(mapX1, mapY1, screenX2, mapY2);
        }

        @Override
        @JavascriptInterface
        public void refocus() {
            super.refocus();
        }

        @Override
        @JavascriptInterface
        public void setViewOnUserPosAndCoord(float azimuth, float scale) {
            super.setViewOnUserPosAndCoord(azimuth, scale);
        }

        /**
         * setOrientationMode takes an int mode and changeOrientation takes none; both, like zoomIn
         * and zoomOut, return nothing to JavaScript.
         */
        @Override
        @JavascriptInterface
        public void setOrientationMode(int orientationMode) {
            super.setOrientationMode(orientationMode);
        }

        @Override
        @JavascriptInterface
        public void changeOrientation() {
            super.changeOrientation();
        }

        @Override
        @JavascriptInterface
        public void zoomIn() {
            super.zoomIn();
        }

        @Override
        @JavascriptInterface
        public void zoomOut() {
            super.zoomOut();
        }
    }

    /**
     * Inner class whose soundLocal flag goes straight to the base constructor.
     */
    public class JsSoundPlayerBridge extends APlayer.JsSoundPlayer {
        public JsSoundPlayerBridge(boolean soundLocal) {
            super(soundLocal);
        }

        @Override
        @JavascriptInterface
        public boolean canPause() {
            return super.canPause();
        }

        @Override
        @JavascriptInterface
        public boolean canSeekBackward() {
            return super.canSeekBackward();
        }

        @Override
        @JavascriptInterface
        public boolean canSeekForward() {
            return super.canSeekForward();
        }

        /**
         * The query methods hand the base player's ints and booleans back unchanged, e.g.
         * getDuration and getCurrentPosition.
         */
        @Override
        @JavascriptInterface
        public int getAudioSessionId() {
            return super.getAudioSessionId();
        }

        @Override
        @JavascriptInterface
        public int getBufferPercentage() {
            return super.getBufferPercentage();
        }

        @Override
        @JavascriptInterface
        public int getCurrentPosition() {
            return super.getCurrentPosition();
        }

        @Override
        @JavascriptInterface
        public int getDuration() {
            return super.getDuration();
        }

        @Override
        @JavascriptInterface
        public boolean isPlaying() {
            return super.isPlaying();
        }

        /**
         * onPrepared takes a MediaPlayer and is annotated like the rest, so it is exposed to
         * JavaScript along with the playback controls.
         */
        @Override
        @JavascriptInterface
        public void onPrepared(MediaPlayer mp) {
            super.onPrepared(mp);
        }

        @Override
        @JavascriptInterface
        public void pause() {
            super.pause();
        }

        /**
         * The Lf and Nc play methods each come with and without MC and with an optional
         * cancellable flag; every one forwards its arguments unchanged.
         */
        @Override
        @JavascriptInterface
        public void  pauseNcSoundWithoutMC(String sound) {
            super.pauseNcSoundWithoutMC(sound);
        }

        @Override
        @JavascriptInterface
        public void play() {
            super.play();
        }

        @Override
        @JavascriptInterface
        public void  playLfSound(String sound, boolean launchVideo) {
            super.playLfSound(sound, launchVideo);
        }

        @Override
        @JavascriptInterface
        public void  playLfSound(String sound, boolean launchVideo, boolean cancellable) {
            super.playLfSound(sound, launchVideo, cancellable);
        }

        @Override
        @JavascriptInterface
        public void  playLfSoundWithoutMC(String sound, boolean launchVideo) {
            super.playLfSoundWithoutMC(sound, launchVideo);
        }

        @Override
        @JavascriptInterface
        public void  playLfSoundWithoutMC(String sound, boolean launchVideo, boolean cancellable) {
            super.playLfSoundWithoutMC(sound, launchVideo, cancellable);
        }

        @Override
        @JavascriptInterface
        public void  playNcSound(String sound, boolean launchVideo) {
            super.playNcSound(sound, launchVideo);
        }

        @Override
        @JavascriptInterface
        public void  playNcSound(String sound, boolean launchVideo, boolean cancellable) {
            super.playNcSound(sound, launchVideo, cancellable);
        }

        @Override
        @JavascriptInterface
        public void  playNcSoundWithoutMC(String sound, boolean launchVideo) {
            super.playNcSoundWithoutMC(sound, launchVideo);
        }

        @Override
        @JavascriptInterface
        public void  playNcSoundWithoutMC(String sound, boolean launchVideo, boolean cancellable) {
            super.playNcSoundWithoutMC(sound, launchVideo, cancellable);
        }

        /**
         * release, seekTo, start and stop complete the set; seekTo passes its int position as
         * given.
         */
        @Override
        @JavascriptInterface
        public void release() {
            super.release();
        }

        @Override
        @JavascriptInterface
        public void seekTo(int pos) {
            super.seekTo(pos);
        }

        @Override
        @JavascriptInterface
        public void start() {
            super.start();
        }

        @Override
        @JavascriptInterface
        public void stop() {
            super.stop();
        }
    }

    /**
     * Static and built with no arguments, so each instance is independent of any player.
     */
    public static class FontManagerBridge extends FontManager {
        @Override
        @JavascriptInterface
        public boolean canDescrease() {
            return super.canDescrease();
        }

        @Override
        @JavascriptInterface
        public boolean canIncrease() {
            return super.canIncrease();
        }

        @Override
        @JavascriptInterface
        public void descreaseFontSize() {
            super.descreaseFontSize();
        }

        /**
         * getBodyClass hands the base manager's string back to JavaScript unchanged.
         */
        @Override
        @JavascriptInterface
        public String getBodyClass() {
            return super.getBodyClass();
        }

        @Override
        @JavascriptInterface
        public FontSizeSettings.FontSize getFontSize() {
            return super.getFontSize();
        }

        @Override
        @JavascriptInterface
        public void increaseFontSize() {
            super.increaseFontSize();
        }

        /**
         * Three fixed sizes, L, M and XL, can be set directly, besides the increase and decrease
         * steps.
         */
        @Override
        @JavascriptInterface
        public void setFontSizeL() {
            super.setFontSizeL();
        }

        @Override
        @JavascriptInterface
        public void setFontSizeM() {
            super.setFontSizeM();
        }

        @Override
        @JavascriptInterface
        public void setFontSizeXL() {
            super.setFontSizeXL();
        }
    }

    /**
     * Inner class, so each instance belongs to the player that created it in createVideoPlayer.
     */
    public class JsVideoPlayerBridge extends APlayer.JsVideoPlayer {
        public JsVideoPlayerBridge() {
            super();
        }

        @Override
        @JavascriptInterface
        public void playVideo(String url) {
            super.playVideo(url);
        }

        /**
         * playVideoNoResume forwards the same url string to its own base method, as playVideo
         * does.
         */
        @Override
        @JavascriptInterface
        public void playVideoNoResume(String url) {
            super.playVideoNoResume(url);
        }
    }

    /**
     * Static like GlMapViewSyncBridge, so createPageChanger passes the player explicitly.
     */
    public static class JsPageChangerBridge extends APlayer.JSPageChanger {
        public JsPageChangerBridge(APlayer APlayer) {
            super(APlayer);
        }

        @Override
        @JavascriptInterface
        public String getSVG(String anchor) {
            return super.getSVG(anchor);
        }

        @Override
        @JavascriptInterface
        public void go(String url) {
            super.go(url);
        }

        @Override
        @JavascriptInterface
        public void goBack() {
            super.goBack();
        }

        @Override
        @JavascriptInterface
        public void goBack(String data) {
            super.goBack(data);
        }

        /**
         * goDelayed forwards the delay in milliseconds untouched; both goBack overloads are
         * re-declared, so the form with a data string stays reachable too.
         */
        @Override
        @JavascriptInterface
        public void goDelayed(String url, int delayInMillis) {
            super.goDelayed(url, delayInMillis);
        }

        @Override
        @JavascriptInterface
        public void unload() {
            super.unload();
        }
    }

    /**
     * The one method annotated on the player class itself rather than on a nested helper; it only
     * calls super.
     */
    @Override
    @JavascriptInterface
    public void displayExitDialog() {
        super.displayExitDialog();
    }


    /**
     * Returns the GLMapViewSync object to be used to deal with OpenGL view
     *
     * @return an object that enables synchronisation between Javascript and Opengl texture renderer
     */
    @Override
    public GLMapViewSync createMapViewSync() {
        // Each call creates a new bridge bound to this player; nothing is cached here.
        return new GlMapViewSyncBridge(this);
    }

    /**
     * Returns the JsLogger object to be called by JS for any logging operation
     *
     * @return an JsLogger object
     */
    @Override
    public JSLogger createJsLogger() {
        // Anonymous subclass: the logger has no named bridge, so the annotation is added inline on
        // log.
        return new JSLogger() {
            @Override
            @JavascriptInterface
            public void log(String msg) {
                super.log(msg);
            }
        };
    }

    /**
     * Creates the inner MapManagerJsBridge, which takes this player implicitly.
     */
    @Override
    public MapManagerJS createMapManager() {
        return new MapManagerJsBridge();
    }

    @Override
    public NoConnexionDialog createNoConnexionDialog() {
        // Also anonymous; the dialog is built with this activity, and only showAlertDialog is
        // re-declared for JavaScript.
        return  new NoConnexionDialog(this) {
            @Override
            @JavascriptInterface
            public void showAlertDialog() {
                super.showAlertDialog();
            }
        };
    }

    @Override
    public JSPageChanger createPageChanger() {
        return new JsPageChangerBridge(this);
    }

    @Override
    public FontManager createFontManager() {
        // Unlike most of the other factories, the font bridge gets no reference to this player.
        return new FontManagerBridge();
    }

    @Override
    public JsVideoPlayer createVideoPlayer() {
        return new JsVideoPlayerBridge();
    }
}
