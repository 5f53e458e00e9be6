/*
 * Base player activity that connects an embedded HTTP web application, shown in a WebView, to
 * native audio, video, map, keyguard and route-download features. configureServer declares the
 * application's listeners, servlets and URL mappings. createServerProbe starts that server, and
 * PipelineState stores it as the shared resource loader that the route-removal dialog reads. Much
 * of the state is static and outlives any single activity: the download bridge, thumbnail cache,
 * duration source, visit set and saved map view. For that reason onResume and bindServerContext
 * point those objects back at the current instance, and onPause and onDestroy detach or release
 * it. Pages reach native code through the JavaScript objects that initWebView registers.
 */
package com.briravio.application.chantilly;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briravio.android.APlayer;
import com.briravio.android.APlayerSDK17;
import com.briravio.android.APlayerSDK26;
import com.briravio.android.BriravioBridge;
import com.briravio.android.LocationHost;
import com.briravio.android.gles.GlesMapRenderer;
import com.briravio.android.gles.GlesView;
import com.briravio.android.video.LectureVideo;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.application.limousin.routesDL.routeRemoveDialog.RouteRemoveDialog;

import app.archive.ArchiveCacheFactory;
import app.session2.PlayerBootstrap;
import app.broker.BrokerFactory;
import app.cache.VisitedSet;
import app.carto.CartoInit;
import app.carto.CartoParametrizer;
import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.core.AbstractGalangaApp;
import app.routes.download.AbstractRoutesDownloadManager;
import app.routes.download.RoutesDownloadModule;
import app.feedback.EventBinder;
import app.feedback.ServerProbe;
import app.feedback.Subscription;
import app.file.RootSource;
import filter.FilterList;
import app.geo.MercatorGeoTransformer;
import app.geo.SphericalMercatorTransformer;
import app.history.HistoryStore;
import app.history.HistoryUrls;
import app.http.HttpServer;
import app.keys.KeyConstants;
import app.keys.StringSet;
import app.http.ResourceLoader;
import app.page.MapPage;
import app.mapview.handlers.MapPageHandler;
import app.mapview.handlers.MvdRequestHandler;
import app.mapview.handlers.SessionInitializer;
import app.mapview.handlers.TooltipHandler;
import app.media.DurationCache;
import app.media.DurationSource;
import app.media.PlayerConstants;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import modules.AppModule;
import app.navigation.GoPageAction;
import app.navigation.GoPageSimpleAction;
import app.navigation.PageRouter;
import app.navigation.TrackingPageAction;
import app.pages.InfoFoiPage;
import app.pages.InfoFoiUrlProvider;
import app.pages.QuizAnswerPage;
import app.pages.RoutesPlaybackHandler;
import app.pages.WelcomePage;
import app.panorama.CardboardVisitAction;
import app.panorama.VirtualVisitAction;
import path.PathConstants;
import app.plugin.AbstractPlayerPlugin;
import app.poi2.PoiModule;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.push2.PushConstants;
import app.http.HttpResponse;
import app.server.Server;
import app.server.ServerConfig;
import app.server.ServerException;
import app.session.SessionFactory;
import cache.DefaultThumbCache;
import app.thumbnail.ThumbCache;
import app.thumbnail.ThumbnailInitializer;
import tracking.Tracker;
import tracking.TrackingKeys;
import app.web.UrlBuilder;
import webapp.InitParam;
import webapp.ServletDef;
import webapp.ServletMappingDef;
import webapp.WebAppConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * base player
 */
public abstract class APlayerImpl extends APlayerSDK26 implements
        VirtualVisitAction.VirtualVisitActivityHost,
        CardboardVisitAction.CardboardActivityHost {

    /**
     * Single static bridge shared by every activity instance. Pages reach it as
     * routesDownloadManager, the RoutesDownloadModule in configureServer initializes and returns
     * it, and onResume rebinds it to the current activity through a weak reference.
     */
    public static RoutesDownloadJsBridge routesDownloadBridge =
            new RoutesDownloadJsBridge();

    /**
     * Filled lazily by getCacheProvider and reused afterwards, so every activity and launched
     * screen share one thumbnail cache.
     */
    public static ThumbCache cacheProvider;

    /**
     * Created in initWebView and published into the app context under
     * PlayerConstants.DEFAULT_NAME; onResume casts it to DurationCache, so it must be one by then.
     */
    public static DurationSource durationSource;

    public APlayerImpl() {
        super();
    }

    /////////////////////////////////////////////
    // Abstract methods
    /////////////////////////////////////////////

    // methode à créer par les classes spécifiques
    public abstract Class<?> getFullVideoActivityClass();

    public abstract String getAppCode();

    public abstract String getApiKey();

    // map to load on startup
    public abstract String[] getMapIds();

    /**
     * Cache sub-directory used for this application
     *
     * @return the cache sub dir
     */
    public abstract String getCacheSubdir();

    /**
     * number of download threads
     */
    public abstract int getDownloadParallelism();

    ////////////////////////////////////////////////////////////////////////
    // Event handlers
    ////////////////////////////////////////////////////////////////////////

    public static StringSet visitKnower = new VisitedSet() {

        // The override only adds @JavascriptInterface so pages can call it through the
        // ifoiVisitKnower object; storage stays in VisitedSet, and the same instance is also put
        // into the app context under KeyConstants.DEFAULT_KEY.
        @Override
        @JavascriptInterface
        public void addContentVisited(final String id) {
            super.addContentVisited(id);
        }
    };

    ////////////////////////////////////////////////////////////////////////
    // Public and protected methods
    ////////////////////////////////////////////////////////////////////////

    public Handler handler = new Handler();

    /**
     * Factory for the shared thumbnail cache, called by getCacheProvider only while the static
     * field is null; a subclass can override it to supply another ThumbCache.
     */
    public ThumbCache createCacheStore() {
        return new DefaultThumbCache();
    }

    /**
     * Exposed to JavaScript as routeRemoveDialog; both methods open the confirmation dialog
     * against the server context of APlayer.resourceLoader, which PipelineState.createServer sets
     * when the embedded server starts.
     */
    public RouteRemoveDialog routeRemoveDialog =
            new RouteRemoveDialog() {

                @Override
                @JavascriptInterface
                public void showAlertDialog(String routeUrl) {
                    // A plain route removal passes no direction name.
                    showConfirmDialog(routeUrl, null, APlayerImpl.this, getDialogHandler()
                            .getServerContext(), null);
                }

                @JavascriptInterface
                public void showAlertDialogForDestination(String routeUrl, String directionName) {
                    // getDestinationDialogHandler returns the same loader as getDialogHandler, so
                    // the two methods differ only in the direction name passed on.
                    showConfirmDialog(routeUrl, directionName, APlayerImpl.this,
                            getDestinationDialogHandler().getServerContext(),
                            null);
                }
            };

    /**
     * Grown on demand through JsSoundPlayers.get; releaseSound and pauseSoundPlayer walk its list.
     */
    public JsSoundPlayers soundPlayers = new JsSoundPlayers();

    /**
     * Video bridge returned by createVideoPlayer: it turns a file name into a URI, picks a player
     * activity by aspect, holds a screen wake lock and starts the player for a result that
     * onActivityResult handles.
     */
    public class JsVideoPlayerAppSpecific extends JsVideoPlayerBridge {

        @JavascriptInterface
        public void playVideo(final String filename, final int forcedWidth, final int forcedHeight) {

            String uri;
            // if catalogue is initialized, use it
            if (getRouteIndex().getPrimary() != null) {
                // getRouteIndex, getRouteLookup and getRouteSearch all return APlayer.rootSource,
                // so this branch consults one catalogue: a null from its primary resolver ends the
                // call without playing, otherwise the resolved value becomes the URI.
                String ct =
                        getRouteLookup().getPrimary().resolve(filename,
                                true);
                // catalogue item not found
                if (ct == null) {
                    return;
                }
                // get uri
                uri = getRouteSearch().getPrimary()
                        .resolve(filename, true);
            } else {

                // create uri
                String path =
                        getMediaRoot().getRootPath() + "/NC"
                                + ((filename.startsWith("/")
                                || filename.startsWith("\\")) ? filename : (File.separator
                                + filename));
                // Without a catalogue the file is read under the NC folder of the media root,
                // adding a separator only when the name lacks a leading slash or backslash:
                // "clip.mp4" and "/clip.mp4" both give root/NC followed by the separator and
                // clip.mp4, turned into a file URI.
                Uri u = Uri.fromFile(new File(path));
                uri = u.toString();
            }

            // system to start the full screen video player
            Class<?> launched;

            // Width at least equal to height selects getVideoActivityClass (LectureVideo):
            // 1280x720 and even 0x0 land there, while 720x1280 selects the subclass-supplied
            // getFullVideoActivityClass.
            if (forcedWidth >= forcedHeight) {
                launched = getVideoActivityClass();
            } else {
                launched = getFullVideoActivityClass();
            }

            final Intent videoPlayer = new Intent(getApplicationContext(), launched);
            // The player activity receives the URI in the "video" extra.
            videoPlayer.putExtra("video", uri);

            if (uri.startsWith("http://")) {
                getActivityRouter().hold(APlayer.JsVideoPlayer.class);
            }

            // acquire a screen wake lock
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // Stored in the inherited mediaWakeLock field; ON_AFTER_RELEASE makes the screen stay
            // on a little longer once the lock is released.
            mediaWakeLock =
                    pm.newWakeLock(
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                            "mediaWl");

            // Acquired without a timeout, so it stays held until release() is called on this lock.
            mediaWakeLock.acquire();

            // Page sounds are paused before the video activity starts.
            pauseSoundPlayer();
            // The request code is APlayer.VIDEO_REQUEST_CODE, which onActivityResult matches to
            // notify the page.
            startActivityForResult(videoPlayer, getVideoRequestCode());
        }

        /**
         * lecture sans reprise automatique de la vidéo
         */
        @Override
        @JavascriptInterface
        public void playVideoNoResume(final String filename) {
            // Sets the static APlayer.resumeEnabled to false before delegating; the flag keeps
            // that value for later playbacks until something sets it again.
            setResumeAfterVideo(false);
            playVideo(filename);
        }
    }

    @Override
    public GlesView createGlesView() {
        return null;
    }

    @Override
    public GlesMapRenderer createMapRenderer() {
        // The renderer receives the subclass's startup map ids once, when it is created.
        return new IhmMapRenderer(getMapIds());
    }

    /**
     * Renderer that keeps the last two-point view in APlayerImpl's static viewX1 to viewY2 fields,
     * so that a later renderer restores that view instead of the default center.
     */
    public static class IhmMapRenderer extends GlesMapRenderer {

        public final String[] mapIds;

        public IhmMapRenderer(String[] mapIds) {
            this.mapIds = mapIds;
        }

        /**
         * Charge un ensemble de fichiers d'urls dans la carte.
         */
        @Override
        public List<String> getMapIHMIds() {
            // Arrays.asList wraps the array without copying it, so the list is fixed-size and
            // reflects the stored array.
            return Arrays.<String>asList(mapIds);
        }

        @Override
        public void initMapCenter(Subscription subscription) {

            // -1 for both first-point coordinates is the unset value the static fields start with,
            // and in that case the superclass picks the center; otherwise the saved rectangle is
            // applied again at the renderer's current _width by _height.
            if (getViewX1() == -1 && getViewY1() == -1) {
                super.initMapCenter(subscription);
            } else {
                forceViewOnTwoPointsWithBestDetails(getViewX1(),
                        getViewY1(),
                        getViewX2(),
                        getViewY2(),
                        _width,
                        _height,
                        true);
            }

        }

        @Override
        public void forceViewOnTwoPointsWithBestDetails(float x1, float y1, float x2, float y2) {
            // Records the requested corners in the static fields before delegating; initMapCenter
            // later reads them from there.
            setViewX1(x1);
            setViewY1(y1);
            setViewX2(x2);
            setViewY2(y2);

            super.forceViewOnTwoPointsWithBestDetails(x1,
                    y1,
                    x2,
                    y2);
        }
    }

    @Override
    public void initWebView() {
        // After super.initWebView, four native objects are registered under the global names pages
        // use: routesDownloadManager, routeRemoveDialog, ifoiVisitKnower and jsSoundPlayers.
        super.initWebView();

        // ajout d'objets javascript dans le composant web
        webView.addJavascriptInterface(routesDownloadBridge, "routesDownloadManager");
        webView.addJavascriptInterface(routeRemoveDialog, "routeRemoveDialog");
        webView.addJavascriptInterface(visitKnower, "ifoiVisitKnower");
        webView.addJavascriptInterface(soundPlayers, "jsSoundPlayers");

        // Each call replaces the static duration source with a new DurationCache bound to this
        // activity.
        durationSource = new DurationCache(this);

        // Binds the shared session holder to this activity; onResume does this again.
        APlayer.sessionHolder.bind(this);
    }

    @Override
    public void releaseResources() {
        // Download notifications are cancelled before the superclass releases everything else.
        routesDownloadBridge.cancelAllNotifications();

        super.releaseResources();

    }

    @Override
    public void releaseSound() {
        // stop all sounds: the page's own (APlayer's), then the set
        super.releaseSound();
        // Each non-null page player is stopped and then released, after the superclass has
        // released its own sound; null slots are skipped.
        for (JsSoundPlayer player : soundPlayers.players) {
            if (player != null) {
                player.stop();
                player.release();
            }
        }

    }

    @Override
    public void pauseSoundPlayer() {
        // pause all sounds: the page's own (APlayer's), then the set
        super.pauseSoundPlayer();
        for (JsSoundPlayer player : soundPlayers.players) {
            if (player != null) {
                player.pause();
            }
        }

    }

    /**
     * Exposed to JavaScript as jsSoundPlayers; pages address players by index.
     */
    public class JsSoundPlayers {
        public List<JsSoundPlayer> players = new LinkedList<JsSoundPlayer>();

        @JavascriptInterface
        public JsSoundPlayer get(int id) {
            // Pads the list with new players until the index exists. get(2) on an empty list adds
            // three players and returns the third, and a later get(1) reuses an existing one. A
            // negative id skips the loop, and players.get then throws IndexOutOfBoundsException.
            while (players.size() - 1 < id) {
                JsSoundPlayer p = new JsSoundPlayerBridge(false);
                players.add(p);
            }
            return players.get(id);
        }
    }

    /**
     * Held from onCreate to onDestroy so that the keyguard disabled at creation can be re-enabled.
     */
    private KeyguardManager.KeyguardLock mLock;

    @Override
    public void onDestroy() {
        // Re-enables the keyguard before super.onDestroy and drops the lock, so a repeated call
        // finds null and does nothing.
        routesDownloadBridge.cancelAllNotifications();
        if (mLock != null) {
            mLock.reenableKeyguard();
            mLock = null;
        }
        super.onDestroy();
    }

    /**
     * pour gerer le verouillage de l'écran
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // on dévérouille l'écran
        KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is tagged with the package name; the keyguard stays disabled until
        // reenableKeyguard runs in onDestroy.
        mLock = mKeyGuardManager.newKeyguardLock(getPackageName());
        mLock.disableKeyguard();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // you can distinguished intent by their request code
        if (requestCode == APlayer.VIDEO_REQUEST_CODE) {
            // When the video activity returns, the page's pv() function runs, whatever the result
            // code and before the superclass handles the result.
            webView.loadUrl("javascript:pv();");
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public String toPoiUrl(final String id) {
        // Builds a relative POI link: id 42 gives getInfoFoi?id=42&target=1, which the getInfoFoi
        // mapping in configureServer serves.
        return "getInfoFoi?id=" + id + "&target=1";
    }

    @Override
    public void onResume() {
        // After the superclass resumes, static objects are pointed back at this instance. The
        // download bridge gets the player (held weakly), context, WebView, history store and
        // handler. The static source is cast to DurationCache, which assumes initWebView has
        // already run.
        super.onResume();

        // reinject context des autres objets static.
        routesDownloadBridge.bindPlayer(this);
        routesDownloadBridge.setContext(getApplicationContext());
        routesDownloadBridge.setWebView(webView);
        routesDownloadBridge.setDataListener(historyStore);
        routesDownloadBridge.setHandler(handler);

        ((DurationCache) durationSource).setContext(this);

        APlayer.sessionHolder.bind(this);

        // While the activity is resumed, the login context's FIRST_KEY attribute refers to it;
        // onPause sets that attribute to null.
        AppContext context = getMainPlayer().getLoginResult();
        if (context != null) {
            context.setAttribute(PathConstants.FIRST_KEY, this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        AppContext context = getMainPlayer().getLoginResult();
        if (context != null) {
            context.setAttribute(PathConstants.FIRST_KEY, null);
        }

    }

    @Override
    public boolean isServerEnabled() {
        return true;
    }

    @Override
    public ServerProbe createServerProbe() {
        // The probe listens on the subscription's server port; when startServer returns false,
        // null is returned instead of a probe.
        PipelineState probe =
                new PipelineState(subscription.getServerPort());

        if (startServer(probe)) {
            return probe;
        } else {
            return null;
        }
    }

    @Override
    public ContextListener createPortalListener() {
        return createVibratorListener();
    }

    /////////////////////////////////////////////
    // Pipeline
    /////////////////////////////////////////////

    public static class PipelineState extends ServerProbe {

        public PipelineState(int port) {
            super(port);
        }

        @Override
        public Server createServer(final Server.RequestInfo info, ContextListener[] listeners)
                throws ServerException {
            // Each server created here also becomes APlayer.resourceLoader, which the
            // route-removal dialog reads through getDialogHandler.
            HttpServer server = new HttpServer(info, listeners);
            setDialogHandler(server);
            return server;
        }
    }

    /**
     * cache utilisé par l'activity dans son ensemble, et les différentes
     * activity lancées l'utilisant
     */
    public final ThumbCache getCacheProvider() {
        // The first call decides the implementation through createCacheStore, and every later
        // instance reuses that static cache.
        if (cacheProvider == null) {
            cacheProvider = createCacheStore();
        }
        return cacheProvider;
    }

    @Override
    public void bindServerContext() {
        // After the superclass binds, this activity is stored in the login context and attached to
        // any WeakActivityHolder kept in the portal context under ACTIVITY_HOLDER. A missing
        // context, portal context or holder skips only that step.
        super.bindServerContext();
        AppContext context = getMainPlayer().getLoginResult();
        if (context != null) {
            context.setAttribute(PathConstants.FIRST_KEY, this);

            PortalContext ctx = (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT);
            if (ctx != null) {

                Object obj = ctx.getAttribute(ContextKeys.ACTIVITY_HOLDER);

                if (obj != null && (obj instanceof WeakActivityHolder)) {
                    WeakActivityHolder weakActivityHolder = (WeakActivityHolder) obj;
                    weakActivityHolder.attachActivity(this);
                }
            }

        }
        // The history store is handed to the static download bridge again on every bind.
        if (routesDownloadBridge != null) {
            routesDownloadBridge.setDataListener(historyStore);
        }
    }

    @Override
    public JsSoundPlayer createSoundPlayer() {
        // These players are the same kind JsSoundPlayers.get creates: JsSoundPlayerBridge built
        // with false.
        return new APlayerSDK17.JsSoundPlayerBridge(false);
    }

    @Override
    public JsVideoPlayer createVideoPlayer() {
        return new JsVideoPlayerAppSpecific();
    }

    @Override
    public LocationHost.GeoTransformers createGeoTransformers() {
        // GPS positions go through the spherical Mercator transformer, and geographic coordinates
        // through the plain Mercator one.
        LocationHost.GeoTransformers t = new LocationHost.GeoTransformers();
        t.gpsTransformer = new SphericalMercatorTransformer();
        t.geoTransformer = new MercatorGeoTransformer();
        return t;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void configureServer(ServerConfig config) {

        // Builds the embedded web application in the order init params, listeners, servlets,
        // mappings, then stores it in config.body.
        WebAppConfig e = new WebAppConfig();

        Vector webAppInit = new Vector();
        InitParam ip;

        // init param pour le lancement de l'erreur
        ip = new InitParam();
        ip.name = "URLToGoWhenError";
        ip.value = "./getHomePage";
        webAppInit.add(ip);

        // init param quand on demande a afficher une Ifoi d'une page specifique
        ip = new InitParam();
        ip.name = "URLToShowIFoi";
        ip.value = "go?url=getInfoFoi&id=#ID";
        webAppInit.add(ip);

        e.initParams = webAppInit;

        Vector webAppListener = new Vector();

        // The loader state comes first among the listeners; createLoaderState and createAppModule
        // are the overridable hooks for the first and last entries.
        EventBinder micro = createLoaderState();
        webAppListener.add(micro);

        // The filter list built from APlayer.rootSource registers SessionFactory and creates
        // WeakActivityHolder settings; see createRouteEventHandler.
        FilterList filterList = createRouteEventHandler(APlayer.rootSource);
        webAppListener.add(filterList);

        webAppListener.add(new CartoParametrizer());

        webAppListener.add(new PoiModule() {
            @Override
            public BrokerFactory createProvider(PortalContext context) {
                PortalContext portalCtx = context;
                // Reads ApplicationPaths from the portal context; the POI provider is an
                // ArchiveCacheFactory only when an archive exists in the internal directory,
                // otherwise null.
                ApplicationPaths properties = ((ApplicationPaths) portalCtx.getAttribute(
                        ContextKeys.PATHS));

                // teste la présence d'une archive dans les données
                String path = properties.getInternalDir();
                BrokerFactory result = null;

                if (ArchiveCacheFactory.hasArchive(path)) {
                    result = new ArchiveCacheFactory();
                }

                return result;
            }
        });

        webAppListener.add(new SessionInitializer());

        webAppListener.add(new PlayerBootstrap() {
            @Override
            public Resolver createResolver() {
                // The player bootstrap resolves through a MapPage constructed with true.
                return new MapPage(true);
            }
        });

        CartoInit cartoInit = new CartoInit();
        webAppListener.add(cartoInit);

        ThumbnailInitializer thumbInit = new ThumbnailInitializer() {
            @Override
            public ThumbCache createCache(AppContext context) {
                // The thumbnail cache is the shared static one, set up against the default portal
                // context and the activity's cache directory each time this initializer runs.
                ThumbCache provider = getPlayerCacheProvider(APlayerImpl.this);
                provider.setup(
                        (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT),
                        getCacheDir());
                return provider;
            }
        };
        webAppListener.add(thumbInit);

        // The player plugin hands back the static APlayer.sessionHolder instead of creating a
        // holder.
        webAppListener.add(new AbstractPlayerPlugin() {
            @Override
            public APlayer.VolumeHolder createPlayer(AppContext context) {
                // use singleton pattern
                return getSessionHolder();
            }
        });

        webAppListener.add(new ContextListener() {

            @Override
            public void onContextEvent(ContextEvent event) {
                AppContext context = event.getContext();
                // Publishes the shared visit set, the duration source and a new Tracker into each
                // context this listener receives; durationSource holds whatever initWebView last
                // created, and null before that.
                context.setAttribute(KeyConstants.DEFAULT_KEY, visitKnower);
                context.setAttribute(PlayerConstants.DEFAULT_NAME, durationSource);
                context.setAttribute(TrackingKeys.TRACKER,
                        new Tracker());

                // on garde dans history les paramètres from et vpos
                HistoryUrls.addHistoryParam("from");
                HistoryUrls.addHistoryParam("vpos");
            }
        });

        webAppListener.add(new ContextListener() {

            @Override
            public void onContextEvent(ContextEvent event) {
                AppContext context = event.getContext();
                // Stores this activity under FIRST_KEY, as onResume and bindServerContext also do.
                context.setAttribute(PathConstants.FIRST_KEY, APlayerImpl.this);
            }
        });

        RoutesDownloadModule dl = new RoutesDownloadModule() {
            @Override
            public IRoutesDownloadManager createDownloadManager(AppContext context) {
                PortalContext portalCtx = (PortalContext) context.getAttribute(
                        ContextKeys.KEY_DEFAULT);
                ApplicationPaths properties = ((ApplicationPaths) portalCtx.getAttribute(
                        ContextKeys.PATHS));

                // Download bookkeeping lives in the routes2beDL and routesDLed folders of the conf
                // directory, and each path ends with a separator, as in conf/routes2beDL/.
                String toDownloadDir =
                        properties.getConfDir() + File.separator + "routes2beDL"
                                + File.separator;

                String confDir =
                        properties.getConfDir() + File.separator + "routesDLed"
                                + File.separator;
                String cacheSubdir = getCacheSubdir();
                String baseUrl = getBaseUrl(APlayerImpl.this);
                String mediaRoot = properties.getRootDir();
                String packageName = getPackageName();
                String appCode = getAppCode();
                String apiKey = getApiKey();

                // Initializes and returns the static bridge, so the module's download manager is
                // the same object pages reach as routesDownloadManager.
                routesDownloadBridge.init(toDownloadDir,
                        confDir,
                        baseUrl,
                        mediaRoot,
                        cacheSubdir,
                        appCode,
                        apiKey,
                        getApplicationContext(),
                        packageName,
                        getWebView(APlayerImpl.this),
                        getRouteStore(),
                        getDownloadParallelism(),
                        handler,
                        getPlayerCacheProvider(APlayerImpl.this));
                return routesDownloadBridge;
            }
        };

        webAppListener.add(dl);

        // The app module is the last listener added.
        webAppListener.add(createAppModule());

        e.listeners = webAppListener;

        Vector<ServletDef> webAppServlet = new Vector<ServletDef>();
        ServletDef def;

        // Each ServletDef name links to a handler class, and the mappings below refer back to
        // these names, so renaming a def means renaming its mappings too.
        def = new ServletDef();
        def.name = "goBack";
        def.className = GoPageAction.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "twoBacks";
        def.className = TrackingPageAction.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "go";
        def.className = GoPageSimpleAction.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "getHomePage";
        def.className = InfoFoiPage.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "index";
        def.className = WelcomePage.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "getMapPage";
        def.className = MapPageHandler.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "getInfoFoi";
        def.className = RoutesPlaybackHandler.class.getName();
        webAppServlet.add(def);

        // tooltip de ligne sur les cartes
        def = new ServletDef();
        def.name = "tt.txt";
        def.className = TooltipHandler.class.getName();
        webAppServlet.add(def);

        // cartes fonds
        def = new ServletDef();
        def.name = "cm.svg";
        def.className = MvdRequestHandler.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "selectRoute";
        def.className = InfoFoiUrlProvider.class.getName();
        webAppServlet.add(def);

        def = new ServletDef();
        def.name = "getQuizzAnswer";
        def.className = QuizAnswerPage.class.getName();
        webAppServlet.add(def);

        e.servlets = webAppServlet;

        Vector<ServletMappingDef> webAppMap = new Vector<ServletMappingDef>();
        ServletMappingDef map;

        // URL patterns map onto servlet names; getHomePage answers three patterns, /getHomePage,
        // /home and /getAdmin, all served by InfoFoiPage.
        map = new ServletMappingDef();
        map.servletName = "getQuizzAnswer";
        map.urlPattern = "/getQuizzAnswer";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "goBack";
        map.urlPattern = "/goBack";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "twoBacks";
        map.urlPattern = "/twoBacks";
        webAppMap.add(map);

        // action generique permettant d'envoyer une url précise
        map = new ServletMappingDef();
        map.servletName = "go";
        map.urlPattern = "/go";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "getHomePage";
        map.urlPattern = "/getHomePage";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "index";
        map.urlPattern = "/index";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "getMapPage";
        map.urlPattern = "/getMapPage";
        webAppMap.add(map);

        // url vers la page d'accueil
        map = new ServletMappingDef();
        map.servletName = "getHomePage";
        map.urlPattern = "/home";
        webAppMap.add(map);

        // url des fonds de carte
        map = new ServletMappingDef();
        map.servletName = "cm.svg";
        map.urlPattern = "/cm.svg";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "getInfoFoi";
        map.urlPattern = "/getInfoFoi";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "tt.txt";
        map.urlPattern = "/tt.txt";
        webAppMap.add(map);

        map = new ServletMappingDef();
        map.servletName = "selectRoute";
        map.urlPattern = "/selectRoute";
        webAppMap.add(map);

        // url back vers admin
        map = new ServletMappingDef();
        map.servletName = "getHomePage";
        map.urlPattern = "/getAdmin";
        webAppMap.add(map);

        e.mappings = webAppMap;

        // append session config
        config.body = e;

    }

    /**
     * Builds the filter list for the route index; its settings and error writer come from
     * AppFilterList, its session setup from the overrides below.
     */
    public FilterList createRouteEventHandler(RootSource index1) {
        FilterList filterList = new AppFilterList(index1) {

            @Override
            public void configure(PortalContext context) {
                ApplicationPaths properties = ((ApplicationPaths) context.getAttribute(
                        ContextKeys.PATHS));

                // SessionFactory is registered under PushConstants.DELTA only when it is supported
                // for the PA directory; otherwise the attribute is left as it was.
                if (SessionFactory.isSupported(properties.getPaDir())) {
                    context.setAttribute(PushConstants.DELTA, new SessionFactory());
                }
            }

            @Override
            public int getFilter() {
                // The filter value is the package name's String.hashCode, so it is fixed for a
                // given package and may be negative.
                return getPackageName().hashCode();
            }

        };
        return filterList;
    }

    ////////////////////////////////////////////////////////////////////////
    // Callback Javascript
    ////////////////////////////////////////////////////////////////////////

    /**
     * reconnait l'url de la page d'accueil
     */
    @Override
    public boolean isHomePage(String url) {
        // Plain substring test, so any URL containing getInfoFoi?id=10-homepage counts, whatever
        // other parameters it carries.
        return url.contains("getInfoFoi?id=10-homepage");
    }

    /**
     * Settings object that reaches the activity only through the weak reference set by
     * attachActivity, so it does not keep an activity from being collected; activityRef is null
     * until that call.
     */
    public static class WeakActivityHolder extends AbstractGalangaApp {
        public WeakReference<APlayerImpl> activityRef;
        public String id;

        public WeakActivityHolder(String id) {
            super();
            this.id = id;
        }

        @Override
        public UrlBuilder createPushSoundProvider() {
            return new JsNavigationHandler();
        }

        public class JsNavigationHandler extends PageRouter {

            @Override
            public void loadUrl(String url) {
                // If the activity has been collected, the URL is dropped; otherwise the activity's
                // page changer navigates to it.
                APlayerImpl activity = activityRef.get();
                if (activity != null) {
                    APlayer.JSPageChanger pageChanger = getPageChanger(activity);
                    pageChanger.go(url);
                }

            }
        }

        @Override
        public Resolver createSecondaryProvider() {
            // Both resolvers receive whichever activity is attached when the method is called.
            return new CardboardVisitAction(this.activityRef.get(), 2, 1, 1, 2, 1, 2);
        }

        @Override
        public Resolver createPrimaryProvider() {
            Resolver primary = new VirtualVisitAction(this.activityRef.get(), 2, 1, 1, 2);
            return primary;
        }

        public void attachActivity(APlayerImpl activi2
        ) {
            this.activityRef = new WeakReference<APlayerImpl>(activi2
            );

        }

    }

    /**
     * Filter list that creates a new WeakActivityHolder with an empty id on each createSettings
     * call and writes responses through ErrorRedirectHandler.
     */
    public static abstract class AppFilterList extends APlayerSDK26.PlayerFilterList {

        public AppFilterList(RootSource index1) {
            super(index1);
        }

        @Override
        public Settings2 createSettings(AppContext context) {
            return new WeakActivityHolder("");
        }

        @Override
        public ResponseWriter createResponseWriter(boolean enabled, PortalContext context) {
            return new ErrorRedirectHandler(enabled, context);
        }

        public static class ErrorRedirectHandler extends ResponseWriter {

            public ErrorRedirectHandler(boolean sessionEnabled, PortalContext context) {
                super(sessionEnabled, context);

            }

            //Log Dans la page d'erreur
            @Override
            public void sendError(HttpResponse response, String html, final String logId) {
                // Only a non-null logId is passed on, to the main bridge's connectTo; this method
                // does not use the response and html arguments.
                if (logId != null) {
                    getMainPlayer().connectTo(logId, null, false);
                }
            }

        }

    }

    /**
     * class bridge to drive downloads of routes
     */
    public static class RoutesDownloadJsBridge extends AbstractRoutesDownloadManager {

        /**
         * Weak, so the static bridge does not keep an old activity from being collected;
         * bindPlayer replaces it on each onResume.
         */
        public WeakReference<APlayerImpl> activityRef;

        public RoutesDownloadJsBridge() {
            super();
        }

        public void bindPlayer(APlayerImpl activity) {
            this.activityRef = new WeakReference<APlayerImpl>(activity);
        }

        @Override
        @JavascriptInterface
        public void startDownload(String routeId, String routeSubDir) {
            super.startDownload(routeId, routeSubDir);
        }

        @Override
        @JavascriptInterface
        public boolean isRouteDownloaded(String rdl) {
            return super.isRouteDownloaded(rdl);
        }

        @Override
        @JavascriptInterface
        public String getDownloadProgressPercent(String routeId) {
            return super.getDownloadProgressPercent(routeId);
        }

        @Override
        @JavascriptInterface
        public String getDownloadProgressMega(String routeId) {
            return super.getDownloadProgressMega(routeId);
        }

        @Override
        public String getDestinationUrl() {
            return null;
        }

        @Override
        public String getRouteBaseUrl() {
            // Same prefix toPoiUrl uses, so appending a route id gives a getInfoFoi page URL.
            return "getInfoFoi?id=";
        }

    }

    /**
     * Static accessors expose APlayer's shared fields; several return the same field, for example
     * getDialogHandler and getDestinationDialogHandler both return APlayer.resourceLoader.
     */
    public static BriravioBridge getMainPlayer() {
        return APlayer.bridge;
    }

    public static String getBaseUrl(APlayerImpl activity) {
        return activity.getServerUrl();
    }

    public static APlayer.JSPageChanger getPageChanger(APlayerImpl activity) {
        return activity.pageChanger;
    }

    public static APlayer.VolumeHolder getSessionHolder() {
        return APlayer.sessionHolder;
    }

    public static ThumbCache getPlayerCacheProvider(final APlayerImpl activity) {
        return activity.getCacheProvider();
    }

    @Override
    public Class<?> getVideoActivityClass() {
        return LectureVideo.class;
    }

    public static WebView getWebView(APlayerImpl activity) {
        return activity.webView;
    }

    public static HistoryStore getRouteStore() {
        return APlayer.historyStore;
    }

    public static ResourceLoader getDialogHandler() {
        return APlayer.resourceLoader;
    }

    public static ResourceLoader setDialogHandler(ResourceLoader fc) {
        APlayer.resourceLoader = fc;
        return fc;
    }

    public static ResourceLoader getDestinationDialogHandler() {
        return APlayer.resourceLoader;
    }

    /**
     * The four view fields start at -1, the unset value initMapCenter tests for; being static,
     * they persist across renderer and activity instances.
     */
    public static float viewX1 = -1;

    public static float viewY1 = -1;

    public static float viewX2 = -1;

    public static float viewY2 = -1;

    public static float getViewX1() {
        return viewX1;
    }

    /**
     * Each view setter returns the value it stores.
     */
    public static float setViewX1(float viewX1) {
        APlayerImpl.viewX1 = viewX1;
        return viewX1;
    }

    public static float getViewY1() {
        return viewY1;
    }

    public static float setViewY1(float viewY1) {
        APlayerImpl.viewY1 = viewY1;
        return viewY1;
    }

    public static float getViewX2() {
        return viewX2;
    }

    public static float setViewX2(float viewX2) {
        APlayerImpl.viewX2 = viewX2;
        return viewX2;
    }

    public static float getViewY2() {
        return viewY2;
    }

    public static float setViewY2(float viewY2) {
        APlayerImpl.viewY2 = viewY2;
        return viewY2;
    }

    /**
     * These three accessors all return the same APlayer.rootSource.
     */
    public static RootSource getRouteIndex() {
        return APlayer.rootSource;
    }

    public static RootSource getRouteLookup() {
        return APlayer.rootSource;
    }

    public static RootSource getRouteSearch() {
        return APlayer.rootSource;
    }

    public static Subscription getMediaRoot() {
        return APlayer.subscription;
    }

    public static APlayer.MediaGuard getActivityRouter() {
        return APlayer.mediaGuard;
    }

    public static int getVideoRequestCode() {
        return APlayer.VIDEO_REQUEST_CODE;
    }

    /**
     * Writes the static APlayer.resumeEnabled and returns the value written.
     */
    public static boolean setResumeAfterVideo(boolean resumeAfterVideo) {
        APlayer.resumeEnabled = resumeAfterVideo;
        return resumeAfterVideo;
    }

    /**
     * Overridable factories that configureServer uses for its first and last listeners.
     */
    public EventBinder createLoaderState() {
        return new EventBinder();
    }

    public AppModule createAppModule() {
        return new AppModule();
    }

}
