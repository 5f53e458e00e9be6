/*
 * Builds the Android player activity for this app. It assembles the embedded web server's
 * configuration (ordered initializers, named servlets and their URL patterns) and exposes
 * JavaScript bridges for sharing, route downloads and route removal to the WebView. It also sends
 * analytics events through trackEvent. A single static RoutesDownloadBridge and a static shared
 * ThumbCache outlive any one activity instance. onResume re-binds the current activity, WebView,
 * handler and history store to that bridge and registers the activity under four context keys, and
 * onPause sets those keys back to null. Seven static session getters all read the one
 * APlayer.resourceLoader field, which RouteSessionProvider replaces with every HttpServer it
 * creates.
 */
package com.briravio.application.limousin;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briravio.android.APlayer;
import com.briravio.android.APlayerSDK26;
import com.briravio.android.LocationHost;
import com.briravio.android.BriravioBridge;
import com.briravio.android.gles.GlesMapRenderer;
import com.briravio.android.gles.GlesView;
import com.briravio.android.video.LectureVideo;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.application.limousin.routesDL.routeRemoveDialog.RouteRemoveDialog;
import com.briravio.font.FontSizeSettings;

import callback.CallbackKeys;
import callback.PlayerLifecycle;

import app.player.PlayerLauncher;
import app.poi3.PoiConstants;
import app.poi3.PoiRouteHandler;
import app.thumbnail.ThumbCache;
import app.thumbnail.ThumbnailInitializer;
import app.session.SessionFactory;
import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.init.GkdServiceInitializer;
import app.carto.CartoInit;
import app.carto.CartoParametrizer;
import app.geo.MercatorGeoTransformer;
import app.geo.SphericalMercatorTransformer;
import app.navigation.GoPageAction;
import app.navigation.GoPageSimpleAction;
import app.navigation.PageRouter;
import app.pages2.DownloadedMapPage;
import app.pages2.HomePage;
import app.pages2.InfoFoiPage;
import app.pages2.ManagerAwareParamsPage;
import app.pages2.MapPage;
import app.pages2.DeleteListPage;
import app.pages2.PoiInfoPage;
import app.pages2.PoiMapPage;
import app.pages2.QuizAnswerPage;
import app.mapview.handlers.IfoiHighlightHandler;
import app.mapview.handlers.MapPageHandler;
import app.mapview.handlers.MvdRequestHandler;
import app.mapview.handlers.SessionInitializer;
import app.mapview.handlers.TooltipHandler;
import app.archive.ArchiveCacheFactory;
import app.feedback.EventBinder;
import app.feedback.ServerProbe;
import app.routes.download.AbstractRoutesDownloadManager;
import app.routes.download.RoutesDownloadModule;
import app.history.HistoryStore;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import destination.DestinationResolver;
import app.http.HttpServer;
import app.server.Server;
import app.server.ServerConfig;
import app.server.ServerException;
import app.web.UrlBuilder;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.broker.BrokerException;
import app.broker.BrokerFactory;
import app.poi2.PoiModule;
import app.push.SoundPushModule;
import app.init3.AppInitializer;
import app.file.RootSource;
import services.ServiceKeys;
import services.ServiceImpl;
import fonts.FontSizeProvider;
import limits.ConfigProvider;
import limits.LimitsConfig;
import limits.Limits;
import factory.PageTaskFactory;
import cache.DefaultThumbCache;
import app.push2.PushConstants;
import share.ShareDialog;
import app.http.ResourceLoader;
import app.http.HttpResponse;
import path.PathConstants;
import webapp.InitParam;
import webapp.ServletDef;
import webapp.ServletMappingDef;
import webapp.WebAppConfig;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Subclasses must supply the app key, map ids, routes base URL, data directory name and download
 * limit. The other behaviour has defaults here, and the empty hooks near the end can be
 * overridden.
 */
public abstract class APlayerImpl extends APlayerSDK26 implements PlayerLauncher.PlayerHost, PlayerLifecycle{

    /**
     * Contexte de page : assure les changements de page via l'activité attachée.
     */
    public static class PageContextHolder extends SoundPushModule{

        /**
         * Each holder hands out a new instance of this as its URL builder. loadUrl resolves the
         * activity through the enclosing holder's weak reference at the moment it is called.
         */
        public class PageChangeHandler extends PageRouter {
            @Override
            public void loadUrl(String urlToGo) {
                // getActivityRef returns an untyped WeakReference, hence the raw Reference and the
                // cast on the next line.
                Reference ref = PageContextHolder.getActivityRef(PageContextHolder.this);
                APlayerImpl activity = (APlayerImpl) ref.get();
                // If the attached activity has been garbage-collected, the requested URL is
                // dropped without any page change.
                if (activity != null){
                    APlayerImpl.getPageChanger(activity).go(urlToGo);
                }
            }
        }

        /**
         * Set from the constructor. For factories made by createPageTask, this is the app key
         * returned by getAppKey().
         */
        public String pageUrl;
        /**
         * Weak, so a holder kept in the portal context does not keep a finished activity alive. It
         * stays null until attachActivity runs from bindServerContext.
         */
        public WeakReference<APlayerImpl> activityRef;

        public PageContextHolder(String url){
            pageUrl = url;
        }

        public static WeakReference getActivityRef(PageContextHolder holder) {
            return holder.activityRef;
        }

        /**
         * Objet chargé de traiter les changements de page. Il s'agit d'une classe interne
         * pour qu'elle ait accès à l'activité attachée.
         */

        @Override
        public UrlBuilder createUrlBuilder(){
            // A new handler is created on every call. All of them read the same activityRef field
            // of this holder.
            return new PageChangeHandler();
        }
        @Override
        public Resolver createMediaResolver() {
            // Passes the activity that is attached now, which is null once it has been collected.
            return new PlayerLauncher(activityRef.get());
        }

        /**
         * Replaces any earlier reference, so only the latest activity to call bindServerContext
         * receives page changes.
         */
        public void attachActivity(APlayerImpl activity){
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Reports a fixed list of map ids given at construction. createMapRenderer passes the
     * subclass's getMapIds() result.
     */
    public static class StaticMapRenderer extends GlesMapRenderer {
        public final String[] mapIds;

        public StaticMapRenderer(String[] mapIds) {
            this.mapIds = mapIds;
        }

        @Override
        public List<String> getMapIHMIds() {
            // Arrays.asList returns a fixed-size view backed by the array. Later writes to mapIds
            // show through, and add or remove calls throw.
            return Arrays.asList(mapIds);
        }
    }

    /**
     * Carries a URL into each PageContextHolder it creates and swaps in an error writer that
     * delegates to the video bridge.
     */
    public abstract static class UrlBoundTaskFactory extends CommandHandlerFactory {
        public static class ExternalLinkHandler extends ResponseWriter {
            public ExternalLinkHandler(boolean compress, PortalContext context){
                super(compress, context);
            }

            @Override
            public void sendError(HttpResponse httpResponse, String errorCode, String errorUrl) {
                // si le lien d'erreur n'est pas null
                if (errorUrl != null){
                    // When an error URL is present, it goes to the shared bridge's connectTo. In
                    // every case nothing is written to httpResponse here, and super.sendError is
                    // not called.
                    APlayerImpl.getVideoManager().connectTo(errorUrl, null, false);
                }
            }
        }

        public String url;

        public UrlBoundTaskFactory(RootSource source, String inputUrl) {
            super(source);
            url = inputUrl;
        }

        @Override
        public Settings2 createSettings(AppContext context) {
            // Each call builds a new holder with no activity. bindServerContext attaches one later
            // if it finds the holder under KEY_PAGE_HOLDER.
            return new PageContextHolder(url);
        }

        @Override
        public ResponseWriter createResponseWriter(boolean compress, PortalContext context) {
            return new ExternalLinkHandler(compress, context);
        }
    }

    /**
     * Probe whose servers become the process-wide resource loader, so every static session getter
     * in this class starts returning the new server.
     */
    public static class RouteSessionProvider extends ServerProbe{

        public RouteSessionProvider(int port){
            super(port);
        }

        @Override
        public Server createServer(Server.RequestInfo requestInfo, ContextListener[] contextListener) throws ServerException {
            HttpServer server = new HttpServer(requestInfo, contextListener);

            // Stored before the server is returned, so callers of the session getters see it as
            // soon as createServer completes.
            APlayerImpl.setActiveSession(server);

            return server;
        }
    }

    public static class RoutesDownloadBridge extends AbstractRoutesDownloadManager {
        /**
         * Weak and set on each onResume, so the static bridge does not hold a destroyed activity.
         * It is null before the first resume.
         */
        public WeakReference<APlayerImpl> activityRef;


        @Override
        public String getRouteBaseUrl() {
            // Prefix for route pages. It matches the /getInfoFoi mapping declared in
            // configureServer.
            return "getInfoFoi?id=";
        }

        @Override
        public String getDestinationUrl() {
            // Served by DeleteListPage through the /getRoutesList mapping in configureServer.
            return "getRoutesList";
        }

        public void attachActivity(APlayerImpl activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        @JavascriptInterface
        public String getDownloadProgressMega(String routeId) {
            return super.getDownloadProgressMega(routeId);
        }

        @Override
        @JavascriptInterface
        public String getDownloadProgressPercent(String routeId) {
            return super.getDownloadProgressPercent(routeId);
        }

        @Override
        @JavascriptInterface
        public String[] getDownloadedRouteIds() {
            return super.getDownloadedRouteIds();
        }

        @Override
        @JavascriptInterface
        public void startDownload(String url, String id) {
            super.startDownload(url, id);

            // The download itself has already started through super. Only the tracking event is
            // skipped when no activity is attached or it was collected. For example, url "abc"
            // with id "7" gives trackEvent("abc_DL", "DL", "abc", "7").
            if (activityRef != null){
                APlayerImpl activity = activityRef.get();
                if (activity != null){
                    activity.trackEvent(url + "_DL", "DL", url, id);
                }
            } // else nothing
        }

        @Override
        public void markDownloaded(String url, String id) {
            // Same pattern as startDownload but with the "_DLEND" suffix. For example, url "abc"
            // with id "7" gives trackEvent("abc_DLEND", "DLEND", "abc", "7").
            super.markDownloaded(url, id);

            if (activityRef != null){
                APlayerImpl activity = activityRef.get();
                if (activity != null){
                    activity.trackEvent(url + "_DLEND", "DLEND", url, id);
                }
            } // else nothing
        }
    }

    /**
     * Constant limits handed out by the ConfigProvider initializer in configureServer. Each getter
     * returns a fixed number that does not depend on any context.
     */
    public static class DefaultLimitsConfig extends LimitsConfig {

        @Override
        public int getMinZoom() {
            return 3;
        }

        @Override
        public int getMaxZoom() {
            return 2;
        }

        @Override
        public int getMinDistance() {
            return 1;
        }

        @Override
        public int getMaxDistance() {
            return 1;
        }

        @Override
        public int getMaxItems() {
            return 1;
        }
    }

    /**
     * Created once at class load and shared by every activity instance. onResume and the
     * RoutesDownloadModule initializer rebind it to the current activity.
     */
    public static RoutesDownloadBridge routesDownloadBridge = new RoutesDownloadBridge();
    /**
     * Created lazily by getOrCreateSession and static, so it survives activity recreation and is
     * set up again by the thumbnail initializer.
     */
    public static ThumbCache sharedSession;

    /**
     * Stays null until initWebView creates it and registers it as the "shareDialog" bridge.
     */
    public ShareDialog shareDialog = null;

    /**
     * Registered in initWebView as "routeRemoveDialog". Both entry points capture the portal
     * context before showing the confirmation, then track a removal event that includes the
     * route's directory name.
     */
    public RouteRemoveDialog routeRemoveDialog = new RouteRemoveDialog() {
        @Override
        @JavascriptInterface
        public void showAlertDialog(final String url) {
            // Captured as a final local so the removal callback can look up the route directory
            // after the dialog closes.
            final PortalContext portalContext = ((PortalContext) getPlayerSession().getContext().getAttribute(ContextKeys.KEY_DEFAULT));

            showConfirmDialog(url, null, APlayerImpl.this, getShareSession().getContext(), new RemoveCallback() {
                @Override
                public void onRemoved() {
                    // Stays empty if getRouteDir throws BrokerException. The removal event is
                    // still tracked in that case.
                    String dirName = "";
                    try {
                        File routeDir = portalContext.getSession().getRouteDir(url);
                        dirName = routeDir.getName();
                    } catch (BrokerException e) {  }

                    // The third argument is the fixed "H", while the destination variant below
                    // passes its destination URL in that position.
                    APlayerImpl.this.trackEvent(url + "_R", "R", "H", dirName);
                }
            });
        }

        // This method is not an override, so the annotation here is what makes it callable from
        // page scripts.
        @JavascriptInterface
        public void showAlertDialogForDestination(final String url, final String destinationUrl) {
            final PortalContext portalContext = ((PortalContext) getInfoSession().getContext().getAttribute(ContextKeys.KEY_DEFAULT));

            showConfirmDialog(url, destinationUrl, APlayerImpl.this, getDestinationSession().getContext(), new RemoveCallback() {
                @Override
                public void onRemoved() {
                    String dirName = "";
                    try {
                        File routeDir = portalContext.getSession().getRouteDir(url);
                        dirName = routeDir.getName();
                    } catch (BrokerException e) {  }

                    // For example, url "r1" removed from destination "d" gives trackEvent("r1_R",
                    // "R", "d", dirName).
                    APlayerImpl.this.trackEvent(url + "_R", "R", destinationUrl, dirName);
                }
            });
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity. onResume hands this handler to the download bridge, and the routes module passes
     * it to init.
     */
    public Handler uiHandler = new Handler();

    /**
     * This getter and the secondary, routes, player, share, info and destination getters all
     * return the same APlayer.resourceLoader. They differ only in name, and each sees whatever
     * setActiveSession stored last.
     */
    public static ResourceLoader getPrimarySession() {
        return APlayer.resourceLoader;
    }

    public static ResourceLoader getSecondarySession() {
        return APlayer.resourceLoader;
    }

    /**
     * Returns the shared APlayer.bridge, which is also where bindServerContext, onPause and
     * onResume get the root context.
     */
    public static BriravioBridge getVideoManager() {
        return APlayer.bridge;
    }

    /**
     * These static accessors let nested and anonymous classes reach a given activity's members.
     * This one creates the shared cache on first use.
     */
    public static ThumbCache getSessionOf(APlayerImpl instance) {
        return instance.getOrCreateSession();
    }

    public static FontSizeSettings getFontOf(APlayerImpl instance) {
        return instance.fontSettings;
    }

    public static String getRootDirOf(APlayerImpl instance) {
        // Used as the app root passed to the download manager's init.
        return instance.getServerUrl();
    }

    public static WebView getWebViewOf(APlayerImpl instance) {
        return instance.webView;
    }

    public static HistoryStore getSoundEngine() {
        // Returns the same APlayer.historyStore that bindServerContext and onResume set as the
        // download bridge's data listener.
        return APlayer.historyStore;
    }

    /**
     * Returns its argument for chaining. The new loader becomes the result of all seven session
     * getters at once.
     */
    public static ResourceLoader setActiveSession(ResourceLoader loader) {
        APlayer.resourceLoader = loader;
        return loader;
    }

    public static ResourceLoader getRoutesSession() {
        return APlayer.resourceLoader;
    }

    public static ResourceLoader getPlayerSession() {
        return APlayer.resourceLoader;
    }

    public static ResourceLoader getShareSession() {
        return APlayer.resourceLoader;
    }

    public static ResourceLoader getInfoSession() {
        return APlayer.resourceLoader;
    }

    public static ResourceLoader getDestinationSession() {
        return APlayer.resourceLoader;
    }

    public static JSPageChanger getPageChanger(APlayerImpl instance) {
        return instance.pageChanger;
    }

    @Override
    public Class<?> getVideoActivityClass() {
        // onActivityResult checks APlayer.VIDEO_REQUEST_CODE to know when playback has returned.
        return LectureVideo.class;
    }

    /**
     *
     * @return l'identifiant de l'application
     */
    public abstract String getAppKey();

    /**
     * Créé l'objet de tâches de page lié à la source donnée
     * @param source la source destinée à la page
     * @return l'objet créé
     */
    public PageTaskFactory createPageTask(RootSource source){
        // The app key becomes the holder's URL. configureContext stores a SessionFactory under
        // PushConstants.DELTA only when the paths' pa directory is supported, and otherwise leaves
        // the context unchanged.
        return new UrlBoundTaskFactory(source, getAppKey()){

            @Override
            public void configureContext(PortalContext context) {
                // Assumes KEY_PATHS already holds an ApplicationPaths when this runs.
                ApplicationPaths paths = (ApplicationPaths) context.getAttribute(ContextKeys.KEY_PATHS);
                String paDir = paths.getPaDir();
                if (SessionFactory.isSupported(paDir)){
                    context.setAttribute(PushConstants.DELTA, new SessionFactory());
                } // not supported --> ignore
            }

            @Override
            public int getHashKey() {
                // Based only on the package name, so every instance of the same app returns the
                // same key.
                return getPackageName().hashCode();
            }
        };
    }

    /**
     * Classe de la page getInfoFoi (peut être redéfinie)
     * @return la classe de la page
     */
    public Class<?> getInfoFoiClass(){
        // Used in configureServer as the servlet class for the getInfoFoi page.
        return DownloadedMapPage.class;
    }

    /**
     * Créé la boite de dialogue de partage JsBridge
     *
     * @return l'objet créé
     */
    public ShareDialog createShareDialog() {
        return new ShareDialog(){
            @JavascriptInterface
            public void showAlertDialog(String url) {
                // Uses the context of the shared resource loader at the time of the call.
                ShareDialog.showShareDialog(url, APlayerImpl.this, getRoutesSession().getContext());
            }
        };
    }

    public abstract String[] getMapIds();

    public abstract String getRoutesBaseUrl();

    @Override
    public GlesView createGlesView() {
        return null;
    }

    @Override
    public void releaseResources() {
        // Notifications are cancelled before super.releaseResources() runs.
        routesDownloadBridge.cancelAllNotifications();
        super.releaseResources();
    }

    public abstract String getDataDirName();

    @Override
    public GlesMapRenderer createMapRenderer() {
        // A new renderer is created on each call, holding the array that getMapIds() returns at
        // that moment.
        return new StaticMapRenderer(getMapIds());
    }

    /**
     * Retourne la session partagée, créée au premier appel
     * @return la session
     */
    public final ThumbCache getOrCreateSession() {
        // The first caller on any instance creates the cache, and later activities reuse it. An
        // override of createDefaultSession only matters if it runs before the first creation.
        if (sharedSession == null){
            sharedSession = createDefaultSession();
        }

        return sharedSession;
    }

    @Override
    public void initWebView() {
        // The bridges are added after super.initWebView(). Each one becomes a global object in
        // page scripts under the given name, for example window.routesDownloadManager.
        super.initWebView();

        // *************** JsBridges ***************** //
        shareDialog = createShareDialog();
        webView.addJavascriptInterface(shareDialog, "shareDialog");
        webView.addJavascriptInterface(routesDownloadBridge, "routesDownloadManager");
        webView.addJavascriptInterface(routeRemoveDialog, "routeRemoveDialog");
    }

    @Override
    public ContextListener createPortalListener() {
        return createVibratorListener();
    }

    @Override
    public void bindServerContext() {
        super.bindServerContext();

        // A null root context means the server context is not ready. In that case only the data
        // listener below is set.
        AppContext rootContext = APlayer.bridge.getLoginResult();
        if (rootContext != null) {
            rootContext.setAttribute(PathConstants.FIRST_KEY, this);
            rootContext.setAttribute(PoiConstants.poiTag, this);
            rootContext.setAttribute(CallbackKeys.SERVICE_KEY, this);
            PortalContext portal = (PortalContext) rootContext.getAttribute(ContextKeys.KEY_DEFAULT);
            portal.setAttribute(CallbackKeys.PORTAL_KEY, this);
            // attacher l'activité aux objets de contexte de page
            PortalContext portal1 = (PortalContext)rootContext.getAttribute(ContextKeys.KEY_DEFAULT);
            if (portal1 != null){
                Object holderObj = portal1.getAttribute(ContextKeys.KEY_PAGE_HOLDER);
                // A holder stored here receives this activity, which lets its page-change handler
                // and media resolver reach it through the weak reference.
                if (holderObj != null && holderObj instanceof PageContextHolder){
                    ((PageContextHolder)holderObj).attachActivity(this);
                }
            }
        }

        if (routesDownloadBridge != null){
            routesDownloadBridge.setDataListener(APlayer.historyStore);
        }
    }

    public boolean isRoutesEnabled() {
        // Always enabled here. Subclasses can override this method.
        return true;
    }

    @Override
    public ServerProbe createServerProbe() {
        // The port comes from the subscription. If startServer reports failure, null is returned
        // instead of the probe.
        RouteSessionProvider provider = new RouteSessionProvider(subscription.getServerPort());
        return startServer(provider) ? provider : null;
    }

    @Override
    public final String getFirstPoiUrl() {
        // A LAUNCH event is tracked on every call, with the package name as both the id and the
        // URL. The method is final, so subclasses cannot skip the tracking.
        trackEvent(getPackageName(), "LAUNCH", "L", getPackageName());

        // The homepage id here is the same one matched by isHomePage and returned as the app id by
        // the ConfigProvider.
        return "getInfoFoi?id=10-homepage&ready=1";
    }

    @Override
    public LocationHost.GeoTransformers createGeoTransformers() {
        LocationHost.GeoTransformers transformers = new LocationHost.GeoTransformers();
        // Spherical Mercator is used for GPS positions and plain Mercator for geo coordinates.
        transformers.gpsTransformer = new SphericalMercatorTransformer();
        transformers.geoTransformer = new MercatorGeoTransformer();

        return transformers;
    }

    @Override
    public String toPoiUrl(String infoId) {
        // For example, infoId "42" gives "getInfoFoi?id=42&target=1".
        return "getInfoFoi?id=" + infoId + "&target=1";
    }

    /**
     * Indique si la page appelée va afficher la page d'accueil
     *
     * @return true si oui
     */
    @Override
    public boolean isHomePage(String url) {
        // This is a substring test. The URL from getFirstPoiUrl matches because it contains this
        // text followed by "&ready=1". url must not be null.
        return url.contains("getInfoFoi?id=10-homepage");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any result of the video activity makes the page run
        // its pv() function before super handles the result.
        if (requestCode == APlayer.VIDEO_REQUEST_CODE) {
            webView.loadUrl("javascript:pv();");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        //Désactiver le clavier de déverrouillage
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The lock is tagged with the package name, and disableKeyguard is called once the
        // activity is created.
        KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock(this.getPackageName());
        keyguardLock.disableKeyguard();
    }

    @Override
    public void onDestroy() {
        // Notifications of the static bridge are cancelled before the activity is torn down.
        routesDownloadBridge.cancelAllNotifications();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // destroy references to the activity
        AppContext rootContext = APlayer.bridge.getLoginResult();
        if (rootContext != null) {
            rootContext.setAttribute(PathConstants.FIRST_KEY, null);
            rootContext.setAttribute(PoiConstants.poiTag, null);
            rootContext.setAttribute(CallbackKeys.SERVICE_KEY, null);
            ((PortalContext) rootContext.getAttribute(ContextKeys.KEY_DEFAULT)).setAttribute(CallbackKeys.PORTAL_KEY, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebound on every resume because the static bridge may still point at an earlier
        // activity, WebView or handler.
        routesDownloadBridge.attachActivity(this);
        routesDownloadBridge.setContext(getApplicationContext());
        routesDownloadBridge.setWebView(this.webView);
        routesDownloadBridge.setDataListener(APlayer.historyStore);
        routesDownloadBridge.setHandler(uiHandler);

        // Registers this activity again under the keys that onPause cleared.
        AppContext rootContext = APlayer.bridge.getLoginResult();
        if (rootContext != null) {
            rootContext.setAttribute(PathConstants.FIRST_KEY, this);
            rootContext.setAttribute(PoiConstants.poiTag, this);
            rootContext.setAttribute(CallbackKeys.SERVICE_KEY, this);
            ((PortalContext) rootContext.getAttribute(ContextKeys.KEY_DEFAULT)).setAttribute(CallbackKeys.PORTAL_KEY, this);
        }
    }

    @Override
    public JsSoundPlayer createSoundPlayer() {
        // Always built with sound set to true.
        return new JsSoundPlayerImpl(this, true);
    }

    @Override
    public void configureServer(ServerConfig config) {
        // Fills a WebAppConfig with two init params, an ordered list of initializers, servlet
        // definitions and URL mappings, then stores it in config.body.
        WebAppConfig webAppConfig = new WebAppConfig();
        webAppConfig.initParams = new Vector<>();

        InitParam param = new InitParam();
        param.name = "URLToGoWhenError";
        // The error fallback points to the getHomePage servlet declared further down.
        param.value = "./getHomePage";

        webAppConfig.initParams.add(param);

        param = new InitParam();
        param.name = "URLToShowIFoi";
        param.value = "go?url=getInfoFoi&id=#ID";

        webAppConfig.initParams.add(param);

        webAppConfig.initializers = new Vector<>();

        // Initializers are added in a fixed order. createRouteTask comes first, the page task
        // second, and addExtraTasks appends after all built-in ones.
        webAppConfig.initializers.add(createRouteTask());
        webAppConfig.initializers.add(createPageTask(APlayer.rootSource));
        webAppConfig.initializers.add(new CartoParametrizer());
        webAppConfig.initializers.add(new GkdServiceInitializer());

        webAppConfig.initializers.add(new PoiModule(){

            @Override
            public BrokerFactory createProvider(PortalContext portalContext) {
                // vérifier s'il existe une archive
                ApplicationPaths paths = (ApplicationPaths) portalContext.getAttribute(ContextKeys.KEY_PATHS);
                // Returns null when the internal directory holds no archive, so the module gets no
                // provider.
                if (ArchiveCacheFactory.hasArchive(paths.getInternalDir())){
                    return new ArchiveCacheFactory();
                } // else ignore

                return null;
            }

        });

        webAppConfig.initializers.add(new SessionInitializer());

        webAppConfig.initializers.add(new ConfigProvider() {
            @Override
            public Limits createLimits() {
                return new DefaultLimitsConfig();
            }

            @Override
            public String getAppId() {
                // This is the same homepage id used by getFirstPoiUrl and isHomePage.
                return "10-homepage";
            }
        });

        webAppConfig.initializers.add(new AppInitializer() {
            @Override
            public Resolver createLoader() {
                return new DestinationResolver();
            }
        });

        webAppConfig.initializers.add(new CartoInit());

        webAppConfig.initializers.add(new ThumbnailInitializer() {
            @Override
            public ThumbCache createCache(AppContext context) {
                PortalContext portalContext = (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT);
                // Creates the shared cache if needed, then sets it up with the portal context and
                // the activity's cache directory each time the initializer runs.
                ThumbCache cache = getSessionOf(APlayerImpl.this);
                cache.setup(portalContext, getCacheDir());

                return cache;
            }
        });

        webAppConfig.initializers.add(new FontSizeProvider() {
            @Override
            public FontSizeSettings getFontSettings(AppContext context) {
                return getFontOf(APlayerImpl.this);
            }
        });

        webAppConfig.initializers.add(new ContextListener() {
            @Override
            public void onContextEvent(ContextEvent contextEvent) {
                AppContext context = contextEvent.getContext();

                // A new ServiceImpl is stored under SERVICE_KEY for every context event this
                // listener receives.
                context.setAttribute(ServiceKeys.SERVICE_KEY, new ServiceImpl());
            }
        });

        webAppConfig.initializers.add(new RoutesDownloadModule() {
            @Override
            public IRoutesDownloadManager createDownloadManager(AppContext context) {
                PortalContext portalContext = (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT);

                Object pathsObj = portalContext.getAttribute(ContextKeys.KEY_PATHS);
                ApplicationPaths paths = (ApplicationPaths) pathsObj;
                // Both directories sit under the conf directory and keep a trailing separator. For
                // example, conf dir "/c" gives "/c/routes2beDL/" and "/c/routesDLed/".
                String toDownloadDir = paths.getConfDir() + File.separator + "routes2beDL" + File.separator;
                String downloadedDir = paths.getConfDir() + File.separator + "routesDLed" + File.separator;

                String dataDirName = getDataDirName();
                String appRoot = getRootDirOf(APlayerImpl.this);
                String rootDir = paths.getRootDir();
                String pkg = getPackageName();
                String gobLocal = getAppKey();

                // No new manager is built. The static bridge is initialised with this activity's
                // paths, WebView, history store, download limit, handler and shared cache, and
                // then returned.
                AbstractRoutesDownloadManager manager = routesDownloadBridge;
                manager.init(toDownloadDir, downloadedDir, appRoot, rootDir, dataDirName,
                        gobLocal, getRoutesBaseUrl(),
                        getApplicationContext(), pkg, getWebViewOf(APlayerImpl.this),
                        getSoundEngine(), getMaxDownloads(), uiHandler, getSessionOf(APlayerImpl.this));

                return routesDownloadBridge;
            }
        });

        addExtraTasks(webAppConfig.initializers);

        // déclaration des servlets :
        webAppConfig.servletDefs = new Vector<>();

        // ACTIONS:
        ServletDef servletDef = new ServletDef();
        // Each ServletDef name is what the ServletMappingDef entries below refer to. Every
        // definition here gets at least one URL pattern.
        servletDef.name = "goBack";
        servletDef.className = GoPageAction.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        // ACTIONS:
        servletDef = new ServletDef();
        servletDef.name = "go";
        servletDef.className = GoPageSimpleAction.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        // PAGES:
        servletDef = new ServletDef();
        servletDef.name = "getHomePage";
        servletDef.className = HomePage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getMapIFoi";
        servletDef.className = IfoiHighlightHandler.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getMapPage";
        servletDef.className = MapPageHandler.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getMapIFoiList";
        servletDef.className = ManagerAwareParamsPage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getInfoFoi";
        // The class comes from the overridable getInfoFoiClass, with DownloadedMapPage as the
        // default.
        servletDef.className = getInfoFoiClass().getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "tt.txt";
        servletDef.className = TooltipHandler.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "cm.svg";
        servletDef.className = MvdRequestHandler.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "selectRoute";
        servletDef.className = PoiMapPage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getQuizzAnswer";
        servletDef.className = QuizAnswerPage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getMapAR";
        servletDef.className = MapPage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getSteps";
        servletDef.className = InfoFoiPage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getDestinationPoisList";
        servletDef.className = PoiInfoPage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "showPoiAndItsTooltip";
        servletDef.className = PoiRouteHandler.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        servletDef = new ServletDef();
        servletDef.name = "getRoutesList";
        servletDef.className = DeleteListPage.class.getName();
        webAppConfig.servletDefs.add(servletDef);

        // Subclass definitions are appended after all built-in ones.
        addExtraClassMappings(webAppConfig.servletDefs);

        webAppConfig.servletMappings = new Vector<>();

        // ACTIONS:
        ServletMappingDef mappingDef = new ServletMappingDef();
        mappingDef.name = "getQuizzAnswer";
        mappingDef.urlPattern = "/getQuizzAnswer";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "goBack";
        mappingDef.urlPattern = "/goBack";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "go";
        mappingDef.urlPattern = "/go";
        webAppConfig.servletMappings.add(mappingDef);

        // PAGES ASSOCIÉES - HOME
        mappingDef = new ServletMappingDef();
        mappingDef.name = "getHomePage";
        mappingDef.urlPattern = "/getHomePage";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "getMapIFoi";
        mappingDef.urlPattern = "/getMapIFoi";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "getMapPage";
        mappingDef.urlPattern = "/getMapPage";
        webAppConfig.servletMappings.add(mappingDef);

        // PAGES ASSOCIÉES - LISTE DES FOI
        mappingDef = new ServletMappingDef();
        mappingDef.name = "getMapIFoiList";
        // /map is an alias for getMapIFoiList, which is also mapped to /getMapIFoiList further
        // down.
        mappingDef.urlPattern = "/map";
        webAppConfig.servletMappings.add(mappingDef);

        // ALIAS POUR LA PAGE D'ACCUEIL
        mappingDef = new ServletMappingDef();
        mappingDef.name = "getHomePage";
        // Second pattern for getHomePage, which /getHomePage above also reaches.
        mappingDef.urlPattern = "/home";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "cm.svg";
        mappingDef.urlPattern = "/cm.svg";
        webAppConfig.servletMappings.add(mappingDef);

        // PAGES ASSOCIÉES - LISTE DES FOI 2
        mappingDef = new ServletMappingDef();
        mappingDef.name = "getMapIFoiList";
        mappingDef.urlPattern = "/getMapIFoiList";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "getInfoFoi";
        mappingDef.urlPattern = "/getInfoFoi";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "tt.txt";
        mappingDef.urlPattern = "/tt.txt";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "selectRoute";
        mappingDef.urlPattern = "/selectRoute";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "getMapAR";
        mappingDef.urlPattern = "/getMapAR";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "getSteps";
        mappingDef.urlPattern = "/getSteps";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "getDestinationPoisList";
        mappingDef.urlPattern = "/getDestinationPoisList";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "showPoiAndItsTooltip";
        mappingDef.urlPattern = "/showPoiAndItsTooltip";
        webAppConfig.servletMappings.add(mappingDef);

        mappingDef = new ServletMappingDef();
        mappingDef.name = "getRoutesList";
        mappingDef.urlPattern = "/getRoutesList";
        webAppConfig.servletMappings.add(mappingDef);

        // Subclass patterns are appended after the built-in mappings.
        addExtraUrlMappings(webAppConfig.servletMappings);

        // The finished configuration is stored in config.body.
        config.body = webAppConfig;
    }

    @Override
    public JsVideoPlayer createVideoPlayer() {
        return new JsVideoPlayerImpl(this);
    }

    public abstract int getMaxDownloads();

    /**
     * Empty hooks. By default no extra initializers, mappings or servlet definitions are added.
     */
    public void addExtraTasks(Vector initializers) {  }

    public void addExtraUrlMappings(Vector servletMappings) {  }

    /**
     * Empty here, so every tracking call in this class and in the JavaScript player bridges does
     * nothing unless a subclass overrides it.
     */
    @Override
    public void trackEvent(String eventId,
                                 String eventType,
                                 String associatedEventId,
                                 String url) {  }

    public void addExtraClassMappings(Vector servletDefs) { }

    /**
     * Premier initialiseur ajouté à la configuration du serveur
     * @return l'objet créé
     */
    public EventBinder createRouteTask(){
        // Its result is the first entry added to the initializer list in configureServer.
        return new EventBinder();
    }

    /**
     * Crée la session partagée retournée par getOrCreateSession()
     * @return la session
     */
    public ThumbCache createDefaultSession(){
        // Called only by getOrCreateSession, and only while the shared cache does not exist yet.
        return new DefaultThumbCache();
    }
}
