/*
 * On a context event, sets up a portal: it gathers the context's attribute paths into a config
 * map, configures application paths, reads the map centre and bounds from cartoConf.properties,
 * obtains and loads a PortalContext workbench, and picks a response writer. Subclasses supply the
 * platform pieces through abstract hooks for the config source, map renderer, map view, callback
 * handler, renderer and data loading. Results are shared as attributes on both the context and the
 * workbench, under ContextKeys and PortalKeys keys. Static helpers parse comma-separated locale
 * lists and load the localized text bundle.
 */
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

    public static List parseLocales (String locales){
        // Splits on commas only and does not trim tokens; empty tokens are skipped, so fr,,en
        // gives two locales, fr and en.
        StringTokenizer tokenizer=new StringTokenizer(locales,",");
        List list=new ArrayList(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()){
            list.add(new Locale(tokenizer.nextToken()));
        }
        return list;
    }
    
    public static String loadApplicationName (AppContext context,Locale locale,String rootDir) {
        final String place=context.getRealPath("applicationName");
        // Needs a PortalContext already stored under KEY_DEFAULT; its languages property lists the
        // locales.
        final PortalContext portal=(PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        final String locales=portal.getProperty("languages");
        FileInputStream inputStream=null;
        List list=parseLocales(locales);
        try {
            // A missing bundle file is only printed, and Localizer.initialize then gets a null
            // stream.
            inputStream=new FileInputStream(rootDir+"/"+Localizer.bundleFileNameFor(locale));
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        // The localizer's result goes under KEY_URL and the locale under KEY_TYPE; the value
        // returned is the real path of applicationName, not a name read from the bundle.
        context.setAttribute(ContextKeys.KEY_URL,Localizer.initialize(locale,list,place,inputStream));
        
        context.setAttribute(ContextKeys.KEY_TYPE,locale);
        
        return place;
    }
    
    /**
     * Sets the language of the texts: loadApplicationName over the folder of the source, which
     * holds the language bundles (LanguageBundle_XX.properties).
     */
    public static void initialize(AppContext context,Locale locale,StreamOpener source) {
        // Any StreamOpener other than a FileRoot fails this cast.
        loadApplicationName(context,locale,((FileRoot)source).rootPath);
    }

    /**
     * Hook run last in onContextEvent, once the response writer is stored; does nothing here.
     */
    public void configure(AppContext context) {
    }
    
    public void initialize(PortalContext workbench) {
        // Times only runShutdown, logged at level 1 when the logger is enabled.
        Long startTime=Long.valueOf(System.currentTimeMillis());
        workbench.runShutdown();
        if (Logger.getInstance().isEnabled())
            Logger.getInstance().log("Portal last init in : "+(System.currentTimeMillis()-startTime.longValue())+" ms",1);
    }
    
    /**
     * Consulted only on Android when no position source factory path is configured; a null result
     * adds nothing to the config.
     */
    public abstract MapRenderer createMapRenderer ();
  
    public void onContextEvent(ContextEvent event) {
        Long startTime=Long.valueOf(System.currentTimeMillis());
        MapRenderer mapRenderer=null;
        final AppContext context=event.getContext();
        final Enumeration enumeration=context.getAttributeNames();
        // Keys are the context's attribute names and values are getRealPath of each name, not the
        // attribute values.
        final Map config=new HashMap();
        while (enumeration.hasMoreElements()) {
            final String key=(String)enumeration.nextElement();
            config.put(key,context.getRealPath(key));
        }
        final String applicationName=context.getRealPath("applicationName");
        // Created before the paths are configured because its id is passed to configureWithNc.
        final Settings2 styleConfig=createConfigSource(context);
        // Paths already under KEY_SESSION are reused and reconfigured; a new instance is stored
        // only on the workbench, under KEY_APP_PATHS.
        ApplicationPaths paths=(ApplicationPaths)context.getAttribute(ContextKeys.KEY_SESSION);
        if (paths==null)
            paths=new ApplicationPaths();
       
        paths.configureWithNc(context.getMimeType("/"),applicationName,context.getRealPath("dataHome"),context.getRealPath("dataRemoteHome"),styleConfig.getId());
        
        final String positionSourceFactory=(String)config.get("positionSourceFactoryClassName");
        if (isAndroid()) {
            if (positionSourceFactory==null||positionSourceFactory.length()==0){
                mapRenderer=createMapRenderer();
                if (mapRenderer!=null) config.put(PortalContext.DEFAULT_PROPERTY_FILE,mapRenderer);
            }
        }
        final Properties properties=new Properties();
        // A missing or unreadable file is printed and leaves the properties empty, so the defaults
        // below apply.
        try (FileInputStream in=new FileInputStream(paths.getConfDir()+"/cartoConf.properties")) {
            properties.load(in);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        try {
            final String x=properties.getProperty("uinitialCenterX");
            final String y=properties.getProperty("uinitialCenterY");
            // Both values are parsed before either is stored, so a bad Y also resets X; e.g. 12
            // and 4.5 become 12.0 and 4.5, while a missing or non-numeric value gives 0.0 for
            // both.
            if (x!=null&&y!=null){
                final float centerX=Float.parseFloat(x);
                final float centerY=Float.parseFloat(y);
                config.put("uinitialCenterX",Float.toString(centerX));
                config.put("uinitialCenterY",Float.toString(centerY));            
            }else {
                config.put("uinitialCenterX","0.0");
                config.put("uinitialCenterY","0.0");
            }
        } catch(NumberFormatException e){
            config.put("uinitialCenterX","0.0");
            config.put("uinitialCenterY","0.0");            
        } 

        final String xMin=properties.getProperty("minX");
        final String yMin=properties.getProperty("minY");
        final String xMax=properties.getProperty("maxX");
        final String yMax=properties.getProperty("maxY");
        // All four limits must be present and numeric; otherwise this call sets no bounds
        // attribute.
        if (xMin!=null && yMin!=null && xMax!=null && yMax!=null) {
            try {
                final float minX=Float.parseFloat(xMin);
                final float minY=Float.parseFloat(yMin);
                final float maxX=Float.parseFloat(xMax);
                final float maxY=Float.parseFloat(yMax);
                final Box bounds=new Box();
                bounds.setCoordinates(new float[] {minX,maxX},new float[] {minY,maxY},new float[] {0,0});
                context.setAttribute(PortalKeys.boundsKey,bounds);
            } catch(NumberFormatException e){}
        }        
        
        ResponseWriter responseWriter=null;
        PortalContext workbench=null;
        try {
            workbench=getPortalWorkbench(context);
            try {
                // A workbench already in the context is reused. Otherwise its class name comes
                // from the Briravio.Portal system property, or failing that from the
                // portalWorkbenchClassName path.
                if (workbench==null){
                    String portalClassName=System.getProperty("Briravio.Portal");
                    if (portalClassName==null||portalClassName.length()==0)
                        portalClassName=context.getRealPath("portalWorkbenchClassName");
                    workbench=PortalFactory.createPortal(portalClassName);
                }
                
                workbench.load(config,paths.getUserDbFile(),paths.openLocalCriteria(),paths.getNcDir(),paths.getPropertiesFile());
                workbench.addStartable(this);
                workbench.setAttribute(ContextKeys.KEY_APP_PATHS,paths);
                // Stored before loadData and the map view run, so code reached from them can find
                // the workbench in the context.
                context.setAttribute(ContextKeys.KEY_DEFAULT,workbench);

                workbench.setAttribute(ContextKeys.KEY_CALLBACK_HANDLER,createCallbackHandler());
                // If loadData throws, the settings and map view attributes below are skipped, but
                // setup goes on after the catch.
                loadData(styleConfig,context,paths,workbench);
                workbench.setAttribute(ContextKeys.KEY_SETTINGS,styleConfig);
                
                final PathResolver mapView=createMapViewWithListener(paths,context);
                workbench.setAttribute(ContextKeys.KEY_PATH_RESOLVER,mapView);
                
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
        // Only a missing workbench stops setup here; one whose load or data step failed still gets
        // the remaining attributes.
        if (workbench==null) return;
        workbench.setAttribute(ContextKeys.KEY_CONTEXT,context);
        context.setAttribute(ContextKeys.KEY_ID,workbench.getSequencer());
        
        if (workbench.getSession()!=null)
            context.setAttribute(ContextKeys.KEY_COLOR,workbench.getSession());
        
        // Each event replaces this map with a new empty one.
        context.setAttribute(ContextKeys.KEY_OFFSET,new HashMap());
        
        // The renderer is chosen in this order: the class named by Briravio.Renderer, then one
        // already in the context, then createRendererFor. Only the last is stored back, and
        // instantiation errors fall through silently.
        final String rendererFactoryClassName=System.getProperty("Briravio.Renderer");
        if (rendererFactoryClassName!=null&&rendererFactoryClassName.length()!=0){
            try {
                responseWriter=(ResponseWriter)Class.forName(rendererFactoryClassName).newInstance();
                responseWriter.configureError(isAndroid(),workbench);
            }catch (InstantiationException e){
            }catch (IllegalAccessException e){
            }catch (ClassNotFoundException e){
            }
        }    
        if (responseWriter==null){
            responseWriter=(ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
        }
        
        if (responseWriter==null) {
            responseWriter=createRendererFor(isAndroid(),workbench);
            context.setAttribute(ContextKeys.KEY_LABEL,responseWriter);
        }
        
        configure(context);
        
        if (Logger.getInstance().isEnabled())
            Logger.getInstance().log("Portal init in : "+(System.currentTimeMillis()-startTime.longValue())+" ms",1);   
    }
    
    public abstract PathResolver createMapView(ApplicationPaths paths,AppContext context);
    
    /**
     * Called after loadData; its result is stored on the workbench under KEY_PATH_RESOLVER, and
     * overrides can register it elsewhere too.
     */
    public PathResolver createMapViewWithListener(ApplicationPaths paths,AppContext context) {
        return createMapView(paths,context);
    }
    
    /**
     * Reads PortalContext.DEFAULT_VALUE; a null result makes onContextEvent create a workbench by
     * class name.
     */
    public PortalContext getPortalWorkbench (AppContext context){
        return (PortalContext)context.getAttribute(PortalContext.DEFAULT_VALUE);
    }
    
    /**
     * Last choice for the response writer; gets the isAndroid result and the loaded workbench.
     */
    public abstract ResponseWriter createRendererFor(boolean isAndroid,PortalContext portal);

    public abstract Settings2 createConfigSource(AppContext context);
    
    /**
     * Gates createMapRenderer and is passed to renderer setup.
     */
    public abstract boolean isAndroid();

    /**
     * Its handler is set on the workbench under KEY_CALLBACK_HANDLER before loadData runs.
     */
    public abstract MessageHandler createCallbackHandler();
    
    /**
     * Receives the workbench after it is loaded and stored in the context.
     */
    public abstract void loadData(Settings2 styleConfig,AppContext context,ApplicationPaths paths,PortalContext portal)throws FileNotFoundException;
}
