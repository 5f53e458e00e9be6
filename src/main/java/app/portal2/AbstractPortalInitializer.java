package app.portal2;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.file.FileRoot;
import app.location2.MapRenderer;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import geo.shape.Box;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import logging.Logger;
import resource.PathResolver;
import resource.StreamOpener;

public abstract class AbstractPortalInitializer implements ContextListener,PortalContext.Initializable{

    /**
     * Gives one Locale per comma-separated token, so "fr,en" yields two. StringTokenizer skips
     * empty tokens.
     */
    public static List parseLocales (String alphaLocales){
        StringTokenizer alphaTokenizer=new StringTokenizer(alphaLocales,",");
        List alphaList=new ArrayList(alphaTokenizer.countTokens());
        while (alphaTokenizer.hasMoreTokens()){
            alphaList.add(new Locale(alphaTokenizer.nextToken()));
        }
        return alphaList;
    }
    
    public static String loadApplicationName (AppContext context,Locale locale,String rootDir) {
        final String alphaPlace=context.getRealPath("applicationName");
        final PortalContext portal=(PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        final String alphaLocales=portal.getProperty("languages");
        FileInputStream inputStream=null;
        List alphaList=parseLocales(alphaLocales);
        try {
            // If the locale's bundle file is missing, the trace is printed and Localizer receives
            // a null stream.
            inputStream=new FileInputStream(rootDir+"/"+Localizer.bundleFileNameFor(locale));
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        context.setAttribute(ContextKeys.KEY_URL,Localizer.initialize(locale,alphaList,alphaPlace,inputStream));
        
        context.setAttribute(ContextKeys.KEY_TYPE,locale);
        
        return alphaPlace;
    }
    
    /**
     * Sets the language of the texts: loadApplicationName over the folder of the source, which
     * holds the language bundles (LanguageBundle_XX.properties).
     */
    public static void initialize(AppContext context,Locale locale,StreamOpener source) {
        loadApplicationName(context,locale,((FileRoot)source).rootPath);
    }

    public void configure(AppContext context) {
    }
    
    public void initialize(PortalContext alphaWorkbench) {
        // Logs how long runShutdown took, at level 1, only when logging is enabled.
        Long alphaT0=Long.valueOf(System.currentTimeMillis());
        alphaWorkbench.runShutdown();
        if (Logger.getInstance().isEnabled())
            Logger.getInstance().log("Portal last init in : "+(System.currentTimeMillis()-alphaT0.longValue())+" ms",1);
    }
    
    public abstract MapRenderer createMapRenderer ();
  
    /**
     * The steps run in a fixed order: gather config, resolve paths, read map properties, build and
     * load the workbench, then choose a renderer. Later steps read attributes set by earlier ones.
     */
    public void onContextEvent(ContextEvent event) {
        Long alphaT0=Long.valueOf(System.currentTimeMillis());
        MapRenderer alphaRenderer=null;
        final AppContext context=event.getContext();
        final Enumeration enumeration=context.getAttributeNames();
        final Map alphaConfig=new HashMap();
        while (enumeration.hasMoreElements()) {
            final String alphaKey=(String)enumeration.nextElement();
            // Each context attribute name becomes a config key, valued by its real path.
            alphaConfig.put(alphaKey,context.getRealPath(alphaKey));
        }
        final String alphaApplicationName=context.getRealPath("applicationName");
        final Settings2 alphaStyleConfig=createConfigSource(context);
        ApplicationPaths alphaPaths=(ApplicationPaths)context.getAttribute(ContextKeys.KEY_SESSION);
        // Paths already stored in the context are reused. Only when none are stored is a new set
        // created.
        if (alphaPaths==null)
            alphaPaths=new ApplicationPaths();
       
        alphaPaths.configureWithNc(context.getMimeType("/"),alphaApplicationName,context.getRealPath("dataHome"),context.getRealPath("dataRemoteHome"),alphaStyleConfig.getId());
        
        final String alphaPositionSourceFactory=(String)alphaConfig.get("positionSourceFactoryClassName");
        // A map renderer is created and added to the config only on Android, and only when no
        // position source factory is named.
        if (isAndroid()) {
            if (alphaPositionSourceFactory==null||alphaPositionSourceFactory.length()==0){
                alphaRenderer=createMapRenderer();
                if (alphaRenderer!=null) alphaConfig.put(PortalContext.DEFAULT_PROPERTY_FILE,alphaRenderer);
            }
        }
        final Properties alphaProperties=new Properties();
        FileInputStream alphaIn=null;
        try {
            // A missing or unreadable cartoConf file leaves the properties empty, so the defaults
            // below apply.
            alphaIn=new FileInputStream(alphaPaths.getConfDir()+"/cartoConf.properties");
            alphaProperties.load(alphaIn);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (alphaIn!=null) try {alphaIn.close();}catch (IOException e){}
        }
        try {
            final String alphaX=alphaProperties.getProperty("uinitialCenterX");
            final String alphaY=alphaProperties.getProperty("uinitialCenterY");
            // The center falls back to 0.0,0.0 when either coordinate is missing or is not a
            // number. Parsed values are reformatted, so "5" is stored as "5.0".
            if (alphaX!=null&&alphaY!=null){
                final float alphaCenterX=Float.parseFloat(alphaX);
                final float alphaCenterY=Float.parseFloat(alphaY);
                alphaConfig.put("uinitialCenterX",Float.toString(alphaCenterX));
                alphaConfig.put("uinitialCenterY",Float.toString(alphaCenterY));            
            }else {
                alphaConfig.put("uinitialCenterX","0.0");
                alphaConfig.put("uinitialCenterY","0.0");
            }
        } catch(NumberFormatException e){
            alphaConfig.put("uinitialCenterX","0.0");
            alphaConfig.put("uinitialCenterY","0.0");            
        } 

        final String alphaXMin=alphaProperties.getProperty("minX");
        final String alphaYMin=alphaProperties.getProperty("minY");
        final String alphaXMax=alphaProperties.getProperty("maxX");
        final String alphaYMax=alphaProperties.getProperty("maxY");
        // Bounds are stored only when all four limits are present and parse. The z range is fixed
        // at 0 to 0.
        if (alphaXMin!=null && alphaYMin!=null && alphaXMax!=null && alphaYMax!=null) {
            try {
                final float alphaMinX=Float.parseFloat(alphaXMin);
                final float alphaMinY=Float.parseFloat(alphaYMin);
                final float alphaMaxX=Float.parseFloat(alphaXMax);
                final float alphaMaxY=Float.parseFloat(alphaYMax);
                final Box alphaBounds=new Box();
                alphaBounds.setCoordinates(new float[] {alphaMinX,alphaMaxX},new float[] {alphaMinY,alphaMaxY},new float[] {0,0});
                context.setAttribute(PortalKeys.boundsKey,alphaBounds);
            } catch(NumberFormatException e){}
        }        
        
        ResponseWriter alphaRenderer2=null;
        PortalContext alphaWorkbench=null;
        try {
            alphaWorkbench=getPortalWorkbench(context);
            try {
                // A workbench already in the context is reused. Otherwise its class name comes
                // from the Briravio.Portal system property, or failing that from the
                // portalWorkbenchClassName path.
                if (alphaWorkbench==null){
                    String alphaPortalClassName=System.getProperty("Briravio.Portal");
                    if (alphaPortalClassName==null||alphaPortalClassName.length()==0)
                        alphaPortalClassName=context.getRealPath("portalWorkbenchClassName");
                    alphaWorkbench=PortalFactory.createPortal(alphaPortalClassName);
                }
                
                // The workbench is loaded before it is published in the context. loadData runs
                // before the settings are stored on it and before the map view is created.
                alphaWorkbench.load(alphaConfig,alphaPaths.getUserDbFile(),alphaPaths.openLocalCriteria(),alphaPaths.getNcDir(),alphaPaths.getPropertiesFile());
                alphaWorkbench.addStartable(this);
                alphaWorkbench.setAttribute(ContextKeys.KEY_APP_PATHS,alphaPaths);
                context.setAttribute(ContextKeys.KEY_DEFAULT,alphaWorkbench);

                alphaWorkbench.setAttribute(ContextKeys.KEY_CALLBACK_HANDLER,createCallbackHandler());
                loadData(alphaStyleConfig,context,alphaPaths,alphaWorkbench);
                alphaWorkbench.setAttribute(ContextKeys.KEY_SETTINGS,alphaStyleConfig);
                
                final PathResolver alphaMapView=createMapViewWithListener(alphaPaths,context);
                alphaWorkbench.setAttribute(ContextKeys.KEY_PATH_RESOLVER,alphaMapView);
                
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
            catch (app.portal2.PortalFactory.PortalException e){
                e.printStackTrace();
            }
        }catch (PortalContext.ContextException e){
            e.printStackTrace();
        }
        if (alphaWorkbench==null) return;
        alphaWorkbench.setAttribute(ContextKeys.KEY_CONTEXT,context);
        context.setAttribute(ContextKeys.KEY_ID,alphaWorkbench.getSequencer());
        
        if (alphaWorkbench.getSession()!=null)
            context.setAttribute(ContextKeys.KEY_COLOR,alphaWorkbench.getSession());
        
        context.setAttribute(ContextKeys.KEY_OFFSET,new HashMap());
        
        // The renderer is chosen in this order: the class named by Briravio.Renderer, then one
        // already in the context, then createRendererFor. Only the last is stored back, and
        // instantiation errors fall through silently.
        final String alphaRendererFactoryClassName=System.getProperty("Briravio.Renderer");
        if (alphaRendererFactoryClassName!=null&&alphaRendererFactoryClassName.length()!=0){
            try {
                alphaRenderer2=(ResponseWriter)Class.forName(alphaRendererFactoryClassName).newInstance();
                alphaRenderer2.configureError(isAndroid(),alphaWorkbench);
            }catch (InstantiationException e){
            }catch (IllegalAccessException e){
            }catch (ClassNotFoundException e){
            }
        }    
        if (alphaRenderer2==null){
            alphaRenderer2=(ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
        }
        
        if (alphaRenderer2==null) {
            alphaRenderer2=createRendererFor(isAndroid(),alphaWorkbench);
            context.setAttribute(ContextKeys.KEY_LABEL,alphaRenderer2);
        }
        
        // Subclass hook that runs once setup is done. The default does nothing.
        configure(context);
        
        if (Logger.getInstance().isEnabled())
            Logger.getInstance().log("Portal init in : "+(System.currentTimeMillis()-alphaT0.longValue())+" ms",1);   
    }
    
    public abstract PathResolver createMapView(ApplicationPaths paths,AppContext context);
    
    /**
     * Hook for attaching listeners to the new view. The base version only creates it.
     */
    public PathResolver createMapViewWithListener(ApplicationPaths paths,AppContext context) {
        return createMapView(paths,context);
    }
    
    /**
     * Returns a workbench already stored in the context, or null so that onContextEvent creates
     * one.
     */
    public PortalContext getPortalWorkbench (AppContext context){
        return (PortalContext)context.getAttribute(PortalContext.DEFAULT_VALUE);
    }
    
    public abstract ResponseWriter createRendererFor(boolean isAndroid,PortalContext portal);

    public abstract Settings2 createConfigSource(AppContext context);
    
    public abstract boolean isAndroid();

    public abstract MessageHandler createCallbackHandler();
    
    public abstract void loadData(Settings2 styleConfig,AppContext context,ApplicationPaths paths,PortalContext portal)throws FileNotFoundException;
}
