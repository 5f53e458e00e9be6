/*
 * Android flavour of the portal setup: no map renderer, a bridge-based callback handler, and both
 * the map view and the data view config built by createViewConfig with image scaling on and the
 * length of the dataHome path. When a RootSource listener is given, the map view becomes its
 * primary and the data view config its secondary.
 */
package app.portal2;

import app.container.AppContext;
import app.file.PrefixedFileRoot;
import app.file.RootSource;
import app.location2.MapRenderer;
import app.portal.ApplicationPaths;
import app.portal.PortalContext;
import app.slideshow.model.Settings2;
import java.io.FileNotFoundException;
import java.util.List;
import resource.PathResolver;

public abstract class AndroidPortalInitializer extends AbstractPortalInitializer{
    public RootSource viewListener=null;
    
    public AndroidPortalInitializer (RootSource viewListener) {
        this.viewListener=viewListener;
    }
    
    public MapRenderer createMapRenderer () {
        return null;
    }

    public abstract PrefixedFileRoot createViewConfig (String rootDir,boolean scaleDownImages,int localRootLen);
    
    public PathResolver createMapView(final ApplicationPaths paths,final AppContext context) {
        // The map view reads from the nc directory, while loadData builds its config from the lf
        // directory.
        return createViewConfig(paths.getNcDir(),true,context.getRealPath("dataHome").length());
    }
    
    public MessageHandler createCallbackHandler() {
        return createBridgeHandler();
    }

    public abstract BridgeCommandHandler createBridgeHandler();

    public void loadData (Settings2 styleConfig,AppContext context,ApplicationPaths paths,PortalContext portal)throws FileNotFoundException {
        final String home=context.getRealPath("dataHome");
        final PrefixedFileRoot viewConfig=createViewConfig(paths.getLfDir(),true, home.length());
        // The lf view config is registered before styleConfig loads from it.
        if (viewListener!=null)
                viewListener.setSecondary(viewConfig);
        // The workbench's languages property gives the locales, e.g. fr,en yields two.
        final List locales=parseLocales(portal.getProperty("languages"));
        styleConfig.load(paths.openPropertiesStream(),paths.openLfParamsStream(),viewConfig,locales,paths.getRootDir());
    }
    
    public PathResolver createMapViewWithListener(final ApplicationPaths paths,final AppContext context) {
        final PathResolver mapView=super.createMapViewWithListener(paths,context);
        if (viewListener!=null)
                viewListener.setPrimary(mapView);
        return mapView;
    }
    
    public boolean isAndroid(){
        // Compares the java.vendor system property with the Android runtime's vendor string,
        // ignoring case.
        return System.getProperty("java.vendor").equalsIgnoreCase("The Android Project");
    }
}
