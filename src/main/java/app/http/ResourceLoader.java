package app.http;

import app.container.AppContext;

/**
 * Serves the player's pages, SVG and text by URL, in process.
 */
public interface ResourceLoader {

    interface TextCallback {
        void onText(String text);
    }

    void requestHtml(String url, TextCallback callback);

    void requestSvg(String url, TextCallback callback);

    /** Serves on the caller's thread: the callback has the text when this returns. */
    void requestSvgSync(String url, TextCallback callback);

    void onReady();

    AppContext getHandler();

    default void loadHtml(String url, TextCallback callback) {
        requestHtml(url, callback);
    }

    default void loadSvg(String url, TextCallback callback) {
        requestSvgSync(url, callback);
    }

    default void loadText(String url, TextCallback callback) {
        requestSvg(url, callback);
    }

    default AppContext getContext() {
        return getHandler();
    }

    default AppContext getServerContext() {
        return getHandler();
    }
}
