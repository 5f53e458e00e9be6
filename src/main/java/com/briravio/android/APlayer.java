/*
 * Runs a content player as an abstract Android activity: a WebView shows pages fetched through the
 * shared resource loader, and JavaScript interfaces let those pages navigate, play sounds and
 * videos, and place a GLES map over the page. Navigation goes from JSPageChanger through
 * UrlNavigation on uiHandler, then sendUrl and UrlHandler, to resolveUrl, whose HtmlLoadCallback
 * puts the HTML into the WebView. GLMapViewSync messages make uiHandler size and show the map
 * container, which initGlesMap builds and destroyGlesMap removes, while readyFlag holds back the
 * threads that forward map commands. Static fields keep the bridge, location host, subscription
 * and history across activity instances, and onCreate must run first.
 */
package com.briravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravio.android.gles.AGlesRenderer;
import com.briravio.android.gles.DefaultGlesFactory;
import com.briravio.android.gles.GlesMapRenderer;
import com.briravio.android.gles.GlesSurfaceView;
import com.briravio.android.gles.GlesView;
import com.briravio.android.gles.SvgDocument;
import com.briravio.android.gles.SvgElement;
import com.briravio.android.location.LocationService;
import com.briravio.android.noConnexion.NoConnexionDialog;
import com.briravio.font.FontManager;
import com.briravio.font.FontSizeSettings;

import app.feedback.FeedbackPlayer;
import app.feedback.GestureListener;
import app.feedback.ServerProbe;
import app.feedback.Subscription;
import app.feedback.VolumeControl;

import app.belrirel.xml.SyncParser;

import app.server.ServerConfig;

import app.portal.ContextKeys;
import app.portal.DefaultSession;
import app.portal.PortalConfig;
import app.portal.PortalContext;

import app.portal2.AbstractPortalInitializer;
import app.portal2.BridgeCommandHandler;
import app.portal2.PortalKeys;

import app.history.HistoryStore;
import app.history.HistoryUrls;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;

import app.file.FileRoot;
import app.file.RootHolder;
import app.file.RootSource;

import app.location2.LocationSource;
import app.location2.LocationTracker;

import app.web.Localizer;
import app.metrics.LogSink;
import app.mapview.handlers.HistoryInitializer;
import app.poi3.PoiPositionListener;
import app.slideshow.model.Settings2;

import app.push2.PushConstants;
import app.push2.PushListener;

import logging.DefaultLogger;
import logging.Logger;

import geo.shape.Box;

import media.MediaSuspender;

import fonts.FontSizeProvider;

import layer.Layer;

import path.PathSink;

import setup.AbstractPortalSetup;

import app.info.AppInfo;

import app.http.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the locale, the layout and view ids, the activity classes, the GLES view, the
 * sound and video players, the portal listener and the server configuration; most other hooks are
 * overridable methods with defaults further down.
 */
public abstract class APlayer extends Activity implements CallbackHolder.HostCallbacks, AGlesRenderer.RendererListener,
		VolumeControl, PathSink, LocationHost.LocationListener2, PoiPositionListener {

	/**
	 * These statics outlive a single activity instance: onCreate reuses an existing bridge and
	 * locationHost instead of building new ones, and exitApp stops and clears both before killing
	 * the process.
	 */
	public static Subscription subscription;
	public static BriravioBridge bridge;
	public static LocationHost locationHost;
	public static RootSource rootSource;
	public static MediaSuspender mediaSuspender;
	public static MediaGuard mediaGuard;
	public static HistoryStore historyStore;
	/**
	 * Set by AppWebViewClient when a home page starts loading; handleBack ignores the back key
	 * until it is true.
	 */
	public static boolean homePageLoaded;
	/**
	 * Makes the progress handler's final step (layout, first page, map) run once even if several
	 * initend messages arrive.
	 */
	public static boolean initDone;
	/**
	 * Interface type last passed to GLMapViewSync.setValues; updateLocationStatus uses it to fetch
	 * the interface document whose warnings it toggles.
	 */
	public static String lastType;
	public static ResourceLoader resourceLoader;
	public static LocationHost.LocationListener2.LocationListenerRegistrar locationListenerRegistrar;
	/**
	 * initLayoutOnce stores pageChangerProvider in the default portal context under this key;
	 * KEY_PAGE_CHANGER below is the same object, not a second key.
	 */
	public static final PortalContext.Key contextKey = new PortalContext.Key();
	public static final PortalContext.Key KEY_PAGE_CHANGER = contextKey;
	/**
	 * -1 means no activity launched for a result is open; playVideo sets the video code, and
	 * finishVideoActivity and onActivityResult put it back to -1.
	 */
	public static int activeRequestCode = -1;
	/**
	 * playVideoNoResume clears this so the next reloadCurrentPage skips its reload once and sets
	 * it back to true.
	 */
	public static boolean resumeEnabled = true;
	/**
	 * Millisecond value parsed from the TS parameter of the last pushed page; reloadCurrentPage
	 * skips reloads for 2000 ms after it, and -1 means no push yet.
	 */
	public static long lastPushTime = -1L;
	/**
	 * When false, shouldOverrideUrlLoading swallows every link except the content and campoi ones
	 * it checks first.
	 */
	public static boolean navigationEnabled = true;
	/**
	 * onActivityResult compares against this code to release the media wake lock and the media
	 * guard when the video activity returns.
	 */
	public static final int VIDEO_REQUEST_CODE = AppInfo.newId();
	public static final int SECONDARY_REQUEST_CODE = AppInfo.newId();
	/**
	 * Static state for the compass mode and focus.
	 */
	public static boolean compassOn = false;
	/**
	 * compassOn and focusOn are written by InterfaceListener from renderer properties and read
	 * when uiHandler shows the map: compassOn selects setFillRule(1) or setFillRule(0), and
	 * focusOn decides between delayed centring and no centring.
	 */
	public static boolean focusOn = false;
	/** Number of vibration feedbacks still cooling down. */
	public static volatile int activeSoundCount = 0;
	/**
	 * The holder keeps its volume control only through a weak reference, so a bound activity can
	 * still be garbage collected.
	 */
	public static VolumeHolder sessionHolder = new VolumeHolder();
	/** The content's folder, which the page provider serves. */
	public static File localFiles;

	/**
	 * Exposed to pages as glesSync; its setValues calls position and show the map container.
	 */
	public GLMapViewSync mapViewSync;
	/**
	 * Wall-clock millis of the last sendUrl call, written through setLastGoTime.
	 */
	public long lastGoTime;
	/**
	 * Created in onCreate; resolveUrl acquires it for 30 s when a pushed page loads, and onDestroy
	 * releases it if still held.
	 */
	public PowerManager.WakeLock screenWakeLock;
	/**
	 * Partial wake lock acquired without a timeout in onCreate and released in onDestroy.
	 */
	public PowerManager.WakeLock cpuWakeLock;
	/**
	 * Screen lock held while a sound or video plays; start, stop, pause, onCompletion and
	 * onActivityResult replace or release it.
	 */
	public PowerManager.WakeLock mediaWakeLock;
	public Animation backAnimation;
	public Animation defaultAnimation;
	public GestureListener touchListener;
	public FrameLayout rootLayout;
	public View loadingView;
	public RelativeLayout overlayLayout;
	public WebView webView;
	public JsSoundPlayer soundPlayer;
	public JsVideoPlayer videoPlayer;
	public View mapContainer;
	public GlesMapRenderer mapRenderer;
	/**
	 * UrlHandler built in onCreate; sendUrl posts url messages to it, and each one ends in
	 * resolveUrl on the main thread.
	 */
	public Handler urlHandler;
	public Handler progressHandler;
	public ProgressBar progressBar;
	public JSPageChanger pageChanger;
	/**
	 * Created in configureWebView on the main thread; it receives GLMapViewSync layout messages
	 * and runs the page, sound and navigation callbacks posted to it.
	 */
	public Handler uiHandler;
	/**
	 * Full-screen GLES view created by reset2 and removed by stopGlesView; null while not shown.
	 */
	public GlesView glesView = null;
	/**
	 * True while the landscape mode opened by reset2 or a getMapAR url is active; UrlNavigation
	 * restores the default orientation when leaving it.
	 */
	public boolean arMode = false;
	/**
	 * Stored in the portal context; it reaches pageChanger through a weak reference and yields
	 * null once the activity is gone. onDestroy clears this field.
	 */
	public PageChangerProvider pageChangerProvider = new WeakPageChangerProvider(this);
	// location message flags
	public boolean noFix = false;
	/**
	 * Each flag holds the visibility last requested for its SVG warning, so updateLocationStatus
	 * only writes to the document when a state changes; onResume resets all three to false.
	 */
	public boolean noGpsAvailable = false;
	public boolean notInArea = false;
	/**
	 * True while the page wants the map shown; setValues sets it, destroyGlesMap clears it, and
	 * the delayed hide in uiHandler checks it again before hiding.
	 */
	public boolean mapVisible = false;
	/**
	 * True while the full-screen GLES view is up; setValues refuses to show the map then.
	 */
	public boolean glesShown = false;
	public NoConnexionDialog noConnexionDialog = null;
	/**
	 * Guards initLayoutOnce so the root layout and history are built once per activity instance.
	 */
	public boolean initialized = false;
	/**
	 * Null by default, in which case notifyUrlListeners does nothing.
	 */
	public ArrayList<UrlListener> listeners = null;
	/**
	 * Set when onCreate reuses an existing bridge; reloadCurrentPage consumes it to force a reload
	 * of the current page.
	 */
	public boolean restoring = false;
	public FontSizeSettings fontSettings = null;
	/**
	 * True once the map renderer reported init done, or at once when no renderer exists; the map
	 * command threads poll it every 500 ms.
	 */
	public final AtomicBoolean readyFlag = new AtomicBoolean(false);
	public MapManagerJS mapManager = null;
	public boolean mapTasksDone = false;
	public boolean arBlocked = false;

	/**
	 * Interface abstraite pour les listeners d'url
	 */
	public interface UrlListener {
		void onUrl(String url);
	}

	public interface VolumeProvider {
		VolumeControl getVolumeControl();
	}

	/**
	 * Implementation d'un fournisseur de contrôle du volume par une référence
	 * faible
	 */
	public static class VolumeHolder implements VolumeProvider {

		/**
		 * Null until bind is called; getVolumeControl reads it directly.
		 */
		public WeakReference<VolumeControl> ref;

		@Override
		public VolumeControl getVolumeControl() {
			// Null once the bound control has been garbage collected.
			return ref.get();
		}

		public void bind(VolumeControl volumeControl) {
			this.ref = new WeakReference<>(volumeControl);
		}
	}

	public interface PageChangerProvider {
		JSPageChanger getPageChanger();
	}

	/**
	 * The weak reference lets the portal context hold this provider without keeping the activity
	 * alive; getPageChanger returns null after collection.
	 */
	public static class WeakPageChangerProvider implements PageChangerProvider {
		public final WeakReference<APlayer> playerRef;

		public WeakPageChangerProvider(APlayer player) {
			playerRef = new WeakReference<>(player);
		}

		@Override
		public JSPageChanger getPageChanger() {
			APlayer player = playerRef.get();
			if (player != null) {
				return player.pageChanger;
			}
			return null;
		}
	}

	/**
	 * Sets the static content folder from the subscription's data path; onCreate calls this right
	 * after loading the intent extras into the subscription.
	 */
	public void onSubscriptionReady(Subscription subscription) {
		localFiles = new File(subscription.getDataPath());
	}

	public void onUnload() {
	}

	/**
	 * Central page loader. getGpsParamaters urls open the location settings, http and https urls
	 * go to an external browser or the no-connection dialog, and any other url is treated as
	 * relative, loaded asynchronously through the resource loader and returned with its params.
	 * Synchronized because the url handler, the bridge and the lifecycle methods all reach it.
	 */
	@Override
	public synchronized String resolveUrl(String url, String params, boolean animated) {

		// a push closes the running video activity
		if (url.indexOf("&pushed=true") != -1 && getActiveRequestCode() != -1) {
			// A url carrying &pushed=true while another activity launched for a result is open
			// closes that activity first.
			finishVideoActivity();
		}

		if (url.startsWith("getGpsParamaters")) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			return null;
		} else if (!(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
			// Without a WebView the relative url is dropped and null is returned.
			if (webView != null) {
				if (animated) {
					Animation anim = getNavigationAnimation(url);
					if (anim != null) {
						webView.startAnimation(anim);
					}
				}

				// Params join with ? or & depending on whether the url already has a query: page
				// plus a=1 gives page?a=1, and page?x=2 plus a=1 gives page?x=2&a=1.
				if (params != null && params.length() != 0) {
					url += url.indexOf("?") == -1 ? "?" : "&";
					url += params;
				}

				// exitApp ends by killing the process.
				if (resourceLoader == null || subscription == null || webView == null) {
					// abnormal state, exit
					exitApp();
				}

				// The page HTML arrives through HtmlLoadCallback, which posts it to the UI thread
				// and loads it into the WebView with a content base url.
				resourceLoader.loadHtml(subscription.getBaseUrl() + url, new HtmlLoadCallback(url, webView));

				// remember the timestamp of a pushed page
				if (url.indexOf("pushed") != -1 && url.indexOf("onresume=1") == -1) {
					// Resume reloads carry onresume=1 and are excluded, so only real pushes update
					// lastPushTime; a TS value that is not a number is printed and ignored.
					String timestringTS = extractTimestamp(url);
					if (timestringTS != null) {
						try {
							APlayer.lastPushTime = Long.parseLong(timestringTS);
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
				}

				if (url.indexOf("pushed") != -1) {
					// Turns the screen on for up to 30 s for any url containing pushed.
					screenWakeLock.acquire(30000L);
				}

			} else {
				url = null;
			}
		} else {
			// Absolute web urls never load in the WebView; the return value is null either way.
			if (isNetworkConnected()) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			} else {
				NoConnexionDialog.showAlertDialog(APlayer.this);
			}
			return null;
		}
		// Returns the relative url with any params appended, or null when the WebView was missing.
		return url;
	}

	/**
	 * Stores the registrar statically; onDestroy calls its attachTo with the activity being
	 * destroyed.
	 */
	@Override
	public void setSubscriptionCanceler(LocationHost.LocationListener2.LocationListenerRegistrar listenerRegistrar) {
		APlayer.locationListenerRegistrar = listenerRegistrar;
	}

	/**
	 * Drops whichever holder owns the removed renderer: the map container for mapRenderer, the
	 * full-screen view for the GLES view's renderer; both checks run, so one call may clear both.
	 */
	@Override
	public void onRendererRemoved(AGlesRenderer renderer) {

		if (renderer == mapRenderer) {
			destroyGlesMap();
		}

		GlesView view = glesView;
		if (view != null && renderer == view.getRenderer()) {
			stopGlesView();
		}

	}

	/**
	 * Only the status is used; coordinates, speed, altitude and accuracy are ignored.
	 */
	@Override
	public void updateLocation(float latitude, float longitude, float speed, float altitude, float accuracy, int status) {
		updateLocationStatus(status);
	}

	/**
	 * Shows or hides the location warnings of the map interface.
	 */
	public void updateLocationStatus(int status) {
		// Nothing happens until a map renderer exists and has an interface document for lastType.
		AGlesRenderer renderer = mapRenderer;
		if (renderer != null) {
			SvgDocument interfaceDocument = renderer.getInterfaceDocument(lastType);
			if (interfaceDocument != null) {
				boolean flag = true;
				boolean notInAreaShown;
				// Status 0: flag ends true when a location source exists and, if it is a
				// LocationTracker, reports itself available; otherwise false.
				if (status == 0) {
					LocationSource source = getLocationSource();
					// Parsed as (source != null && source is a LocationTracker) ? !available :
					// source == null, so a source that is not a LocationTracker counts as usable.
					if (source != null && source instanceof LocationTracker ? !((LocationTracker) source).isAvailable() : source == null) {
						flag = false;
					}
					// The no-GPS warning is shown exactly when flag is false; comparing with the
					// current state skips redundant writes.
					if (flag == noGpsAvailable) {
						noGpsAvailable = setSvgElementVisible(interfaceDocument, "no_gps_available", !flag);
					}
					// With a usable source and status 0 the no-fix warning is shown; it is hidden
					// when the source is not usable.
					if (flag != noFix) {
						noFix = setSvgElementVisible(interfaceDocument, "no_fix", flag);
					}
					// On status 0 the not-in-area warning is hidden, but only if it was showing.
					if (!notInArea) {
						return;
					}
					notInAreaShown = setSvgElementVisible(interfaceDocument, "not_in_area", false);
				} else {
					// Any non-zero status hides the no-fix and no-GPS warnings.
					if (noFix) {
						noFix = setSvgElementVisible(interfaceDocument, "no_fix", false);
					}
					if (noGpsAvailable) {
						noGpsAvailable = setSvgElementVisible(interfaceDocument, "no_gps_available", false);
					}
					// Only status -5 shows the not-in-area warning; other non-zero statuses hide
					// it, and nothing is written if it already matches.
					if (status != -5) {
						flag = false;
					}
					if (flag == notInArea) {
						return;
					}
					notInAreaShown = setSvgElementVisible(interfaceDocument, "not_in_area", flag);
				}
				// Stores the requested visibility, which setSvgElementVisible returns unchanged.
				notInArea = notInAreaShown;
			}
		}
	}

	/**
	 * Sets display to inline or none on the element with the given id and returns the requested
	 * visibility even when no such element exists, so callers' flags follow the request.
	 */
	public final boolean setSvgElementVisible(SvgDocument document, String id, boolean visible) {
		SvgElement element = document.getElementById(id);
		if (element != null) {
			element.setAttribute("display", visible ? "inline" : "none");
		}
		return visible;
	}

	/**
	 * Permet d'envoyer un message à l'utilisateur sous la forme d'un layer SVG à afficher à l'écran
	 * 
	 * @param messageLayerName ID du layer SVG à tracer
	 */
	@Override
	public void showMessage(String messageLayerName) {
		// Ignored unless the full-screen GLES view exists.
		GlesView view = glesView;
		if (view == null) {
			return;
		}
		view.setSvgLayer(messageLayerName);
	}

	/**
	 * Creates the map if needed and hands the SVG text to its renderer.
	 */
	@Override
	public void handleUrl(String svg) {
		initGlesMap();
		AGlesRenderer renderer = mapRenderer;
		if (renderer != null) {
			renderer.setSvg(svg);
		}
	}

	/**
	 * Permet d'obtenir la subscription courante.
	 * 
	 * @return la subscription courante
	 */
	public Subscription getSubscription() {
		return APlayer.subscription;
	}

	/**
	 * Checked by every map command thread before it touches mapRenderer.
	 */
	public boolean isReady() {
		return readyFlag.get();
	}

	/**
	 * Reports the activity's requested screen orientation as the volume value; setVolume writes
	 * its value back through setRequestedOrientation.
	 */
	@Override
	public int getVolume() {
		return getRequestedOrientation();
	}

	@Override
	public void setVolume(int volume) {
		setRequestedOrientation(volume);
	}

	/**
	 * Permet d'obtenir le chemin vers la racine de l'application
	 * 
	 * @return le chemin de la racine de l'application
	 */
	public final String getBasePath() {
		// Needs the static subscription, which onCreate creates when missing.
		return getSubscription().getBasePath();
	}

	/**
	 * Permet d'obtenir une chaine de caractères correpondant à la locale
	 * utilisée pour l'application (ex : fr pour le français)
	 * 
	 * @return la locale utilisée pour l'application
	 */
	public abstract String getLocaleCode();

	/**
	 * Null when no location host has been created yet or after exitApp cleared it.
	 */
	public LocationSource getLocationSource() {
		LocationHost host = APlayer.locationHost;
		if (host != null) {
			return host.getLocationProvider();
		}
		return null;
	}

	/**
	 * The PathSink methods here serve as map commands: each starts a thread that waits in 500 ms
	 * steps for readyFlag, then calls the renderer if one exists. This one centres the view on x,
	 * y at z.
	 */
	@Override
	public void cubicTo(final float x, final float y, final float z) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// No timeout: the thread keeps polling until the map reports ready, and an
				// interrupt only prints a trace and goes on polling.
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Read into a local once because destroyGlesMap can set the field to null from
				// another thread at any time.
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.forceViewOnPoint(x, y, z);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Fits both points into view with the best detail.
	 */
	@Override
	public void quadTo(final float x1, final float y1, final float x2, final float y2) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.forceViewOnTwoPointsWithBestDetails(x1, y1, x2, y2);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Passes the value to setCompassMode; uiHandler calls this with 1 when compassOn is set and 0
	 * otherwise, and MapManagerJS toggles between the same two values.
	 */
	@Override
	public void setFillRule(final int compassMode) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.setCompassMode(compassMode);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Forwards x and y to setViewOnUserPosAndCoord; MapManagerJS passes a user angle and a speed
	 * here.
	 */
	@Override
	public void lineTo(final float x, final float y) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.setViewOnUserPosAndCoord(x, y);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Zooms the map in once ready.
	 */
	@Override
	public void beginPath() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.zoomIn();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Zooms the map out once ready.
	 */
	@Override
	public void reset() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.zoomOut();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Switches to the full-screen GLES view: sound is released, the map destroyed, the view
	 * created and wired on first use, and the activity forced into landscape.
	 */
	@Override
	public void reset2() {
		releaseSound();
		// the map must be destroyed before the gles view is created
		destroyGlesMap();
		glesShown = true;
		if (glesView == null) {
			// Built only when absent; the view gets an interface listener for Layer.ID_KEY and
			// becomes the location host's listener.
			glesView = createGlesView();
			rootLayout.addView(glesView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			glesView.getRenderer().addListener(createRendererListener(Layer.ID_KEY));
			locationHost.setLocationListener(glesView);
		}
		arMode = true;
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The view is made visible after stopRendering is called on it; stopGlesView calls
		// startRendering before removing it.
		glesView.stopRendering();
		glesView.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the renderer to refocus once ready.
	 */
	@Override
	public void close() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.refocus();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Opens a POI on the map: once ready, centring on the user is turned off, the view moves to x,
	 * y with best detail and the POI's tooltip opens.
	 */
	@Override
	public void onPositionChanged(final String poiId, final float x, final float y) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// while our renderer is not ready, wait
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.doNotCenterOnUserPosition();
					mapRenderer.forceViewOnPointWithBestDetails(x, y);
					mapRenderer.openToolTipAskIfoi(poiId);
				}

			}

		}).start();

	}

	/**
	 * Creates the transparent map container on top of the webview.
	 */
	public synchronized void initGlesMap() {

		// Does nothing while a container exists; destroyGlesMap resets mapContainer to null so the
		// next call rebuilds everything.
		if (mapContainer != null) {
			return;
		}

		// The full-screen GLES view is removed before the map is built, just as reset2 destroys
		// the map before showing that view.
		stopGlesView();

		// createGlesSurface and createMapRenderer are overridable; a container that is not a
		// GlesSurfaceView gets no renderer attached.
		mapContainer = createGlesSurface();

		if (mapRenderer == null) {
			mapRenderer = createMapRenderer();
		}

		// The Box stored under PortalKeys.boundsKey in the resource loader's context is passed
		// both to the renderer init and to the location host; it may be null.
		Box lastLocation = (Box) resourceLoader.getContext().getAttribute(PortalKeys.boundsKey);

		if (mapRenderer != null) {
			// Both ratios are scaled by screen density: with density 2.0 and default properties
			// the renderer gets 2.0 and 4.0.
			final float density = getResources().getDisplayMetrics().density;
			mapRenderer.init(this, subscription, getMapDpiRatio() * density, getSvgNoZoomRatio() * density, lastLocation);
			final AGlesRenderer.RendererEventListener interfaceListener = createRendererListener(Layer.DEFAULT_KEY);
			if (interfaceListener != null)
				mapRenderer.addListener(interfaceListener);
			if (mapContainer instanceof GlesSurfaceView) {
				((GlesSurfaceView) mapContainer).setRenderer(mapRenderer);
			}
			locationHost.setLocationListener(mapRenderer);
		}

		locationHost.setLocationUpdateListener(lastLocation);

		/** Create the overlay layout (only used to add the container) **/
		overlayLayout = new RelativeLayout(this);
		overlayLayout.setBackgroundColor(Color.parseColor("#00000000"));
		// The container starts at 2 by 2 pixels and hidden; uiHandler resizes and shows it when a
		// page calls glesSync.setValues.
		addMapContainer();
		hideMapContainer();
		rootLayout.addView(overlayLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Readiness is set from the renderer's init-done callback after it centres the map on the
		// subscription, so command threads wait until then.
		if (mapRenderer != null) {
			mapRenderer.addInitDoneListener(new AGlesRenderer.InitDoneListener() {
				@Override
				public void onInit() {
					mapRenderer.initMapCenter(APlayer.subscription);
					setReady(true);
				}
			});
			// The activity also registers as location listener, which feeds updateLocationStatus
			// with each status.
			locationHost.setLocationListener(this);
		} else {
			// Without a renderer, waiting commands are released at once and find mapRenderer null.
			setReady(true);
		}
	}

	/**
	 * Ajout du conteneur de la webview gles dans le overlayLayout.
	 * 
	 * A surcharger pour ajouter un layout personnalisé
	 */
	public void addMapContainer() {
		// Override to place the container in a custom layout; the default params are a 2 by 2
		// placeholder that uiHandler later replaces.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(2, 2);
		overlayLayout.addView(mapContainer, lp);
	}

	/**
	 * Permet de detruire la webview gles
	 */
	public synchronized void destroyGlesMap() {

		if (mapContainer != null) {

			// Fields are cleared and readiness dropped before the old renderer is stopped, so
			// command threads that start now wait for a new map.
			final View oldMapContainer = mapContainer;
			final GlesMapRenderer oldRenderer = mapRenderer;

			mapContainer = null;
			setReady(false);
			mapRenderer = null;

			// The old renderer hides its window and stops; a GlesSurfaceView container is paused
			// before removal.
			if (oldRenderer != null) {
				oldRenderer.onHideWindow(this);
				oldRenderer.onStop();
			}

			if (oldMapContainer instanceof GlesSurfaceView) {
				((GlesSurfaceView) oldMapContainer).onPause();
			}

			// Removes the container and the overlay; overlayLayout is rebuilt by the next
			// initGlesMap.
			overlayLayout.removeView(oldMapContainer);
			rootLayout.removeView(overlayLayout);

			overlayLayout = null;

			mapVisible = false;
		}

	}

	/** Affichage du conteneur de la webview gles **/
	public void showMapContainer() {
		// Both helpers assume mapContainer is not null; callers check mapContainerOf first or run
		// right after initGlesMap created it.
		mapContainer.setVisibility(View.VISIBLE);
	}

	/** Masquage du conteneur de la webview gles **/
	public void hideMapContainer() {
		mapContainer.setVisibility(View.GONE);
	}

	/**
	 * Permet de créer le composant container de la webview gles
	 */
	public View createGlesSurface() {
		return new GlesSurfaceView(this);
	}

	/**
	 * Calls startRendering on the view, removes it from the root layout and clears glesShown; does
	 * nothing when no view exists.
	 */
	public void stopGlesView() {
		GlesView view = glesView;
		if (view != null) {
			view.startRendering();
			rootLayout.removeView(glesView);
			glesView = null;
			glesShown = false;
		}
	}

	public abstract GlesView createGlesView();

	/**
	 * Listener attached to the map renderer and the full-screen view; the interface name is
	 * appended to every url it navigates to.
	 */
	public class InterfaceListener implements AGlesRenderer.RendererEventListener {
		public String interfaceName;

		public InterfaceListener(String interfaceName) {
			this.interfaceName = interfaceName;
		}

		@Override
		public void onPropertyChanged(String property) {
			// Properties look like compass:1 or focus:0; any value ending in 1 turns the matching
			// flag on, anything else turns it off.
			if (property.startsWith("compass:")) {
				compassOn = property.endsWith("1");
			} else if (property.startsWith("focus:")) {
				focusOn = property.endsWith("1");
			}
		}

		@Override
		public void onNavigate(String url, String synopticKey, int sstate) {
			// Adds the interface name under Layer.OPTIONS_KEY with ? or &: page becomes page?K=N
			// and page?a=1 becomes page?a=1&K=N, K being the key and N the name.
			String div = "";
			if (url.indexOf("?") != -1)
				div = "&";
			else
				div = "?";
			url = url + div + Layer.OPTIONS_KEY + "=" + this.interfaceName;
			APlayer.this.pageChanger.go(url);
		}

	}

	/**
	 * Adds the WebView beneath the other children only if it is not yet attached, then makes the
	 * root layout the content view; runs on every loaded page and on restore.
	 */
	public void attachWebView() {
		if (rootLayout.indexOfChild(webView) == -1) {
			rootLayout.addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setContentView(rootLayout);
		}
	}

	//
	// Méthodes de création des plugins de l'application
	//

	public abstract LocationHost.GeoTransformers createGeoTransformers();

	/**
	 * Factory hooks called once from initWebView; each result is exposed to pages under a fixed
	 * JavaScript name, and a null result is not exposed.
	 */
	public abstract JsSoundPlayer createSoundPlayer();

	public abstract JsVideoPlayer createVideoPlayer();

	public JSPageChanger createPageChanger() {
		return new JSPageChanger(this);
	}

	public GLMapViewSync createMapViewSync() {
		return new GLMapViewSync(this);
	}

	public GlesMapRenderer createMapRenderer() {
		return new GlesMapRenderer();
	}

	/**
	 * Creation du listener de l'interface gles.
	 * 
	 * A surcharger au besoin par l'application
	 * 
	 * @param interfaceName
	 *            le nom de l'interface
	 */
	public AGlesRenderer.RendererEventListener createRendererListener(final String interfaceName) {
		return new InterfaceListener(interfaceName);
	}

	public NoConnexionDialog createNoConnexionDialog() {
		return new NoConnexionDialog(this);
	}

	public MapManagerJS createMapManager() {
		return new MapManagerJS(this);
	}

	/**
	 * Création du provider de font.
	 * 
	 * @return le fournisseur de font surchargé au besoin
	 */
	public FontManager createFontManager() {
		return new FontManager();
	}

	public JSLogger createJsLogger() {
		return new JSLogger();
	}

	public ContextListener createHistoryListener() {
		return new HistoryInitializer();
	}

	public ContextListener createVibratorListener() {
		// Uses the application context's vibrator, which the listener holds weakly.
		return new VibratorListener((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
	}

	/**
	 * Permet de lancer l'activité correspondant à une vidéo
	 */
	public class JsVideoPlayer {
		/**
		 * Permet de lancer la lecture d'une vidéo
		 * 
		 * @param name
		 *            le nom de la ressource vidéo
		 */
		public void playVideo(String name) {

			// Resolves the video path, pauses the current sound, holds a bright-screen wake lock
			// and starts the video activity for a result.
			String path;

			// With a primary root the resolved path is used and an unresolvable name aborts;
			// otherwise the path is the file uri of rootDir/NC/name.
			if (rootSource.getPrimary() != null) {
				String resolvedPath = rootSource.getPrimary().resolve(name, true);
				if (resolvedPath == null) {
					return;
				}
				path = rootSource.getPrimary().resolve(name, true);
			} else {
				String ncPath = subscription.getRootDir() + "/NC";
				// Names may start with a separator or not: clip.mp4 and /clip.mp4 both become
				// rootDir/NC/clip.mp4.
				if (name.startsWith("/") || name.startsWith("\\")) {
					ncPath += name;
				} else {
					ncPath += File.separator + name;
				}

				File video = new File(ncPath);
				Uri videoUri = Uri.fromFile(video);
				path = videoUri.toString();
			}
			Intent i = new Intent(getApplicationContext(), getVideoActivityClass());
			i.putExtra("video", path);
			// Only plain http paths hold the media guard; onActivityResult releases it when the
			// video activity returns.
			if (path.startsWith("http://")) {
				if (mediaGuard != null) mediaGuard.hold(JsVideoPlayer.class);
			}
			pauseSoundPlayer();
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// onActivityResult releases this lock when the video activity returns.
			mediaWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "mediaWl");
			mediaWakeLock.acquire();
			// The code is remembered so a later push can close the video activity through
			// finishVideoActivity.
			startActivityForResult(i, VIDEO_REQUEST_CODE);
			setActiveRequestCode(VIDEO_REQUEST_CODE);
		}

		/**
		 * Permet de lancer la lecture d'une vidéo en désactivant le resume sur
		 * l'activité principale
		 * 
		 * @param name
		 *            le nom de la ressource vidéo
		 */
		public void playVideoNoResume(String name) {
			// Disables the next resume reload, so returning from the video does not reload the
			// page.
			APlayer.resumeEnabled = false;
			playVideo(name);
		}
	}

	/**
	 * Sound player exposed to pages as jsSoundPlayer and used as the MediaController's control.
	 * One MediaPlayer plays currentSound; a play call with the same name reuses it, a new name
	 * releases it and prepares another.
	 */
	public class JsSoundPlayer implements MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

		public MediaPlayer mediaPlayer = null;
		public MediaController controller = null;
		public String currentSound = null;
		/**
		 * True for http uris; start then holds the media guard and stop releases it.
		 */
		public boolean streaming = false;

		/**
		 * indique si le callback de fin de lecture doit être envoyé.
		 */
		public boolean notifyOnComplete = true;

		public JsSoundPlayer() {
		}

		/**
		 * méthode pour changer le comportement du callback de fin de lecture.
		 */
		public JsSoundPlayer(boolean notify) {
			super();
			this.notifyOnComplete = notify;
		}

		/**
		 * Script loaded into the WebView after pause or completion when notifyOnComplete is set;
		 * override to call another page function.
		 */
		public String getCompletionScript() {
			return "javascript:ps();";
		}

		/**
		 * Releases any previous player before creating the new one, and updates streaming from the
		 * uri's scheme even when creation fails.
		 */
		public final void prepare(Uri uri, boolean showMediaController, boolean loop) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			// MediaPlayer.create returns null when the uri cannot be prepared; start, stop and the
			// other controls then find no player and skip playback.
			mediaPlayer = MediaPlayer.create(APlayer.this, uri);
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setLooping(loop);
				setupEqualizer();
				if (showMediaController) {
					// A controller that stays up while the sound is playing and swallows state
					// errors when hiding.
					controller = new MediaController(APlayer.this, false) {
						@Override
						public void hide() {
							try {
								if (mediaPlayer != null && mediaPlayer.isPlaying())
									return;
								super.hide();
							} catch (java.lang.IllegalStateException e) {
								// No-op
							}
						}
					};
					controller.setMediaPlayer(this);
					controller.setAnchorView(webView);
				} else {
					// Without a controller, onPrepared starts and pauses the player.
					mediaPlayer.setOnPreparedListener(this);
				}
			}
			streaming = uri.getScheme().equalsIgnoreCase("http");
		}

		/**
		 * Equalizer object to fix lf sound level.
		 */
		public Equalizer equalizer = null;
		/**
		 * Default value, equalizer not enabled.
		 */
		public boolean equalizerEnabled = false;

		/**
		 * Table of gain, wanted transfer function
		 */
		public int[] frequencies =
				{20,30,40,50,60,80,100,150,200,300,400,500,800,1000,1500, 2000,3000,4000,5000,6000,8000,10000,15000, 20000};
		/**
		 * bandLevels[i] is the target level at frequencies[i]; both tables must keep the same
		 * length.
		 */
		public short[] bandLevels =
				{-2000,0,580,1100,1100,1100,1150,1200,1200, 550,280,170,70,0, 0, 140,550,900, 500,0,-800,-1360,-1800,-2000};

		/**
		 * Interpolate a level around maximum power transfert bandwidth
		 * @return a level by this bandwidth
		 */
		public final short interpolateLevel(int[] frequencyRange) {
			short newLevel = 0;
			// Picks a point 31.6% into the band from its low edge: band 100 to 200 gives
			// round(131.6) = 132. Points outside the table take the first or last level.
			int center = Math.round((frequencyRange[1] - frequencyRange[0]) * 0.316F + frequencyRange[0]);
			if (center < frequencies[0]) {
				newLevel = bandLevels[0];
			} else if (center > frequencies[frequencies.length-1]) {
				newLevel = bandLevels[bandLevels.length-1];
			} else {
				boolean find = false;
				// Matches only strictly inside an interval, so a point equal to a listed frequency
				// leaves the level at 0.
				for (int step = 0; step<frequencies.length-1 && !find; ++step) {
					if ((center >frequencies[step] &&  center <frequencies[step+1])) {
						// Weights bandLevels[step] by the distance from the lower frequency and
						// bandLevels[step+1] by the distance to the upper one, over the span: 132
						// lies in 100 to 150 with levels 1150 and 1200, giving (32*1150 + 18*1200)
						// / 50 = 1168.
						float ponder = (float) ((center - frequencies[step]) * bandLevels[step] + (frequencies[step+1] - center) * bandLevels[step+1]);
						newLevel = (short) (int) (ponder / (frequencies[step+1]-frequencies[step]));
						find = true;
					}
				}
			}

			return newLevel;
		}

		/**
		 * Rebuilds the equalizer on the new player's audio session; with equalizerEnabled false,
		 * the default, every band is set to 0.
		 */
		public final void setupEqualizer() {
			if (equalizer != null) {
				equalizer.release();
			}
			equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
			short bands = equalizer.getNumberOfBands();
			for (short i = 0; i < bands; ++i) {
				if (equalizerEnabled) {
					equalizer.setBandLevel(i, interpolateLevel(equalizer.getBandFreqRange(i)));
				} else {
					equalizer.setBandLevel(i, (short) 0);
				}
			}
		}

		/**
		 * Same as start, callable from pages.
		 */
		public void play() {
			start();
		}

		/**
		 * Permet de jouer un son du répertoire low fluency.
		 * 
		 * @param name
		 *            le nom de la ressource son
		 * @param play
		 *            true pour play, false pour stop
		 */
		public void playLfSound(String name, boolean play) {
			playLfSound(name, play, false);
		}

		/**
		 * Permet de jouer un son du répertoire low fluency.
		 * 
		 * @param name
		 *            le nom de la ressource son
		 * @param play
		 *            true pour play, false pour stop
		 */
		public void playLfSound(String name, boolean play, boolean looped) {
			// A new name picks its path from the secondary root when present, else getLfDir plus
			// the name with a single separator, and is prepared with a controller.
			if (currentSound == null || !currentSound.equals(name)) {
				Uri completSound;
				if (rootSource.getSecondary() != null) {
					String path = rootSource.getSecondary().resolve(name, true);
					completSound = Uri.parse(path);
				} else {
					completSound = Uri.fromFile(new File(subscription.getLfDir() + (name.startsWith("/") || name.startsWith("\\") ? name : File.separator + name)));
				}

				prepare(completSound, true, looped);
				currentSound = name;
			}
			if (play) {
				start();
			} else {
				stop();
			}
		}

		/**
		 * Permet de jouer un son du répertoire low fluency sans media controller.
		 * 
		 * @param name
		 *            le nom de la ressource son
		 * @param play
		 *            true pour play, false pour stop
		 */
		public void playLfSoundWithoutMC(String name, boolean play) {
			this.playLfSoundWithoutMC(name, play, false);
		}

		/**
		 * Permet de jouer un son du répertoire low fluency sans media controller.
		 * 
		 * @param name
		 *            le nom de la ressource son
		 * @param play
		 *            true pour play, false pour stop
		 */
		public void playLfSoundWithoutMC(String name, boolean play, boolean looped) {
			// Same as playLfSound but prepared without a MediaController, so onPrepared pauses it
			// right after preparing.
			if (currentSound == null || !currentSound.equals(name)) {
				Uri completSound;
				if (rootSource.getSecondary() != null) {
					String path = rootSource.getSecondary().resolve(name, true);
					completSound = Uri.parse(path);
				} else {
					completSound = Uri.fromFile(new File(subscription.getLfDir() + (name.startsWith("/") || name.startsWith("\\") ? name : File.separator + name)));
				}

				prepare(completSound, false, looped);
				currentSound = name;
			}
			if (play) {
				start();
			} else {
				stop();
			}
		}

		/**
		 * Joue un son du répertoire NC dont le nom est passé en argument,
		 * sans media controller
		 * 
		 * @param name
		 *            le nom du son à jouer
		 * @param play
		 *            true si l'on doit démarrer la lecture
		 */
		public void playNcSoundWithoutMC(String name, boolean play) {
			this.playNcSoundWithoutMC(name, play, false);
		}

		/**
		 * Joue un son du répertoire NC dont le nom est passé en argument,
		 * sans media controller
		 * 
		 * @param name
		 *            le nom du son à jouer
		 * @param play
		 *            true si l'on doit démarrer la lecture
		 * @param looped
		 *            true si l'on boucle la lecture
		 */
		public void playNcSoundWithoutMC(String name, boolean play, boolean looped) {
			// Resolves from the primary root, aborting when the name cannot be resolved, else uses
			// rootDir/NC; the player gets no controller.
			if (currentSound == null || !currentSound.equals(name)) {
				Uri completSound;
				if (rootSource.getPrimary() != null) {
					if (rootSource.getPrimary().resolve(name, true)==null) {
						return;
					} else {
						completSound = Uri.parse(rootSource.getPrimary().resolve(name, true));
					}
				} else {
					completSound = Uri.fromFile(new File(subscription.getRootDir() + "/NC" + (name.startsWith("/") || name.startsWith("\\") ? name : File.separator + name)));
				}
				prepare(completSound, false, looped);

				currentSound = name;
			}
			if (play) {
				start();
			} else {
				stop();
			}
		}

		/**
		 * Joue un son du répertoire NC dont le nom est passé en argument
		 * 
		 * @param name
		 *            le nom du son à jouer
		 * @param play
		 *            true si l'on doit démarrer la lecture
		 */
		public void playNcSound(String name, boolean play) {
			playNcSound(name, play, false);
		}

		/**
		 * Joue un son du répertoire NC dont le nom est passé en argument
		 * 
		 * @param name
		 *            le nom du son à jouer
		 * @param play
		 *            true si l'on doit démarrer la lecture
		 * @param looped
		 *            true si l'on boucle la lecture
		 */
		public void playNcSound(String name, boolean play, boolean looped) {
			// Same resolution as playNcSoundWithoutMC, but the player gets a MediaController
			// anchored on the WebView.
			if (currentSound == null || !currentSound.equals(name)) {

				Uri completSound;
				if (rootSource.getPrimary() != null) {
					if (rootSource.getPrimary().resolve(name, true)==null) {
						return;
					} else {
						completSound = Uri.parse(rootSource.getPrimary().resolve(name, true));
					}
				} else {
					completSound = Uri.fromFile(new File(subscription.getRootDir() + "/NC" + (name.startsWith("/") || name.startsWith("\\") ? name : File.separator + name)));
				}

				prepare(completSound, true, looped);

				currentSound = name;
			}
			if (play) {
				start();
			} else {
				stop();
			}
		}

		/**
		 * Permet d'arrêter le son en cours.
		 */
		public void stop() {
			// Rewinds to 0 and releases the media guard only if the sound was playing; the
			// controller is hidden and the media wake lock released in every case.
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.seekTo(0);
						if (mediaGuard != null) mediaGuard.release(JsSoundPlayer.class);
					}
				} catch (java.lang.IllegalStateException e) {
					// No-op
				}
			}
			if (controller != null) {
				controller.hide();
			}
			if (mediaWakeLock != null) {
				mediaWakeLock.release();
				mediaWakeLock = null;
			}
		}

		/**
		 * Permet de lancer la lecture du son apres sa mise en pause
		 */
		@Override
		public void start() {
			// Each start replaces the media wake lock with a fresh bright-screen lock; a state
			// error is logged and leaves that lock held until stop, pause or completion.
			if (mediaPlayer != null) {
				if (mediaWakeLock != null) {
					mediaWakeLock.release();
				}
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mediaWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "mediaWl");
				mediaWakeLock.acquire();
				try {
					// Streaming sounds hold the media guard before playback starts.
					if (streaming) if (mediaGuard != null) mediaGuard.hold(JsSoundPlayer.class);
					mediaPlayer.start();
					if (controller != null) {
						// show(0) keeps the controller up until hide is called.
						controller.show(0);
					}
				} catch (java.lang.IllegalStateException e) {
					Logger.getInstance().write("JsSoundPlayer : start " + e.getMessage(), 1);
				}
			}
		}

		/**
		 * Permet de mettre le son en pause.
		 */
		@Override
		public void pause() {
			// Pause from the controller or a page; with notifyOnComplete it also runs the
			// completion script, as completion does.
			if (mediaWakeLock != null) {
				mediaWakeLock.release();
				mediaWakeLock = null;
			}
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (java.lang.IllegalStateException e) {
				Logger.getInstance().write("JsSoundPlayer : pause " + e.getMessage(), 1);
			}
			if (notifyOnComplete) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						APlayer.this.webView.loadUrl(getCompletionScript());
					}
				});
			}
		}

		/**
		 * Mise en pause du son
		 * 
		 * @param name
		 *            le nom du son
		 */
		public void pauseNcSoundWithoutMC(String name) {
			// Pauses only when name matches the current sound; no completion script is sent.
			if (currentSound != null && currentSound.equals(name)) {
				if (mediaWakeLock != null) {
					mediaWakeLock.release();
					mediaWakeLock = null;
				}
				try {
					if (mediaPlayer != null) {
						mediaPlayer.pause();
					}
				} catch (java.lang.IllegalStateException e) {
					Logger.getInstance().write("JsSoundPlayer : pauseNcSoundWithoutMC " + e.getMessage(), 1);
				}
			}
		}

		/**
		 * Drops player, controller and current name so the next play call prepares again.
		 */
		public void release() {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			controller = null;
			mediaPlayer = null;
			currentSound = null;
		}

		/**
		 * The controller may always pause and seek both ways; buffering is reported as 0.
		 */
		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		/**
		 * Returns 0 without a player or on a state error.
		 */
		@Override
		public int getAudioSessionId() {
			int sessionId = 0;
			try {
				if (mediaPlayer != null)
					sessionId = mediaPlayer.getAudioSessionId();
			} catch (java.lang.IllegalStateException e) {
				Logger.getInstance().write("JsSoundPlayer : getAudioSessionId" + e.getMessage(), 1);
			}
			return sessionId;
		}

		@Override
		public int getBufferPercentage() {
			return 0;
		}

		/**
		 * As above, 0 without a player or on a state error.
		 */
		@Override
		public int getCurrentPosition() {
			int posit = 0;
			try {
				if (mediaPlayer != null)
					posit = mediaPlayer.getCurrentPosition();
			} catch (java.lang.IllegalStateException e) {
				Logger.getInstance().write("JsSoundPlayer : getCurrentPosition" + e.getMessage(), 1);
			}
			return posit;
		}

		@Override
		public int getDuration() {
			int posit = 0;
			try {
				if (mediaPlayer != null)
					posit = mediaPlayer.getDuration();
			} catch (java.lang.IllegalStateException e) {
				Logger.getInstance().write("JsSoundPlayer : getDuration" + e.getMessage(), 1);
			}
			return posit;
		}

		@Override
		public boolean isPlaying() {
			// False without a current sound name, even if a player exists.
			boolean isPlaying = false;
			try {
				if (currentSound != null && mediaPlayer != null && mediaPlayer.isPlaying())
					isPlaying = true;
			} catch (java.lang.IllegalStateException e) {
				return false;
			}
			return isPlaying;
		}

		@Override
		public void seekTo(int pos) {
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(pos);
			}
		}

		/**
		 * Frees the wake lock; with notifyOnComplete it posts the completion script and clears
		 * currentSound, so replaying the same name prepares it again.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mediaWakeLock != null) {
				mediaWakeLock.release();
				mediaWakeLock = null;
			}
			if (notifyOnComplete) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						APlayer.this.webView.loadUrl(getCompletionScript());
					}
				});
				currentSound = null;
			}
		}

		/**
		 * Registered only for players prepared without a controller; starts and at once pauses a
		 * player that is not already playing.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				if (mp != null && !mp.isPlaying()) {
					mp.start();
					mp.pause();
				}
			} catch (java.lang.IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Variant that never posts the completion script and keeps currentSound after a sound ends.
	 */
	public class JsSoundPlayer2 extends JsSoundPlayer {

		public JsSoundPlayer2() {
			super(false);
		}

	}

	/**
	 * Exposed to pages as mapManager; each call maps to a PathSink method, which on this activity
	 * forwards to the map renderer once it is ready.
	 */
	public class MapManagerJS {

		// 0 == compass, 1 == focus & speed
		public int orientationMode = 0;

		/**
		 * createMapManager passes the activity itself.
		 */
		public PathSink pathSink;

		public MapManagerJS(PathSink path) {
			this.pathSink = path;
		}

		/**
		 * Toggles between 0 and 1 and sends the new mode; starting from 0, the first call sends 1.
		 */
		public void changeOrientation() {
			orientationMode = orientationMode == 0 ? 1 : 0;
			setOrientationMode(orientationMode);
		}

		public void forceViewOnPoint(float poiX, float poiY, float z) {
			pathSink.cubicTo(poiX, poiY, z);
		}

		public void forceViewOnTwoPointsWithBestDetails(float x1, float y1, float x2, float y2) {
			pathSink.quadTo(x1, y1, x2, y2);
		}

		public void refocus() {
			pathSink.close();
		}

		public void setOrientationMode(int mode) {
			pathSink.setFillRule(mode);
		}

		public void setViewOnUserPosAndCoord(float userAngle, float speed) {
			pathSink.lineTo(userAngle, speed);
		}

		public void zoomIn() {
			pathSink.beginPath();
		}

		public void zoomOut() {
			pathSink.reset();
		}

	}

	/**
	 * Exposed to pages as glesSync to report where the map element sits; it caches a size per
	 * interface type and sends the layout to uiHandler.
	 */
	public static class GLMapViewSync {

		/**
		 * First width, height, left and top seen per type; later calls for a known type reuse
		 * these and ignore their new numbers.
		 */
		public final HashMap<String, Integer[]> valuesByType = new HashMap<String, Integer[]>();

		public final WeakReference<APlayer> playerRef;

		public GLMapViewSync(APlayer player) {
			this.playerRef = new WeakReference<APlayer>(player);
		}

		/**
		 * Width and height 0 mean hide.
		 */
		public boolean hide() {
			return setValues(false, null, 0, 0, 0, 0, 0);
		}

		public void print(String message) {
		}

		/**
		 * docWidth -1 disables scaling.
		 */
		public boolean setValues(boolean isValid, String type, int width, int height, int left, int top) {
			return setValues(isValid, type, width, height, left, top, -1);
		}

		public boolean setValues(boolean isValid, String type, int width, int height, int left, int top, int docWidth) {

			// Returns false once the activity has been collected.
			APlayer player = playerRef.get();
			if (player == null) {
				return false;
			}

			boolean hide = width == 0 && height == 0;

			// A show request while the map is already visible returns true without sending
			// anything.
			if (!hide && player.mapVisible) {
				return true;
			}

			// The full-screen GLES view blocks the map.
			if (player.glesShown) {
				return false;
			}

			// A type seen for the first time must fit the default orientation unless offline map
			// load is allowed: a 300 by 200 map is refused when portrait is the default.
			if (!hide && (this.valuesByType.get(type) == null)) {
				if (!player.allowOfflineMapLoad() && !player.isPositionAllowed(width, height, type)) {
					return false;
				}
				this.valuesByType.put(type, new Integer[] { new Integer(width), new Integer(height), new Integer(left), new Integer(top) });
			}

			// Set before the next check, so a hide clears visibility even when no container
			// exists.
			player.mapVisible = !hide;

			// Hiding with no container has nothing else to do.
			if (hide && mapContainerOf(player) == null) {
				return false;
			}

			AGlesRenderer renderer = player.mapRenderer;
			if (renderer != null) {
				renderer.resetLastOpenTooltipPoiId();
			}

			float r = 1.0f;
			// Scales cached values from document to screen pixels: docWidth 360 on a 1080-pixel
			// wide screen gives r = 3, so width 100 becomes 300.
			if (docWidth > 0) {
				// scale the values given for the document width to the actual screen width
				WindowManager wm = (WindowManager) player.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				r = ((float) size.x) / docWidth;
			}

			// Also written on a hide, with the null type hide passes.
			APlayer.lastType = type;

			String tw = "0";
			String th;
			String tl;
			String tt;
			// Values are truncated after scaling; a hide sends zeros.
			if (!hide) {
				Integer[] v = this.valuesByType.get(type);
				tw = Integer.toString((int) (v[0].intValue() * r));
				th = Integer.toString((int) (v[1].intValue() * r));
				tl = Integer.toString((int) (v[2].intValue() * r));
				tt = Integer.toString((int) (v[3].intValue() * r));
			} else {
				tt = "0";
				th = "0";
				tl = "0";
			}
			// Values travel as strings in the message bundle; uiHandler parses them back to ints.
			Message m = Message.obtain();
			Bundle data = m.getData();
			data.putString("isValid", Boolean.toString(isValid));
			data.putString("type", type);
			data.putString("width", tw);
			data.putString("height", th);
			data.putString("left", tl);
			data.putString("top", tt);

			// Delivered 20 ms later on the main thread, where views may be changed.
			player.uiHandler.sendMessageDelayed(m, 20L);

			// True when a show was requested, false for a hide.
			return !hide;
		}

	}

	/**
	 * Runs resolveUrl with animation for each url message, on the looper of the creating thread,
	 * which is the main thread in onCreate.
	 */
	public static class UrlHandler extends Handler {

		public WeakReference<APlayer> playerRef;

		public UrlHandler(APlayer player) {
			super(Looper.myLooper());
			this.playerRef = new WeakReference<APlayer>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			APlayer player = playerRef.get();
			if (player != null) {
				player.resolveUrl(msg.getData().getString("url"), null, true);
			}
		}

	}

	/**
	 * Exposed to pages as jsGo. go and goDelayed post a UrlNavigation to uiHandler, which adjusts
	 * orientation and keyboard, then calls sendUrl or goBack.
	 */
	public static class JSPageChanger {

		public WeakReference<APlayer> playerRef;

		public JSPageChanger(APlayer player) {
			this.playerRef = new WeakReference<APlayer>(player);
		}

		/**
		 * Carries one url to the main thread; run does nothing once the activity is gone.
		 */
		public final class UrlNavigation implements Runnable {

			public final String url;

			public UrlNavigation(String url) {
				this.url = url;
			}

			@Override
			public void run() {
				APlayer player = JSPageChanger.this.playerRef.get();
				if (player == null) {
					return;
				}

				// getMapAR urls enter landscape; any other url leaves AR mode, restoring the
				// default orientation, and removes the full-screen GLES view.
				if (url.indexOf("getMapAR") != -1) {

					player.arMode = true;

					if (player.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						player.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				} else {
					if (player.arMode) {
						int orientationDefault = player.getDefaultOrientation();
						if (player.getRequestedOrientation() != orientationDefault)
							player.setRequestedOrientation(orientationDefault);
						player.arMode = false;
					}

					if (glesViewOf(player) != null) {
						player.stopGlesView();
					}
				}

				// Hides the soft keyboard when the subclass opts in through usesKeyboardHiding.
				if (player.usesKeyboardHiding()) {
					InputMethodManager imm = (InputMethodManager) player.getSystemService(Context.INPUT_METHOD_SERVICE);
					View view = player.getCurrentFocus();
					if (view != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}

				// goBack urls become history back urls, with their query parameters passed on.
				if (url.startsWith("goBack")) {
					JSPageChanger.this.goBack(url);
				} else {
					dispatch(JSPageChanger.this, url);
				}
			}

		}

		/**
		 * Static trampoline to sendUrl.
		 */
		public static void dispatch(JSPageChanger changer, String url) {
			changer.sendUrl(url);
		}

		/*
		 * Extrait les paramètres de l'url
		 */
		public final Map parseQuery(String url) {

			// Returns null for null or empty urls, urls without a query or with a trailing ?, and
			// queries with no name=value pair: goBack?n=2&x yields n mapped to 2, and x is
			// skipped.
			if (url == null || url.length() == 0) {
				return null;
			}

			int ip;
			String[] params;
			if ((ip = url.indexOf("?")) != -1 && ip != url.length() - 1) {
				params = url.substring(ip + 1).split("&");
			} else {
				return null;
			}
			Map<String, String> values = new HashMap<String, String>();
			for (String p : params) {
				// Only the first two parts are kept, so a=b=c maps a to b.
				String[] pv = p.split("=");
				if (pv == null || pv.length < 2) {
					continue;
				}
				values.put(pv[0], pv[1]);
			}
			return values.size() > 0 ? values : null;
		}

		/**
		 * Adds or refreshes the TS timestamp parameter and sends the url to the url handler.
		 */
		public final void sendUrl(String oldUrl) {
			// Strips a leading ./, then sets TS to the current time: a?TS=5&b=1 becomes
			// a?TS=now&b=1, and a becomes a?TS=now. resolveUrl parses this value back for pushed
			// pages.
			APlayer player = playerRef.get();
			if (player == null) {
				return;
			}
			setLastGoTime(player, System.currentTimeMillis());
			String url = oldUrl;
			if (url.startsWith("./")) {
				url = url.substring(2);
			}
			// Looks for &TS= first, then ?TS=; tsIndex + 4 ends just after TS=.
			int tsIndex = url.indexOf("&TS=");
			if (tsIndex == -1) {
				tsIndex = url.indexOf("?TS=");
			}
			if (tsIndex != -1) {
				// rest keeps everything from the next &, or is empty when TS is the last
				// parameter.
				int nextParam = url.substring(tsIndex + 1).indexOf("&");
				String rest = nextParam != -1 ? url.substring(tsIndex + 1).substring(nextParam) : "";
				url = url.substring(0, tsIndex + 4) + System.currentTimeMillis() + rest;
			} else {
				url = url + (url.indexOf('?') == -1 ? "?" : "&") + "TS" + "=" + System.currentTimeMillis();
			}
			Message msg = Message.obtain();
			msg.getData().putString("url", url);
			// Handled by UrlHandler, which calls resolveUrl with animation.
			urlHandlerOf(player).sendMessage(msg);
		}

		/**
		 * Interface native qui permet de recuperer un flux SVG.
		 */
		public String getSVG(String fileName) {
			// Returns whatever the callback stored during loadSvg, which is null unless the loader
			// called onText before returning.
			final SvgCallback cb = new SvgCallback();
			resourceLoader.loadSvg(subscription.getBaseUrl() + fileName, cb);
			return cb.svg;
		}

		/**
		 * Navigation is deferred to the main thread; nothing happens once the activity is gone.
		 */
		public void go(String url) {
			APlayer player = playerRef.get();
			if (player == null) {
				return;
			}

			player.uiHandler.post(new UrlNavigation(url));
		}

		public void goBack() {
			goBack(null);
		}

		/**
		 * A null url gives null parameters; without a history store nothing happens.
		 */
		public void goBack(String url) {
			Map parameters = parseQuery(url);

			HistoryStore store = APlayer.historyStore;
			if (store != null) {
				go(HistoryUrls.buildBackUrl(store, parameters));
			}
		}

		/**
		 * delay is in milliseconds.
		 */
		public void goDelayed(String url, int delay) {
			APlayer player = playerRef.get();
			if (player == null) {
				return;
			}

			player.uiHandler.postDelayed(new UrlNavigation(url), delay);
		}

		/**
		 * Calls onUnload, which is empty unless overridden.
		 */
		public void unload() {
			APlayer player = playerRef.get();
			if (player == null) {
				return;
			}

			player.onUnload();
		}

		/**
		 * Captures the text passed to onText for getSVG.
		 */
		public final class SvgCallback implements ResourceLoader.TextCallback {

			public String svg;

			public SvgCallback() {
			}

			@Override
			public void onText(String svg) {
				this.svg = svg;
			}

		}

	}

	/**
	 * Sets up the WebView, the UI handler, the chrome client and the optional touch and storage
	 * settings, then registers the JavaScript interfaces through initWebView. Settings go to the
	 * webView field; the parameter only gets the scroll bar style.
	 */
	public void configureWebView(WebView view) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(createWebViewClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setPadding(0, 0, 0, 0);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setBuiltInZoomControls(false);
		setWebViewSize(webView);
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.clearCache(false);
		// Mixed content is allowed and media may play without a user gesture, so page scripts can
		// start sounds themselves.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		initWebView();
		// Handles GLMapViewSync messages: invalid or empty sizes schedule a hide, valid sizes
		// build the map if needed and place it at left, top.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				boolean isValid = Boolean.parseBoolean(data.getString("isValid"));
				int width = Integer.parseInt(data.getString("width"));
				int height = Integer.parseInt(data.getString("height"));
				// Hide path: waits 400 ms and hides only if no later show has set mapVisible
				// again.
				if (!isValid || width <= 0 || height <= 0) {
					if (mapContainerOf(APlayer.this) != null) {
						this.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!mapVisible) {
									if (mapContainerOf(APlayer.this) != null) {
										hideMapContainer();
									}
									GlesMapRenderer renderer = mapRenderer;
									if (renderer != null) {
										renderer.onHideWindow(APlayer.this);
									}
								}
							}
						}, 400L);
					}
				} else {
					String type = data.getString("type");
					int left = Integer.parseInt(data.getString("left"));
					int top = Integer.parseInt(data.getString("top"));
					// Creates the map on the first show; later calls return at once.
					initGlesMap();
					if (mapContainerOf(APlayer.this) != null) {
						GlesMapRenderer renderer = mapRenderer;
						if (renderer != null) {
							renderer.onShowWindow(APlayer.this);
						}
						// Size and margins position the container inside the overlay's relative
						// layout.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
						lp.setMargins(left, top, 0, 0);
						mapContainerOf(APlayer.this).setLayoutParams(lp);
						showMapContainer();
						rootLayout.invalidate();
						AGlesRenderer interfaceRenderer = APlayer.this.mapRenderer;
						if (interfaceRenderer != null) {
							interfaceRenderer.setInterfaceMode(type);
						}
						// Reapplies the compass mode last reported by the interface.
						if (APlayer.this.hasCompassMode()) {
							APlayer.this.setFillRule(compassOn ? 1 : 0);
						}
						// restore the view saved when the renderer was stopped by onStop
						if (AGlesRenderer._hasBeenPreviouslyStoppedByOnStop) {
							// Restores the stored view through cubicTo; with focusOn set, centring
							// on the user follows 1 s later, otherwise centring is turned off.
							float[] previousView = AGlesRenderer._previousOnPauseView;
							APlayer.this.cubicTo(previousView[0], previousView[1], previousView[2]);
							if (APlayer.this.shouldDelayCentering()) {
								if (focusOn) {
									uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											APlayer.this.centerWhenReady();
										}
									}, 1000L);
								} else {
									APlayer.this.doNotCenterWhenReady();
								}
							}
						}
						// Cleared after each show, so the saved view is restored at most once.
						AGlesRenderer._hasBeenPreviouslyStoppedByOnStop = false;
					}
				}
			}
		};
		try {
			// Reflection on a platform class that may not exist; any failure is ignored.
			Method m = Class.forName("android.webkit.CacheManager").getDeclaredMethod("setCacheDisabled", boolean.class);
			m.setAccessible(true);
			m.invoke(null, Boolean.TRUE);
		} catch (Throwable e) {
			// No-op
		}
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Returning true marks console messages as handled, so the WebView does not log
				// them.
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Shows alerts in a non-cancelable dialog, so the result is confirmed only through
				// its OK button.
				new AlertDialog.Builder(APlayer.this).setTitle("alert").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
				return true;
			}

		});

		// Off by default; subclasses that enable it receive tap, double tap, long press and fling
		// through the hooks further down.
		if (usesTouchListener()) {
			touchListener = new GestureListener(getTouchThresholdX(), getTouchThresholdY()) {
				@Override
				public void onSingleTap() {
					APlayer.this.onSingleTap();
				}

				@Override
				public void onDoubleTap() {
					APlayer.this.onDoubleTap();
				}

				@Override
				public void onLongPress() {
					APlayer.this.onLongPress();
				}

				@Override
				public void onFling() {
					APlayer.this.onFling();
				}
			};
			webView.setOnTouchListener(touchListener);
		}

		if (usesDomStorage()) {
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
		}

		try {
			// Looked up by reflection and skipped when the method is absent.
			Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { Boolean.TYPE });
			if (m != null) {
				m.invoke(webView.getSettings(), Boolean.TRUE);
			}
		} catch (NoSuchMethodException e) {
			// No-op
		} catch (IllegalAccessException e) {
			// No-op
		} catch (IllegalArgumentException e) {
			// No-op
		} catch (InvocationTargetException e) {
			// No-op
		}
	}

	/**
	 * Minimum size equals the display size in pixels.
	 */
	public void setWebViewSize(WebView wv) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		wv.setMinimumHeight(size.y);
		wv.setMinimumWidth(size.x);
	}

	public boolean usesKeyboardHiding() {
		return false;
	}

	/**
	 * Any url containing getHomePage counts; null does not.
	 */
	public boolean isHomePage(String url) {
		if (url != null && url.contains("getHomePage")) {
			return true;
		}
		return false;
	}

	/**
	 * Any url containing getMap counts; the url must not be null.
	 */
	public boolean isMapUrl(String url) {
		return url.contains("getMap");
	}

	/**
	 * Override for per-url animations; null means none.
	 */
	public Animation getNavigationAnimation(String url) {
		return defaultAnimation;
	}

	/**
	 * Permet le chargement d'une url sans animations de chargement
	 * 
	 * @param url
	 *            l'url à charger
	 * @param params
	 *            les paramètres
	 * @return l'url effective après traitement
	 */
	public synchronized String openUrl(String url, String params) {
		// Same as resolveUrl without animation.
		return resolveUrl(url, params, false);
	}

	/**
	 * Static setter that returns the time it stored.
	 */
	public static long setLastGoTime(APlayer p, long time) {
		p.lastGoTime = time;
		return time;
	}

	/**
	 * Extracts the value of the TS parameter of the url, or null.
	 */
	public final String extractTimestamp(String url) {
		// Returns the value after TS= up to the next & or the end: in a?x=1&TS=123&y=2 the match
		// is at 5, start is 9 and the result is 123.
		int tsIndex = url.indexOf("&TS=");
		if (tsIndex == -1) {
			tsIndex = url.indexOf("?TS=");
		}
		if (tsIndex != -1) {
			tsIndex += 2;
			int start = tsIndex + 2;
			int end = url.indexOf("&", start);
			return url.substring(start, end == -1 ? url.length() : end);
		}
		return null;
	}

	/**
	 * Clears animations and the loading view when a page finishes, stops sound when a new page
	 * starts, and routes special and external links away from the WebView.
	 */
	public class AppWebViewClient extends WebViewClient {

		public long pageStartTime;

		@Override
		public void onPageFinished(WebView view, String url) {
			view.clearAnimation();
			super.onPageFinished(view, url);
			if (loadingView != null) {
				// The loading view goes 10 ms after a page finishes; hideLoadingView removes it
				// once.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideLoadingViewOf(APlayer.this);
					}
				}, 10L);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			pageStartTime = System.currentTimeMillis();
			super.onPageStarted(view, url, bitmap);
			if (!homePageLoaded && APlayer.this.isHomePage(url)) {
				homePageLoaded = true;
			}
			// Sound stops on each page start unless the url contains noks=1.
			if (url.indexOf("noks=1") == -1) {
				APlayer.this.stopSound();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView wv, String url) {

			if (url == null) {
				return false;
			}

			if (url.startsWith("content://cam") && url.endsWith("undefined")) {
				return true;
			}

			// campoi: followed by an id opens getInfoFoiPrefix plus that id: campoi:42 loads
			// getInfoFoi?id=42 without animation.
			if (url.toLowerCase().startsWith("campoi:")) {
				String poiId = url.substring(7);
				String poiUrl = getInfoFoiPrefix() + poiId;
				openUrl(poiUrl, null);
				return true;
			}

			// Checked after campoi, so POI links work even with navigation disabled.
			if (!navigationEnabled) {
				return true;
			}

			// Dial links open the dialer only on devices with telephony; otherwise they are
			// dropped.
			if (url.startsWith("tel:")) {
				if (hasTelephonyOf(APlayer.this)) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				}
				return true;
			} else if (url.startsWith("mailto:")) {
				// mailto, external http, https, market and nav links need a connection and show
				// the no-connection dialog without one.
				if (isNetworkOnlineOf(APlayer.this)) {
					MailTo mailto = MailTo.parse(url);
					startActivity(buildMailIntent(APlayer.this, mailto.getTo(), mailto.getSubject(), mailto.getBody(), mailto.getCc()));
				} else {
					NoConnexionDialog.showAlertDialog(APlayer.this);
				}
				return true;
			} else if (url.startsWith("http://") && !url.startsWith("http://localhost:")) {
				if (isNetworkOnlineOf(APlayer.this)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				} else {
					NoConnexionDialog.showAlertDialog(APlayer.this);
				}
				return true;
			} else if (url.startsWith("https://")) {
				if (isNetworkOnlineOf(APlayer.this)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				} else {
					NoConnexionDialog.showAlertDialog(APlayer.this);
				}
				return true;
			} else if (url.startsWith("market://")) {
				if (isNetworkOnlineOf(APlayer.this)) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(marketIntent);
				} else {
					NoConnexionDialog.showAlertDialog(APlayer.this);
				}
				return true;
			} else if (url.toLowerCase().startsWith("nav:")) {
				if (isNetworkOnlineOf(APlayer.this)) {
					// nav:place becomes google.navigation:q=place.
					Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + url.substring(4)));
					startActivity(navigationIntent);
				} else {
					NoConnexionDialog.showAlertDialog(APlayer.this);
				}
				return true;
			}
			return false;
		}

	}

	public String getInfoFoiPrefix() {
		return "getInfoFoi?id=";
	}

	/**
	 * Creates the page interfaces and exposes them as videoPlayer, jsSoundPlayer, jsGo, glesSync,
	 * noConnexionDialog, mapManager, fontManager and, when enabled, jsLogger.
	 */
	public void initWebView() {
		videoPlayer = createVideoPlayer();
		if (videoPlayer != null) {
			webView.addJavascriptInterface(videoPlayer, "videoPlayer");
		}
		soundPlayer = createSoundPlayer();
		if (soundPlayer != null) {
			webView.addJavascriptInterface(soundPlayer, "jsSoundPlayer");
		}
		pageChanger = createPageChanger();
		if (pageChanger != null) {
			webView.addJavascriptInterface(pageChanger, "jsGo");
		}
		mapViewSync = createMapViewSync();
		if (mapViewSync != null) {
			webView.addJavascriptInterface(mapViewSync, "glesSync");
		}
		noConnexionDialog = createNoConnexionDialog();
		if (noConnexionDialog != null) {
			webView.addJavascriptInterface(noConnexionDialog, "noConnexionDialog");
		}
		mapManager = createMapManager();
		if (mapManager != null) {
			webView.addJavascriptInterface(mapManager, "mapManager");
		}
		FontManager fontManager = createFontManager();
		// The font manager doubles as the font settings used by the menu and FontSettingsProvider.
		fontSettings = fontManager;
		if (fontManager != null) {
			webView.addJavascriptInterface(fontManager, "fontManager");
		}
		if (this.isJsLoggerEnabled()) {
			webView.addJavascriptInterface(createJsLogger(), "jsLogger");
		}
		// A media guard only exists when a media suspender was installed before the WebView was
		// set up.
		if (mediaSuspender != null) {
			mediaGuard = new MediaGuard();
		}
	}

	public boolean isJsLoggerEnabled() {
		return false;
	}

	/**
	 * Exposed as jsLogger when isJsLoggerEnabled returns true.
	 */
	public static class JSLogger {
		public void log(String value) {
			Logger.getInstance().write(value, 1);
		}
	}

	public WebViewClient createWebViewClient() {
		return new AppWebViewClient();
	}

	/**
	 * Cette méthode permet de récupérer l'url du poi spécifié dans le corps de
	 * l'intent.
	 * 
	 * @return l'url du poi ou null
	 */
	public String takeTargetIfoi() {
		// Consumes the targetIFOI extra: it is removed, so later calls return null.
		Intent it = getIntent();
		if (it.hasExtra("targetIFOI")) {
			String url = toPoiUrl(it.getExtras().getString("targetIFOI"));
			it.removeExtra("targetIFOI");
			return url;
		}
		return null;
	}

	/**
	 * Returns null by default, so targetIFOI and firstPOIId are ignored unless a subclass maps ids
	 * to urls.
	 */
	public String toPoiUrl(String poiId) {
		return null;
	}

	public int getActiveRequestCode() {
		return activeRequestCode;
	}

	/**
	 * Mémorise le request code de l'activité lancée, -1 pour remettre à zéro.
	 * 
	 * @param activeRequestCode
	 *            request code à mémoriser
	 */
	public void setActiveRequestCode(int activeRequestCode) {
		APlayer.activeRequestCode = activeRequestCode;
	}

	/**
	 * Closes the launched activity and clears the code; does nothing when none is open.
	 */
	public void finishVideoActivity() {
		if (getActiveRequestCode() != -1) {
			finishActivity(getActiveRequestCode());
			setActiveRequestCode(-1);
		}
	}

	/**
	 * Recharge la page courante (ou la page du poi passé dans l'intent).
	 */
	public void reloadCurrentPage() {
		// Reloads on resume: a POI target from the intent or a pending restore forces the reload;
		// otherwise only map urls are reloaded.
		boolean goingToRestore = restoring;
		restoring = false;
		String targetUrl = takeTargetIfoi();
		if (targetUrl != null) {
			goingToRestore = true;
		} else {
			targetUrl = getCurrentUrl();
		}
		if (targetUrl != null) {
			String params = null;
			// Adds onresume=1 and the history host parameter unless the url already carries
			// onresume=1.
			if (targetUrl.indexOf("onresume=1") == -1) {
				params = "onresume=1&" + HistoryStore.HOST_PARAM;
			}

			if (resumeEnabled) {
				// no reload within 2 seconds after a push
				if (lastPushTime != -1L && System.currentTimeMillis() - lastPushTime < 2000L) {
					// Within 2000 ms after a push time the reload is skipped, so the pushed page
					// stays.
					return;
				}
				// The effective url, possibly null, goes to every UrlListener.
				if (isMapUrl(targetUrl) || goingToRestore) {
					notifyUrlListeners(resolveUrl(targetUrl, params, false));
				}
			} else {
				// A disabled resume is consumed: this call does nothing and the next one reloads.
				resumeEnabled = true;
			}
		}
	}

	/**
	 * Does nothing with a null or empty listener list.
	 */
	public final void notifyUrlListeners(String url) {
		if (listeners != null && listeners.size() != 0) {
			for (UrlListener listener : listeners) {
				listener.onUrl(url);
			}
		}
	}

	/**
	 * Installs a fresh RootHolder, lets the subclass fill the config, and refuses to start without
	 * a body; otherwise starts the server with the context listeners.
	 */
	public boolean startServer(ServerProbe probe) {
		ServerConfig config = getSubscription().getServerConfig();
		rootSource = new RootHolder();
		configureServer(config);
		if (config.body == null) {
			return false;
		}
		ContextListener[] listeners = createContextListeners();
		LogSink.install(new LogSink.DefaultSink(), null);
		return probe.start(config, listeners);
	}

	/**
	 * False with no active network or one that is not connected.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		if (!networkInfo.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * Runs once per activity, after the bridge connects or on restore: builds the root layout and
	 * loading view, loads history from the login result and publishes the page changer provider.
	 */
	public void initLayoutOnce() {
		if (initialized) {
			return;
		}
		rootLayout = new FrameLayout(this);
		if (usesLoadingView()) {
			loadingView = getLayoutInflater().inflate(getLayoutResId(), null);
			rootLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		webView.setBackgroundColor(0);
		initialized = true;
		// Requires bridge and its login result; when the login result has no default portal
		// context, the provider is not stored.
		historyStore = HistoryUrls.getHistory(bridge.getLoginResult());

		PortalContext portal = (PortalContext) bridge.getLoginResult().getAttribute(ContextKeys.KEY_DEFAULT);
		if (portal != null) {
			portal.setAttribute(contextKey, pageChangerProvider);
		}
		bindServerContext();
	}

	/**
	 * Joins this activity to the server's context once it is ready.
	 */
	public void bindServerContext() {
		// Both this hook and restoreLocationHandler are empty by default.
		restoreLocationHandler();
	}

	/**
	 * Gives the portal's command handler this activity.
	 */
	public void restoreLocationHandler() {
	}

	public boolean isServerEnabled() {
		return true;
	}

	/** The content's folder on the content server, where routes are downloaded from. */
	public String getServerUrl() {
		return subscription.getRemoteDataPath();
	}

	/** Where the content is stored. */
	public Subscription getStorage() {
		return subscription;
	}

	public String getUserAgent() {
		return webView.getSettings().getUserAgentString();
	}

	/**
	 * Releases what the application holds beyond the activity, before it exits.
	 */
	public void releaseResources() {
	}

	/**
	 * Listeners in this order: session init, history, the subclass portal listener, font settings.
	 */
	public ContextListener[] createContextListeners() {
		SessionInitListener sessionInit = new SessionInitListener(getLocationSource(), getPackageName());
		ContextListener historyInit = createHistoryListener();
		FontSettingsProvider fontSettingsProvider = new FontSettingsProvider(fontSettings);
		return new ContextListener[] { sessionInit, historyInit, createPortalListener(), fontSettingsProvider };
	}

	/**
	 * Creates the session portal context with the geo transformers of the static location host and
	 * stores it as the context's default value.
	 */
	public static class SessionInitListener implements ContextListener {

		public LocationSource locationSource;
		public String packageName;

		public SessionInitListener(LocationSource locationTracker, String packageName) {
			this.locationSource = locationTracker;
			this.packageName = packageName;
		}

		@Override
		public void onContextEvent(ContextEvent ev) {
			final AppContext context = ev.getContext();
			PortalContext portal = new BelrirelSession(locationSource, packageName);
			portal.setGeoTransformers(APlayer.locationHost.getGpsTransformer(), APlayer.locationHost.getGeoTransformer());
			context.setAttribute(PortalContext.DEFAULT_VALUE, portal);
		}

	}

	public static class FontSettingsProvider extends FontSizeProvider {

		public FontSizeSettings settings;

		public FontSettingsProvider(FontSizeSettings settings) {
			this.settings = settings;
		}

		@Override
		public FontSizeSettings getFontSettings(AppContext ctx) {
			return this.settings;
		}

	}

	/**
	 * Session that adds fixed factory parameters before loading.
	 */
	public static class BelrirelSession extends DefaultSession {

		public final String packageName;

		public BelrirelSession(LocationSource locationTracker, String packageName) {
			super(locationTracker);
			this.packageName = packageName;
		}

		@Override
		@SuppressWarnings("rawtypes")
		public void load(Map extension, String name, InputStream propx, String charset, String rootDir) throws PortalContext.ContextException {
			// A non-null extension map is changed in place.
			Map parameters = extension == null ? new HashMap() : extension;
			putFactoryDefaults(parameters);
			super.load(parameters, name, propx, charset, rootDir);
		}

		@SuppressWarnings("unchecked")
		public final void putFactoryDefaults(@SuppressWarnings("rawtypes") Map parameters) {
			parameters.put("ifoiFactoryClassName", SyncParser.class.getName());
			parameters.put("packageName", packageName);
		}

	}

	/**
	 * Location host whose geo transformers come from the activity; the reference is dropped after
	 * the first call, so later calls return null.
	 */
	public static class PositionTrackerImpl extends GpsPositionTracker {

		public WeakReference<APlayer> playerRef;

		public PositionTrackerImpl(APlayer player) {
			this.playerRef = new WeakReference<APlayer>(player);
		}

		@Override
		public LocationHost.GeoTransformers createGeoTransformers() {
			APlayer player = playerRef.get();
			LocationHost.GeoTransformers gt = player != null ? player.createGeoTransformers() : null;
			playerRef = null;
			return gt;
		}
	}

	public abstract ContextListener createPortalListener();

	/**
	 * Home, back and search go to overridable handlers that consume the key; menu goes to the
	 * platform and other keys are not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			return handleHomeKey(this);
		case KeyEvent.KEYCODE_BACK:
			return handleBack(this);
		case KeyEvent.KEYCODE_MENU:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_SEARCH:
			return handleSearch(this);
		default:
			return false;
		}
	}

	/**
	 * Gérer la touche de recherche
	 */
	public boolean handleSearch(Context activity) {
		return true;
	}

	public boolean handleHomeKey(Context activity) {
		return true;
	}

	/**
	 * Gère la touche back
	 */
	public boolean handleBack(Context activity) {

		// Back is consumed but ignored while a vibration feedback is cooling down or before a home
		// page has loaded.
		if (activeSoundCount == 0 && APlayer.homePageLoaded) {

			final String currentUrl = getCurrentUrl();

			// Offers to exit when there is no previous page or the current page is a home page.
			if (currentUrl != null && canShowExitDialog() && (getPreviousPageUrl() == null || isHomePage(currentUrl))) {
				displayExitDialog();
				return true;
			}
			Animation animation = backAnimation;
			if (animation != null) {
				webView.startAnimation(animation);
			}
			pageChanger.goBack();
		}
		return true;
	}

	public String getCurrentUrl() {
		HistoryStore store = historyStore;
		if (store != null && store.size() >= 1) {
			// History entries are absolute; the base url and one separator character are cut, so
			// base/x?y=1 becomes x?y=1.
			return store.get(store.size() - 1).substring(historyStore.getBaseUrl().length() + 1);
		}
		return null;
	}

	/**
	 * Second to last entry, trimmed the same way; null for a store of size 1.
	 */
	public String getPreviousPageUrl() {
		HistoryStore store = historyStore;
		if (store != null && store.size() != 1) {
			return store.get(store.size() - 2).substring(historyStore.getBaseUrl().length() + 1);
		}
		return null;
	}

	/**
	 * Crée un contexte de ressources pour le portail.
	 */
	public abstract static class GlesSetup extends AbstractPortalSetup {

		public GlesSetup(RootSource rootSource) {
			super(rootSource);
		}

		/**
		 * Builds the default GLES factory on the shared resource loader and base url.
		 */
		@Override
		public final void createFactories() {
			new DefaultGlesFactory(APlayer.resourceLoader, APlayer.subscription.getBaseUrl());
		}

		@Override
		public final void onPortalCreated(PortalContext portal) {
		}

	}

	/**
	 * Sets the portal up with the command handler of the map's bridge.
	 */
	public abstract static class ComponentFactory extends GlesSetup {

		public ComponentFactory(RootSource rootSource) {
			super(rootSource);
		}

		public abstract BridgeCommandHandler createCommandHandler();

		/**
		 * The bridge handler is whatever the subclass's createCommandHandler returns.
		 */
		@Override
		public BridgeCommandHandler createBridgeHandler() {
			return createCommandHandler();
		}
	}

	@Override
	public void onDestroy() {
		// Releases both wake locks only if still held, clears handler and page changer references,
		// passes the activity to the location registrar and detaches it from the bridge.
		PowerManager.WakeLock screenLock = screenWakeLock;
		if (screenLock != null && screenLock.isHeld()) {
			screenWakeLock.release();
		}
		PowerManager.WakeLock cpuLock = cpuWakeLock;
		if (cpuLock != null && cpuLock.isHeld()) {
			cpuWakeLock.release();
		}
		urlHandler = null;
		mapViewSync = null;
		pageChanger = null;
		pageChangerProvider = null;
		LocationHost.LocationListener2.LocationListenerRegistrar registrar = APlayer.locationListenerRegistrar;
		if (registrar != null) {
			registrar.attachTo(this);
		}
		bridge.setListener(null);
		super.onDestroy();
	}

	public static Intent buildMailIntent(final Context context, final String to, final String subject, final String body, final String cc) {
		Intent m = new Intent(Intent.ACTION_SEND);
		m.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		m.putExtra(Intent.EXTRA_TEXT, body);
		m.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A null cc leaves EXTRA_CC null instead of a one-entry array.
		m.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		// The rfc822 type targets mail apps for ACTION_SEND.
		m.setType("message/rfc822");
		return m;
	}

	public boolean usesTouchListener() {
		return false;
	}

	public boolean usesLoadingView() {
		return true;
	}

	/**
	 * The -1 thresholds are passed as they are to GestureListener.
	 */
	public int getTouchThresholdX() {
		return -1;
	}

	public int getTouchThresholdY() {
		return -1;
	}

	public void onSingleTap() {
	}

	public void onDoubleTap() {
	}

	public void onLongPress() {
	}

	public void onFling() {
	}

	public abstract void configureServer(ServerConfig config);

	public abstract int getContentLayoutId();

	public abstract int getLayoutResId();

	public abstract int getProgressBarId();

	public abstract Class<?> getMainActivityClass();

	public abstract Class<?> getVideoActivityClass();

	public abstract Class<?> getLocationServiceClass();

	public abstract int getNoConnexionMessageId();

	public boolean usesFullscreen() {
		return true;
	}

	/**
	 * Handles the exit and font size items; font changes apply through a page script when
	 * usesJsFontChange is true, otherwise by reloading the current page.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == getExitItemId()) {
			showExitDialog();
			return true;
		} else if (item.getItemId() == this.getDecreaseFontItemId()) {
			if (this.fontSettings != null) {
				this.fontSettings.descreaseFontSize();
				if (usesJsFontChange()) {
					webView.loadUrl("javascript:changeBodyClass('" + this.fontSettings.getBodyClass() + "')");
				} else {
					reloadCurrentPage();
				}
			}
			return true;
		} else if (item.getItemId() == this.getIncreaseFontItemId()) {
			if (this.fontSettings != null) {
				this.fontSettings.increaseFontSize();
				if (usesJsFontChange()) {
					webView.loadUrl("javascript:changeBodyClass('" + this.fontSettings.getBodyClass() + "')");
				} else {
					reloadCurrentPage();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Enables each font item by whether the size can still change; skipped when its id is -1
		// or no font settings exist.
		if (getDecreaseFontItemId() != -1 && fontSettings != null) {
			menu.findItem(getDecreaseFontItemId()).setEnabled(fontSettings.canDescrease());
		}
		if (getIncreaseFontItemId() != -1 && fontSettings != null) {
			menu.findItem(getIncreaseFontItemId()).setEnabled(fontSettings.canIncrease());
		}
		return true;
	}

	/**
	 * Without an input id the plain confirmation dialog is used; otherwise the dialog asks for a
	 * code and exits only when it equals the bridge value ac, or the empty string when that value
	 * is missing.
	 */
	public void showExitDialog() {
		int inputId = getExitInputId();
		if (inputId == -1) {
			displayExitDialog();
		} else {
			final View view = LayoutInflater.from(this).inflate(getExitDialogLayoutId(), null);
			String title = Localizer.translate("ExitDialog.title");
			// Localizer returns the key itself when no translation exists, and that result falls
			// back to English text.
			if (title.equals("ExitDialog.title")) {
				title = "Exit";
			}
			String ok = Localizer.translate("ExitDialog.ok");
			if (ok.equals("ExitDialog.ok")) {
				ok = "Ok";
			}
			String cancel = Localizer.translate("ExitDialog.cancel");
			if (cancel.equals("ExitDialog.cancel")) {
				cancel = "Cancel";
			}
			AlertDialog dialog = new AlertDialog.Builder(APlayer.this).setView(view).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String accessCode = bridge.getConfigValue("ac");
					if (accessCode == null) {
						accessCode = "";
					}
					String value = ((EditText) view.findViewById(getExitInputId())).getText().toString();
					if (value.compareTo(accessCode) == 0) {
						exitApp();
					}
				}
			}).setNegativeButton(cancel,
					null).create();
			dialog.show();
		}
	}

	public boolean needsGpsPrompt() {
		return false;
	}

	public boolean needsLocationPrompt() {
		return false;
	}

	public int getDefaultOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * Rejects maps whose shape conflicts with the default orientation, such as 300 by 200 under
	 * portrait or 200 by 300 under landscape; square maps and other orientations pass.
	 */
	public boolean isPositionAllowed(int width, int height, String type) {
		int targetOrientation = getDefaultOrientation();
		if ((targetOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || targetOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) && width > height) {
			return false;
		} else if ((targetOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || targetOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && width < height) {
			return false;
		}
		return true;
	}

	public int getContextMenuResId() {
		return -1;
	}

	/**
	 * Inflates the subclass's menu only when it supplies a resource id; returning false hides the
	 * menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int resId = getContextMenuResId();
		if (resId != -1) {
			getMenuInflater().inflate(resId, menu);
			return true;
		}
		return false;
	}

	public boolean canShowExitDialog() {
		return true;
	}

	public int getExitDialogLayoutId() {
		return -1;
	}

	public int getExitInputId() {
		return -1;
	}

	public int getExitItemId() {
		return -1;
	}

	public int getDecreaseFontItemId() {
		return -1;
	}

	public int getIncreaseFontItemId() {
		return -1;
	}

	public int getAppVersionViewId() {
		return -1;
	}

	public boolean hasCompassMode() {
		return true;
	}

	/**
	 * On first launch the bridge is created and a splash layout with a progress bar shows while
	 * two threads wait for the handshake; once connected, the layout, first page and map are set
	 * up. When a bridge already exists, the activity attaches to it and marks itself restoring.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The logger is installed before anything can log.
		if (Logger.getInstance() == null) {
			Logger.setInstance(createLogger());
		}
		super.onCreate(savedInstanceState);
		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policy);
		// Window features are requested before any setContentView, which the platform requires.
		if (usesFullscreen()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(getLayoutResId());
		urlHandler = new UrlHandler(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen lock for 2 minutes and an untimed CPU lock, both held from creation.
		screenWakeLock = newScreenLock(pm);
		cpuWakeLock = newCpuLock(pm);
		if (APlayer.subscription == null) {
			APlayer.subscription = new Subscription();
		}
		// Intent extras update the shared subscription on every creation.
		APlayer.subscription.setParameters(getIntent().getExtras());
		onSubscriptionReady(APlayer.subscription);
		LocationHost host = locationHost;
		// The location host is created once per process; later activities just register as its
		// listener.
		if (host == null) {
			if (needsGpsPrompt()) {
				String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (provider == null || !provider.contains("gps")) {
					final Intent poke = new Intent();
					poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
					poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
					poke.setData(Uri.parse("3"));
					sendBroadcast(poke);
				}
			}
			// Shows the dialog leading to the location settings when GPS is off and the subclass
			// asks for it.
			if (needsLocationPrompt() && !((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showLocationSettingsDialog();
			}
			locationHost = createLocationHost(this);
			locationHost.setListenerAndSubscription(this, subscription);
		} else {
			host.setListener(this);
		}
		if (webView == null) {
			// Web contents debugging is turned on for debuggable builds.
			if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			webView = new WebView(this);
			configureWebView(webView);
		}
		// bridge is null only on first launch or after exitApp.
		CallbackHolder holder = bridge;
		if (holder == null) {
			setContentView(getContentLayoutId());
			if (getAppVersionViewId() != -1) {
				TextView versionView = (TextView) findViewById(getAppVersionViewId());
				if (versionView != null) {
					versionView.setText(getAppVersion());
				}
			}
			initBridge();
			locationHost.addStopListener(bridge);
			bridge.setListenerAndSubscription(this, subscription);
			progressBar = (ProgressBar) findViewById(getProgressBarId());
			// Each message advances the bar by 5; the initend message sets it to 500 and runs the
			// one-time setup.
			progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (progressBarOf(APlayer.this) != null) {
						progressBarOf(APlayer.this).incrementProgressBy(5);
					}
					boolean end = msg.getData().getBoolean("initend");
					if (!initDone && end) {
						if (progressBarOf(APlayer.this) != null) {
							progressBarOf(APlayer.this).setProgress(500);
						}
						initLayoutOnce();
						// Loads the first POI url, or index when none is configured.
						resolveUrl(getFirstPoiUrl(), null, false);
						initDone = true;
						initGlesMap();
					}
				}

			};
			new Thread() {
				@Override
				public void run() {
					bridge.awaitHandshake();
				}
			}.start();
			// Polls the connection every 100 ms, sending progress ticks, and sends initend once
			// connected; an interrupt ends the thread without sending it.
			new Thread() {
				@Override
				public void run() {
					while (!bridge.isConnected()) {
						Message mess = Message.obtain();
						mess.getData().putBoolean("initend", false);
						progressHandlerOf(APlayer.this).sendMessage(mess);
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							return;
						}
					}
					Message mess = Message.obtain();
					mess.getData().putBoolean("initend", true);
					progressHandlerOf(APlayer.this).sendMessage(mess);

				}
			}.start();
		} else {
			// Restore path: no splash, the existing WebView is reattached and reloadCurrentPage
			// will force a reload.
			holder.setListener(this);
			initLayoutOnce();
			attachWebView();
			restoring = true;
		}
		// Runs in both paths, registering this instance as the bridge's host.
		bridge.setListener(this);
		if (getContextMenuResId() != -1) {
			registerForContextMenu(webView);
		}
	}

	public final void showLocationSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getNoConnexionMessageId()).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				APlayer.this.startActivityForResult(intent, 1238755);
			}
		});
		builder.create().show();
	}

	/**
	 * Default host is PositionTrackerImpl; the listener argument is not used.
	 */
	public LocationHost createLocationHost(CallbackHolder.HostCallbacks listener) {
		return new PositionTrackerImpl(this);
	}

	public final void initBridge() {
		bridge = new LocalizedBridge(getLocaleCode(), getApplicationContext(), getMainActivityClass());
	}

	/**
	 * Registers itself as a startable with the default portal context when the context event
	 * arrives.
	 */
	public static class PortalInitListener implements ContextListener, PortalContext.Startable {
		@Override
		public void onContextEvent(ContextEvent ev) {
			((PortalContext) ev.getContext().getAttribute(ContextKeys.KEY_DEFAULT)).addStartable(this);
		}
	}

	public void setReady(final boolean status) {
		readyFlag.set(status);
	}

	public static class VibratorListener extends PortalInitListener {

		public WeakReference<Vibrator> vibratorRef;

		public VibratorListener(Vibrator vibrator) {
			this.vibratorRef = new WeakReference<Vibrator>(vibrator);
		}

		@Override
		public void initialize(PortalContext portal) {
			PushListener listener = new VibrationFeedback(vibratorRef.get(), -1) {
				@Override
				public void vibrate(Vibrator vibrator) {
					// The pattern alternates pause and vibrate durations in milliseconds, starting
					// with a 0 ms pause; -1 disables repeating.
					vibrator.vibrate(new long[] { 0L, 300L, 100L, 300L, 1000L, 300L, 100L, 300L }, -1);
				}
			};
			Settings2 settings = (Settings2) portal.getAttribute(ContextKeys.KEY_SETTINGS);
			// The default sound from the settings is resolved to an absolute path and given to the
			// listener, which is then stored in the portal.
			listener.onLayerAdded(((FileRoot) settings.getSource()).toAbsolutePath(settings.getDefaultSound()));
			portal.setAttribute(PushConstants.EPSILON, listener);
		}
	}

	/**
	 * Each started feedback raises activeSoundCount for 5 s, during which handleBack ignores the
	 * back key.
	 */
	public static class VibrationFeedback extends FeedbackPlayer {

		public VibrationFeedback(Vibrator vibrator, int repeat) {
			super(vibrator, repeat);
		}

		@Override
		public void onStarted() {
			// Increment and decrement both lock APlayer.class, since cooldown threads change the
			// field concurrently.
			synchronized (APlayer.class) {
				APlayer.activeSoundCount++;
			}
			new Thread(new SoundCooldown()).start();
		}

		public static class SoundCooldown implements Runnable {
			@Override
			public void run() {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (APlayer.class) {
					APlayer.activeSoundCount--;
				}
			}

		}
	}

	/**
	 * Tracks which player classes stream; the media suspender is suspended on each hold and
	 * resumed when the last owner releases. Owners are classes, so two holds from the same class
	 * need only one release.
	 */
	public static class MediaGuard {
		public Set<Class<?>> classes = Collections.synchronizedSet(new HashSet<>());

		/** Suspends the media suspender while the given player streams. */
		public void hold(Class<?> owner) {
			synchronized (classes) {
				classes.add(owner);
				MediaSuspender suspender = APlayer.mediaSuspender;
				if (suspender != null) {
					suspender.suspend();
				}
			}
		}

		/** Resumes the media suspender once no player streams any more. */
		public void release(Class<?> owner) {
			synchronized (classes) {
				classes.remove(owner);
				if (classes.isEmpty()) {
					MediaSuspender suspender = APlayer.mediaSuspender;
					if (suspender != null) {
						suspender.resume();
					}
				}
			}
		}
	}

	/**
	 * Bridge that knows the locale and the main activity class, used to start the player when a
	 * url arrives with no live activity.
	 */
	public static class LocalizedBridge extends BriravioBridge {
		public String localeCode;
		public Context context;
		public Class<?> activityClass;

		public LocalizedBridge(String localeCode, Context context, Class<?> activityClass) {
			this.localeCode = localeCode;
			this.context = context;
			this.activityClass = activityClass;
		}

		@Override
		public void setListener(CallbackHolder.HostCallbacks listener) {
			super.setListener(listener);
		}

		@Override
		public void connectTo(String url, String params, boolean animated) {
			// The listener reference from the base bridge may be null or already cleared.
			Reference ref = listenerRef;
			CallbackHolder.HostCallbacks callbacks;
			if (ref == null) {
				callbacks = null;
			} else {
				callbacks = (CallbackHolder.HostCallbacks) ref.get();
			}
			if (callbacks != null) {
				callbacks.resolveUrl(url, params, animated);
			} else {
				// no player is active: start the main activity on the url
				Intent intent = new Intent(context, activityClass);
				intent.putExtra("targetURL", url);
				// NEW_TASK is needed because context is the application context, not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Added to history, where getCurrentUrl will find it as the current page.
				APlayer.historyStore.add(APlayer.subscription.getBaseUrl() + url);
				context.startActivity(intent);
				FeedbackPlayer.playFeedback();
			}
		}

		/**
		 * Initializes the portal with the locale and its config source and starts it before the
		 * base handling.
		 */
		@Override
		public void onContextReady(AppContext appContext) {
			PortalContext portal = (PortalContext) appContext.getAttribute(ContextKeys.KEY_DEFAULT);
			PortalConfig config = (PortalConfig) portal.getAttribute(ContextKeys.KEY_CONFIG);
			AbstractPortalInitializer.initialize(appContext, new Locale(localeCode), config.getSource());
			portal.start();
			super.onContextReady(appContext);
		}
	}

	/**
	 * Static accessors to instance state, used from nested classes and threads.
	 */
	public static Handler progressHandlerOf(final APlayer player) {
		return player.progressHandler;
	}

	public static ProgressBar progressBarOf(final APlayer player) {
		return player.progressBar;
	}

	public static GlesView glesViewOf(final APlayer player) {
		return player.glesView;
	}

	public static Handler urlHandlerOf(final APlayer player) {
		return player.urlHandler;
	}

	public static View mapContainerOf(final APlayer player) {
		return player.mapContainer;
	}

	public static void hideLoadingViewOf(final APlayer player) {
		player.hideLoadingView();
	}

	public static boolean hasTelephonyOf(final APlayer player) {
		return player.hasTelephony();
	}

	public final boolean hasTelephony() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static boolean isNetworkOnlineOf(final APlayer player) {
		return player.isNetworkConnected();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity clears the active request code; the video one also frees the
		// media lock and guard.
		setActiveRequestCode(-1);
		if (requestCode == VIDEO_REQUEST_CODE) {
			PowerManager.WakeLock lock = mediaWakeLock;
			if (lock != null) {
				lock.release();
				mediaWakeLock = null;
			}
			MediaGuard guard = mediaGuard;
			if (guard != null) guard.release(JsVideoPlayer.class);
		}
	}

	/**
	 * Receives page HTML from the resource loader and shows it in the target WebView.
	 */
	public final class HtmlLoadCallback implements ResourceLoader.TextCallback {

		public final String url;

		public WebView target;

		public HtmlLoadCallback(String url, WebView target) {
			this.url = url;
			this.target = target;
		}

		public static String urlOf(HtmlLoadCallback cb) {
			return cb.url;
		}

		public static WebView webViewOf(HtmlLoadCallback cb) {
			return cb.target;
		}

		@Override
		public void onText(final String result) {
			// Null or one-character results are ignored and leave the current page in place.
			if (result != null && result.length() > 1) {
				APlayer.this.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						APlayer.this.attachWebView();
						webViewOf(HtmlLoadCallback.this).loadDataWithBaseURL("content://cam" + APlayer.this.getPackageName().hashCode() + "/" + urlOf(HtmlLoadCallback.this), result, null, "UTF-8", null);
					}

				});
			}
		}
	}

	public boolean usesDomStorage() {
		return false;
	}

	/**
	 * Subscription property SVGNoZoomRatio, or 2.0 when it is missing, empty or not a number.
	 */
	public float getSvgNoZoomRatio() {
		final String svgNoZoomRatio = subscription.getProperty("SVGNoZoomRatio");
		if (svgNoZoomRatio != null && svgNoZoomRatio.length() != 0)
			try {
				return Float.parseFloat(svgNoZoomRatio);
			} catch (NumberFormatException e) {
				return 2.0f;
			}
		return 2.0f;
	}

	/**
	 * Subscription property MapDPIRatio, or 1.0 when it is missing, empty or not a number.
	 */
	public float getMapDpiRatio() {
		final String mapDpiRatio = subscription.getProperty("MapDPIRatio");
		if (mapDpiRatio != null && mapDpiRatio.length() != 0)
			try {
				return Float.parseFloat(mapDpiRatio);
			} catch (NumberFormatException e) {
				return 1.0f;
			}
		return 1.0f;
	}

	public boolean usesJsFontChange() {
		return false;
	}

	public String getFirstPoiUrl() {

		String iniId = bridge.getConfigValue("firstPOIId");
		if (iniId != null && iniId.length() != 0) {
			String url = toPoiUrl(iniId);
			// Appends first=1 with & when the url has & or ?, else with ?: getInfoFoi?id=7 becomes
			// getInfoFoi?id=7&first=1. A null url falls back to index.
			return url != null ?
					url.indexOf("&") != -1 ? url + "&first=1" :
						url.indexOf("?") == -1 ? url + "?first=1" : url + "&first=1"
					: "index";
		}
		return "index";
	}

	/**
	 * When true, setValues skips the orientation check.
	 */
	public boolean allowOfflineMapLoad() {
		return false;
	}

	public Logger createLogger() {
		return new DefaultLogger(false);
	}

	/**
	 * Waits for readiness like the map commands, then stops centring on the user.
	 */
	public void doNotCenterWhenReady() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// while our renderer is not ready, wait
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.doNotCenterOnUserPosition();
				}

			}

		}).start();

	}

	/**
	 * Waits for readiness, then centres the map on the user.
	 */
	public void centerWhenReady() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isReady()) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GlesMapRenderer renderer = mapRenderer;
				if (renderer != null) {
					renderer.centerOnUserPosition();
				}
			}

		}).start();

	}

	public boolean shouldDelayCentering() {
		return true;
	}

	/**
	 * Empty when the package info cannot be read.
	 */
	public String getAppVersion() {
		PackageManager manager = getPackageManager();
		if (manager != null) {
			try {
				return manager.getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return "";
	}

	/**
	 * Plain confirmation dialog; OK exits, cancel just closes it.
	 */
	public void displayExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String ok = Localizer.translate("ExitDialog.ok");
		if (ok.equals("ExitDialog.ok")) {
			ok = "Ok";
		}
		String cancel = Localizer.translate("ExitDialog.cancel");
		if (cancel.equals("ExitDialog.cancel")) {
			cancel = "Cancel";
		}
		String message = Localizer.translate("ExitDialog.message");
		if (message.equals("ExitDialog.message")) {
			message = "Are you sure you want to quit the application ?";
		}
		builder.setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				exitApp();
			}
		}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shutdown order: subclass resources, location host, bridge, location service, then finish and
	 * kill the process, so the statics start empty in the next process.
	 */
	public void exitApp() {
		releaseResources();

		LocationHost host = locationHost;
		if (host != null) {
			host.stop();
			locationHost = null;
		}
		BriravioBridge currentBridge = bridge;
		if (currentBridge != null) {
			currentBridge.stop();
			bridge = null;
		}
		if (LocationService.isLocating()) {
			stopService(new Intent(this, getLocationServiceClass()));
		}
		finish();
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void pauseSoundPlayer() {
		JsSoundPlayer player = soundPlayer;
		if (player != null) {
			player.pause();
		}
	}

	public boolean shouldPauseSound() {
		return true;
	}

	/**
	 * Not reference counted, so a single release frees it however often it was acquired.
	 */
	public PowerManager.WakeLock newCpuLock(PowerManager pm) {
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName() + "CPU");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		return wakeLock;
	}

	/**
	 * Wakes the screen and keeps it on for at most 120000 ms, that is 2 minutes.
	 */
	public PowerManager.WakeLock newScreenLock(PowerManager pm) {
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getPackageName());
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire(120000L);
		return wakeLock;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getContextMenuResId() != -1) {
			registerForContextMenu(webView);
		}
		// Warnings are reset so the next status update rewrites them into the reloaded interface.
		noFix = false;
		noGpsAvailable = false;
		notInArea = false;
		reloadCurrentPage();
	}

	/**
	 * The map and full-screen view are torn down on each pause and rebuilt on demand; sound is
	 * released unless shouldPauseSound is overridden to return false.
	 */
	@Override
	public void onPause() {
		View container = mapContainer;
		if (container != null) {
			if (container instanceof GlesSurfaceView) {
				((GlesSurfaceView) container).onPause();
			}
			destroyGlesMap();
		}
		if (glesView != null) {
			stopGlesView();
		}

		if (shouldPauseSound()) {
			releaseSound();
		}
		super.onPause();
	}

	/**
	 * Stops, then releases the player so the next play call prepares again; releaseSound below
	 * does the same.
	 */
	public void stopSound() {
		JsSoundPlayer player = soundPlayer;
		if (player != null) {
			player.stop();
			soundPlayer.release();
		}
	}

	public void releaseSound() {
		JsSoundPlayer player = soundPlayer;
		if (player != null) {
			player.stop();
			soundPlayer.release();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Starts a 200 ms fade, then removes the view and clears the field, so later calls do nothing.
	 */
	public final void hideLoadingView() {
		View view = loadingView;
		if (view != null && rootLayout.indexOfChild(view) >= 0) {
			Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setInterpolator(new AccelerateInterpolator());
			alphaAnimation.setDuration(200L);
			loadingView.startAnimation(alphaAnimation);
			rootLayout.removeView(loadingView);
			loadingView = null;
		}
	}

}
