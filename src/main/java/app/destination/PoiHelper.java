/*
 * Static and instance helpers that destination pages use to read POI trees and render parts of
 * them. Category-dependent getters pick one element, column, sheet index or level for OTHER_POIS
 * and another for every other category, so a tree must be read with the category it was built for.
 * Slide builders turn a SwfFile's image, legend and size parameters into Slide lists. The script
 * builders then serialize those lists into JavaScript variables, and scaleToSlide uses them for
 * sizing. Several menu-class and statistics methods look up PortalContext, StringStack or
 * StatsRecorder in the ObjectList context and key off the PortalContext sourceKey attribute.
 */
package app.destination;

import app.broker.Broker;
import app.broker.BrokerException;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import imaging.ImageSizes;
import app.layout.Layout;
import app.page.Slideshow;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.param.DisplayConfig;
import app.param.IntParam;
import app.param.ListParam;
import app.param.PlainListParam;
import app.param.SettingsParam;
import app.param.SimpleTokenListParam;
import app.param.TokenListParam;
import app.poi.PoiKeys;
import app.portal.PortalContext;
import app.push2.PushConstants;
import app.push2.PushLayerSource;
import query.ListQuery;
import resource.PathResolver;
import app.server.StringStack;
import request.Request;
import stats.StatsRecorder;
import swf.SettingsParser;
import media.SwfFile;
import tree.Attribute;
import tree.Element;
import tree.Node;
import tree.Style;
import tree.Text;
import tree.Tree;
import util.BrokerMap;
import app.web.Localizer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class PoiHelper implements Resolver {

    /**
     * Sheet indexes returned by getCategoryOrder: 2 for OTHER_POIS and 3 for every other category.
     */
    private static final int OTHER_POIS_SHEET_INDEX = 2;
    private static final int INFOS_SHEET_INDEX = 3;

    /**
     * A single static instance, so every caller uses the same key object when reaching this state
     * in PortalContext.
     */
    public static final PortalContext.Key sharedStateKey =
        new PortalContext.Key();

    /**
     * Built once at class initialization; recordPoiView reads it to turn the first layout key into
     * the short label it sends to the stats recorder, so 30 gives "POI".
     */
    public static BrokerMap categoryLabels = createCategoryLabels();

	/**
	 * Only OTHER_POIS is tested by the helpers below; PRACTICAL_INFOS is what every other branch
	 * falls to, including categoryFromName on an unknown name.
	 */
	public static enum PoiCategory {
    	OTHER_POIS, 
    	PRACTICAL_INFOS
    }
    /**
     * Non-static inner class, so instances come from PoiHelper instance methods such as
     * buildImageSpec; fullscreen receives the constructor's display flag and timeout receives the
     * delay computed there.
     */
    public class ImageSpec {
        public ImageSpec(String image, boolean display, int timeout) {
            this.image = image;
            this.fullscreen = display;
            this.timeout = timeout;
        }

        public String image;
        public boolean fullscreen;
        public int timeout;
    }

    /**
     * Returns 1 for the eight codes listed and -1 for anything else; the set is the same one
     * isDisplayableType accepts.
     */
    public static int poiTypeCode(int l) {
        if (l != 60 &&
            l != 30 &&
            l != 40 &&
            l != 90 &&
            l != 100 &&
            l != 80 &&
            l != 50 &&
            l != 20)
            return -1;

        return 1;
    }

    /**
     * Build a distance label in meters or kilometers
     */
    public static String formatDistance(float distance) {
       // Zero or negative input gives an empty string rather than "0 m".
       if (distance <= 0.0) return "";

       NumberFormat nf = new DecimalFormat();
       String suffix = " m";
       int digits = 0;
       // Only values strictly above 1000 switch to kilometers with one fraction digit, so 1500
       // becomes 1.5 km while 1000 stays in meters. Meters are rounded to whole numbers, so 850.4
       // gives 850 m, and DecimalFormat applies the default locale's separators.
       if (distance > 1000.0f) {
           distance = distance / 1000.0f;
           suffix = " km";
           digits = 1;
       }

       nf.setMaximumFractionDigits(digits);

       return nf.format(distance) + suffix;
    }

    /**
     * Returns null, not an empty set, when nothing is downloaded. With no parentId the full
     * downloaded set is returned; otherwise the set is narrowed to the ids listed under the
     * parent's attribute 1, unless that attribute is missing or has no children.
     */
    public static HashSet<String> downloadedRouteIdsIn(
        Broker broker, IRoutesDownloadManager dlmanager, String parentId) {
        String[] ids = dlmanager.getDownloadedRouteIds();
        if (ids == null || ids.length == 0) return null;
        HashSet<String> result;
        result = new HashSet<String>();
        java.util.Collections.addAll(result, ids);
        if (parentId == null || parentId.length() == 0) return result;
        // A BrokerException from the lookup is swallowed, so the caller then gets the unfiltered
        // downloaded set.
        try {
            Tree parent = broker.lookup(parentId);
            Node valid = parent.getAttribute(1);
            if (valid != null && valid.getChildCount() != 0) {
                HashSet<String> allowed;
                allowed = new HashSet<String>();
                for (int i = 0; i < valid.getChildCount(); i++)
                    allowed.add(valid.getAttributeAt(i).getContent());
                result.retainAll(allowed);
            }
        } catch (BrokerException e) {
        }
        return result;
    }

    /**
     * Keys are type codes compared against first layout keys elsewhere in this class; 50, which
     * isDisplayableType accepts, has no entry here.
     */
    public static BrokerMap createCategoryLabels() {
        BrokerMap result = new BrokerMap();
        result.put(30, "POI");
        result.put(90, "NAV");
        result.put(100, "INFOS");
        result.put(40, "FIN");
        result.put(60, "Q");
        result.put(150, "TM");
        result.put(80, "TOUR");
        result.put(20, "DEST");
        result.put(10, "HOME");
        return result;
    }

    /**
     * OTHER_POIS reads element 2 and any other category reads element 5; a missing element, null
     * text or empty text all yield null.
     */
    public static String getWebsiteUrl(Tree tree, PoiCategory category) {
    	if (category == PoiCategory.OTHER_POIS) {
    		String websiteUrl = null;
    		Element element = tree.getElement(2);
    		if ((element != null) && (element.getText() != null) && (element.getText().length()) != 0)
    			websiteUrl = element.getText();
    		
    		return websiteUrl;
    	}
    	
    	String websiteUrl = null;
		Element element = tree.getElement(5);
		if ((element != null) && (element.getText() != null) && (element.getText().length()) != 0)
			websiteUrl = element.getText();
		
		return websiteUrl;
    }
    
    /**
     * Column 4 for OTHER_POIS and 6 for every other category.
     */
    public static int getCategoryColumn(PoiCategory category) {
    	if (category == PoiCategory.OTHER_POIS)
    		return 4;
    	
    	return 6;
    }
    
    /**
     * Same shape as getWebsiteUrl but with elements 3 and 6; PoiListItems shows the result as its
     * list title.
     */
    public static String getEmail(Tree tree, PoiCategory category) {
    	if (category == PoiCategory.OTHER_POIS) {
    		String email = null;
    		Element element = tree.getElement(3);
    		if ((element != null) && (element.getText() != null) && (element.getText().length()) != 0)
    			email = element.getText();
    		
    		return email;
    	}
    	
    	String email = null;
		Element element = tree.getElement(6);
		if ((element != null) && (element.getText() != null) && (element.getText().length()) != 0)
			email = element.getText();
		
		return email;
    }
    
    /**
     * Compares against the enum's name string, so only exactly "OTHER_POIS" selects that category.
     * Any other non-null name, including a lowercase variant, gives PRACTICAL_INFOS, and a null
     * name throws NullPointerException.
     */
    public static PoiCategory categoryFromName(String name) {
    	PoiCategory category = PoiCategory.PRACTICAL_INFOS;
    	if (name.equals(PoiCategory.OTHER_POIS + ""))
			category = PoiCategory.OTHER_POIS;
    	
    	return category;
    }
    
    public static int getCategoryOrder(PoiCategory category) {
    	if (category == PoiCategory.OTHER_POIS)
    		return OTHER_POIS_SHEET_INDEX;
    	
    	return INFOS_SHEET_INDEX;
    }
    
	/**
	 * Level 3 for OTHER_POIS and 5 for every other category.
	 */
	public static int getCategoryLevel(PoiCategory category) {
		if (category == PoiCategory.OTHER_POIS)
			return 3;
		
		return 5;
	}
    
    /**
     * Unlike the other getters, this falls back to a localized default for the category instead of
     * null when element 1 or 4 has no text.
     */
    public static String getDescription(Tree tree, PoiCategory category) {
    	if (category == PoiCategory.OTHER_POIS) {
    		String description = null;
    		Element element = tree.getElement(1);
    		if ((element != null) && (element.getText() != null) && (element.getText().length()) != 0)
    			description = element.getText();
    		else
    			description = Localizer.translate("destination.otherPois");
    		
    		return description;
    	}
    	
    	String description = null;
		Element element = tree.getElement(4);
		if ((element != null) && (element.getText() != null) && (element.getText().length()) != 0)
			description = element.getText();
		else
			description = Localizer.translate("destination.infos");
		
		return description;
    }
    
    /**
     * Returns null, not an empty list, when the image list parameter is absent or empty. Indexes
     * are 1-based, and legend i is read at i - 1, so legends pair with images by position. Every
     * slide gets the same size: ImageSizes.read()[1] is the width and [0] is the height.
     */
    public static List<Slide> buildSlides(SwfFile swf) {
        // The casts require the image parameter to be a SimpleTokenListParam and legends a
        // PlainListParam, or a ClassCastException follows. A missing or empty image list logs to
        // stderr and returns null.
        TokenListParam listParam = (SimpleTokenListParam)swf.getParam("imageFlash");
        if (listParam == null) {
            System.err.println("WTF diaporama sans param listImg imageFlash");
            return null;
        }
        else if (listParam.count() == 0) {
            System.err.println("WTF diaporama param listImg imageFlash vide");
            return null;
        }
        
        // Sizes are read once and shared by every slide.
        int[] imgSizes = ImageSizes.read(swf);
        ListParam legends = (PlainListParam)swf.getParam("legends");
        List<Slide> result = new LinkedList<Slide>();
        int index = 1;
        // index advances in the loop header alongside the iterator, so it counts images from 1 in
        // iteration order.
        for (Iterator<String> i = listParam.valuesIterator(); i.hasNext(); index++) {
            Slide slide = new Slide();
            slide.imagePath = i.next();
            if (legends != null && legends.count() != 0)
                slide.legend = legends.getValueAt(index - 1);
            slide.index = index;
            slide.width = imgSizes[1];
            slide.height = imgSizes[0];
            result.add(slide);
        }
        
        return result;
    }
    
    /**
     * Works like buildSlides, but each path goes through localResolver and slides whose path
     * resolves to null are dropped. index still advances for dropped images, so indexes and
     * legends keep their original positions: with images a, b, c where b does not resolve, the
     * result holds slides 1 and 3 with legends 0 and 2. Returns null, not an empty list, when
     * nothing resolves.
     */
    public static List<Slide> buildSlidesFiltered(SwfFile swf, PathResolver localResolver) {
        TokenListParam listParam = (SimpleTokenListParam)swf.getParam("imageFlash");
        if (listParam == null) {
			System.err.println("WTF diaporama sans param listImg imageFlash");
			return null;
		} else if (listParam.count() == 0) {
			System.err.println("WTF diaporama param listImg imageFlash vide");
			return null;
		}

        int[] imgSizes = ImageSizes.read(swf);
        ListParam legends = (PlainListParam)swf.getParam("legends");
        List<Slide> result = new LinkedList<Slide>();
        int index = 1;
        for (Iterator<String> i = listParam.valuesIterator(); i.hasNext(); index++) {
            Slide slide = new Slide();
            slide.imagePath = localResolver.resolve(i.next(), true);
            if (legends != null && legends.count() != 0)
                slide.legend = legends.getValueAt(index - 1);
            slide.index = index;
            slide.width = imgSizes[1];
            slide.height = imgSizes[0];
            
            if (slide.imagePath != null)
                result.add(slide);
        }
        
        if (result.size() == 0)
        	return null;
        
        return result;
    }

    /**
     * Builds a space-separated CSS class list with the language code lower-cased, for example
     * "main_menu_item  main_menu_item_fr main_menu_item_carte ", keeping the doubled and trailing
     * spaces.
     */
    public String getMapMenuItemClass(ObjectList context) {
        StringBuffer buf = new StringBuffer();
        buf.append("main_menu_item ");
        buf.append(" main_menu_item_" +
                   Localizer.getLanguageCode().toLowerCase());
        buf.append(" main_menu_item_carte ");
        return buf.toString();
    }

    public String getStepsMenuItemClass(ObjectList context) {
        StringBuffer buf = new StringBuffer();
        buf.append("main_menu_item ");
        buf.append(" main_menu_item_" +
                   Localizer.getLanguageCode().toLowerCase());
        buf.append(" main_menu_item_etapes ");
        PortalContext portal;
        portal = context.findInstance(PortalContext.class);
        String uriBase = (String)portal.getAttribute(PoiKeys.sourceKey);
        // A missing sourceKey in PortalContext marks the item disabled; hasStoredSelection applies
        // the same test.
        if (uriBase == null)
            buf.append("main_menu_item_disabled");
        return buf.toString();
    }

    /**
     * Joins every child content of the attribute into one query string: children a, b, c give
     * "getInfoFoi?id=a&id1=b&id2=c&TS=" plus the current time in milliseconds, which makes each
     * link distinct. Contents are appended as-is, and the link label is the attribute's own value.
     */
    public PageLink getInfoFoiRequest(Tree tree, int node, int attrib,
                                     Map mapObjects) {
        Node attr = tree.getAttribute(attrib);
        if (attr == null || attr.getChildCount() == 0)
            return null;
        Text value = attr.getAttributeAt(0);
        if (value == null)
            return null;
        String idList = value.getContent();
        if (attr.getChildCount() > 1) {
            for (int i = 1; i < attr.getChildCount(); i++) {
                value = attr.getAttributeAt(i);
                idList += "&id" + i + "=" + value.getContent();
            }
        }
        idList += "&TS=" + System.currentTimeMillis();
        return new PageLink("getInfoFoi?id=" + idList, attr.getValue());
    }

    /**
     * Reads only the first child of attribute 2, the same id getInfoFoiRequest puts after id= when
     * it is given attribute 2.
     */
    public String getInfoFoiId(Tree tree, Map mapObjects) {
        Node attr = tree.getAttribute(2);
        if (attr == null || attr.getChildCount() == 0)
            return null;
        Text value = attr.getAttributeAt(0);
        if (value == null)
            return null;
        return value.getContent();
    }

    /**
     * Null when no PushLayerSource is stored under MAP_OBJECTS_KEY; isInMap treats a null map as
     * not in the map.
     */
    public Map getMapObjects(ObjectList context) {
        PortalContext portal = context.findInstance(PortalContext.class);
        PushLayerSource mapObjectsManager = (PushLayerSource)portal.getAttribute(PushConstants.MAP_OBJECTS_KEY);
        if (mapObjectsManager != null)
            return mapObjectsManager.getLayerMap();

        return null;
    }

    /**
     * Integer arithmetic multiplies before dividing, so size 300 with 800x600 slides gives
     * 300*800/600 = 400. The list must be non-empty and the first slide's height non-zero.
     */
    public int scaleToSlide(int size, List<Slide> slides) {
        /* 
         * Vu qu'on connait la taille du diaporama, on peut directement
         * calculer la taille qui va rentrer.
         */
        return size * slides.get(0).width / slides.get(0).height;
    }

    public String trimString(String trim) {
        return trim.trim();
    }

    /**
     * Only trims the ends and turns each space into a hyphen, so " old town hall " becomes
     * "old-town-hall". Other characters pass through, and repeated spaces give repeated hyphens,
     * so "a  b" gives "a--b".
     */
    public String toUrlSlug(String poi) {
        return poi.trim().replace(' ', '-');
    }

    /**
     * The child attribute's name carries encoded display settings and its value carries the link;
     * returns null when the value is missing or empty.
     */
    public TimedLink buildTimedLink(Tree tree, int attrIndex) {
        Attribute attr = tree.getChildNode(attrIndex);
        if (attr == null ||
            attr.getValue() == null ||
            attr.getValue().length() <= 0)
            return null;

        String encodedSettings = attr.getName();
        if (encodedSettings != null && encodedSettings.length() != 0) {
            DisplayConfig settings = new DisplayConfig();
            settings.setValue(encodedSettings);
            if (settings.getSize() != null) {
                String link = attr.getValue();
                boolean automatic = settings.isAutomatic();
                int delay = settings.getDelay();
                // Delays under 1000 are taken as seconds: 5 becomes 5000, while 2500 is kept as
                // milliseconds.
                delay = delay < 1000 ? settings.getDelay() * 1000 : settings.getDelay();
                return new TimedLink(link, automatic, delay);
            }
        }

        // Reached when there are no settings or they have no size, giving a plain link with no
        // autoplay and zero delay.
        String url = attr.getValue();
        return new TimedLink(url, false, 0);
    }

    public String normalizeUrl(String url) {
        url = url.trim();
        // If url doesn't have a scheme, assume it is http
        if (!url.toLowerCase().startsWith("http://") &&
            !url.toLowerCase().startsWith("https://"))
            url = "http://" + url;
        return url;
    }

    /**
     * True as soon as one id listed under the tree's attribute 1 is among the downloaded ids;
     * false when nothing is downloaded or the tree lists no routes.
     */
    public boolean hasDownloadedRoute(IRoutesDownloadManager dlmanager,
                                      Tree tree) {
        String[] ids = dlmanager.getDownloadedRouteIds();
        if (ids == null || ids.length == 0) return false;
        HashSet<String> dlset = new HashSet<String>();
        java.util.Collections.addAll(dlset, ids);
        Node routes = tree.getAttribute(1);
        if (routes == null || routes.getChildCount() == 0) return false;
        for (int i = 0; i < routes.getChildCount(); i++) {
            if (dlset.contains(routes.getAttributeAt(i).getContent()))
                return true;
        }
        return false;
    }

    /**
     * Accepts the same eight codes for which poiTypeCode returns 1.
     */
    public boolean isDisplayableType(int type) {
        return (type == 60 ||
                type == 30 ||
                type == 40 ||
                type == 90 ||
                type == 100 ||
                type == 80 ||
                type == 50 ||
                type == 20);
    }

    /**
     * Looks up the style id in the map from getMapObjects; a null map gives false.
     */
    public boolean isInMap(Style value, Map mapObjects) {
        return (mapObjects != null && mapObjects.get(value.getId()) != null);
    }

    /**
     * The layout is chosen by the style's weight, and only its first key decides: 90 or 40 counts
     * as a route step. Needs a Broker in context and a non-empty key array.
     */
    public boolean isRouteStep(Style value, ObjectList context) {
        Broker broker = context.findInstance(Broker.class);

        Layout layout = broker.getLayouts().layoutFor(value.getWeight());

        int keys[] = layout.getKeys();

        int visuType = keys[0];
        return visuType == 90 || visuType == 40;
    }

    /**
     * A missing navigation stack counts as multiple items; otherwise the stack needs more than one
     * entry, the same condition under which getBackMenuItemClass leaves the back item enabled.
     */
    public boolean hasMultipleMenuItems(ObjectList context) {
        StringStack navigationStack = null;
        navigationStack = context.findInstance(StringStack.class);
        if (navigationStack == null)
            return true;
        if (navigationStack.size() > 1)
            return true;
        return false;
    }

    public boolean isEnabledAlways(ObjectList context) {
        return true;
    }

    public boolean isVisibleAlways(ObjectList context) {
        return true;
    }

    public boolean isMapEnabled(ObjectList context) {
        return true;
    }

    public boolean hasStoredSelection(ObjectList context) {
        PortalContext portal;
        portal = context.findInstance(PortalContext.class);
        String uriBase =
            (String)portal.getAttribute(PoiKeys.sourceKey);
        return uriBase != null;
    }

    /**
     * Records only when a StatsRecorder is in context. The type label comes from categoryLabels,
     * keyed by the first key of the context's Layout, and a missing sourceKey is reported as "G".
     */
    public void recordPoiView(Tree tree, ObjectList context) {
        StatsRecorder recorder;
        recorder = context.findInstance(StatsRecorder.class);
        if (recorder != null) {
            PortalContext portal;
            portal = context.findInstance(PortalContext.class);
            String sourceTreeUrl;
            sourceTreeUrl = (String)portal.getAttribute(PoiKeys.sourceKey);
            if (sourceTreeUrl == null) sourceTreeUrl = "G";
            Layout l = context.findInstance(Layout.class);
            int poi_type = l.getKeys()[0];
            String poiTypeCode = (String)categoryLabels.get(poi_type);
            recorder.track(tree.getId(), poiTypeCode, sourceTreeUrl, tree.getName());
        }
    }

    /**
     * Uses the id as the tracked id, the type label and the name.
     */
    public void recordSimpleView(String id, ObjectList context) {
        StatsRecorder recorder;
        recorder = context.findInstance(StatsRecorder.class);
        if (recorder != null) {
            PortalContext portal;
            portal = context.findInstance(PortalContext.class);
            String sourceTreeUrl;
            sourceTreeUrl = (String)portal.getAttribute(PoiKeys.sourceKey);
            recorder.track(id, id, sourceTreeUrl != null ? sourceTreeUrl : "G", id); 
        }
    }

    /**
     * Suffixes the id with "_PUSH" and uses "PUSH" as the type label, so push views are counted
     * apart from POI views of the same tree.
     */
    public void recordPushView(Tree tree, ObjectList context) {
        StatsRecorder recorder;
        recorder = context.findInstance(StatsRecorder.class);
        if (recorder != null) {
            PortalContext portal;
            portal = context.findInstance(PortalContext.class);
            String sourceTreeUrl;
            sourceTreeUrl = (String)portal.getAttribute(PoiKeys.sourceKey);
            if (sourceTreeUrl == null) sourceTreeUrl = "G";
            recorder.track(tree.getId() + "_PUSH", "PUSH", sourceTreeUrl, tree.getName());
        }
    }

    /**
     * Works like buildTimedLink but parses the settings with SettingsParser. forcedFullscreen
     * overrides the settings: the image is then shown automatically with a 3000 delay. Otherwise
     * the settings decide, and delays under 1000 are scaled from seconds, so 4 becomes 4000.
     */
    public ImageSpec buildImageSpec(Tree tree, int attrIndex,
                                    boolean forcedFullscreen) {
        Attribute attr = tree.getChildNode(attrIndex);
        if (attr == null ||
            attr.getValue() == null ||
            attr.getValue().length() <= 0)
            return null;

        String encodedSettings = attr.getName();
        if (encodedSettings != null && encodedSettings.length() != 0) {
            SettingsParam.Settings settings = SettingsParser.parse(encodedSettings);
            if (settings != null) {
                String link = attr.getValue();
                boolean automatic = forcedFullscreen || settings.automatic;
                int delay = !forcedFullscreen ? 0 : 3000;
                if (!forcedFullscreen) {
                    delay = settings.delay;
                    if (delay < 1000)
                        delay *= 1000;
                }
                return new ImageSpec(link, automatic, delay);
            }
        }

        // Without settings, the display flag and delay follow forcedFullscreen alone: 3000 when
        // forced and 0 otherwise.
        String url = attr.getValue();
        return new ImageSpec(url, forcedFullscreen,
                             !forcedFullscreen ? 0 : 3000);
    }

    /**
     * Emits one JavaScript statement with two parallel arrays, paths then legends, e.g. var
     * img_fullscreen = new Array(["a.jpg","b.jpg"],["x",""]). Null legends become empty strings so
     * positions stay aligned, and an empty list still yields one empty string in each array.
     */
    public String buildImgFullscreenScript(List<Slide> slides) {
        StringBuffer buf = new StringBuffer();
        buf.append("var img_fullscreen = new Array([\"");
        Iterator<Slide> it = slides.iterator();
        while (it.hasNext()) {
            buf.append(Slideshow.jsEscape(it.next().imagePath));
            if (it.hasNext())
                buf.append("\",\"");
        }
        buf.append("\"],[\"");
        Iterator<Slide> legendIt = slides.iterator();
        while (legendIt.hasNext()) {
            String legend = legendIt.next().legend;
            if (legend == null)
                legend = "";
            buf.append(Slideshow.jsEscape(legend));
            if (legendIt.hasNext())
                buf.append("\",\"");
        }
        buf.append("\"]);");
        return buf.toString();
    }

    /**
     * Declares swiperThumb and sets diapoDelai to the given delay, e.g. "var swiperThumb;var
     * diapoDelai = 3000;".
     */
    public String buildSwiperThumbScript(List<Slide> slides, int delay) {
        StringBuffer buf = new StringBuffer();
        buf.append("var swiperThumb;");
        buf.append("var diapoDelai = ");
        buf.append(delay);
        buf.append(";");
        return buf.toString();
    }

    /**
     * hasFS comes from flagGcFs and hasDiapo from flagDiapo, in that order in the output;
     * buildFlagsScriptWithAudio appends hasAudio after them.
     */
    public String buildFlagsScript(boolean flagDiapo, boolean flagGcFs) {
        StringBuffer buf = new StringBuffer();
        buf.append("var hasFS = ");
        buf.append(flagGcFs ? "true" : "false");
        buf.append(";");
        buf.append("var hasDiapo = ");
                    buf.append(flagDiapo ? "true" : "false");
        buf.append(";");
        return buf.toString();
    }

    public String buildFlagsScriptWithAudio(boolean flagDiapo, boolean flagGcFs,
                                            boolean flagGcAudio) {
        StringBuffer buf = new StringBuffer();
        buf.append(buildFlagsScript(flagDiapo, flagGcFs));
        buf.append("var hasAudio = ");
                    buf.append(flagGcAudio ? "true" : "false");
        buf.append(";");
        return buf.toString();
    }

    public String getBackMenuItemClass(ObjectList context) {
        StringStack navigationStack = null;
        navigationStack = context.findInstance(StringStack.class);
        StringBuffer buf = new StringBuffer();
        buf.append("main_menu_item ");
        buf.append(" main_menu_item_" +
                   Localizer.getLanguageCode().toLowerCase());
        buf.append(" main_menu_item_retour ");
        // Disabled only when a stack exists with at most one entry; without a stack the back item
        // stays enabled.
        if (navigationStack != null && navigationStack.size() <= 1)
            buf.append("main_menu_item_disabled");
        return buf.toString();
    }

    public String getHomeMenuItemClass(ObjectList context) {
        StringBuffer buf = new StringBuffer();
        buf.append("main_menu_item ");
        buf.append(" main_menu_item_" +
                   Localizer.getLanguageCode().toLowerCase());
        buf.append(" main_menu_item_accueil ");
        return buf.toString();
    }

    public String getInfosMenuItemClass(ObjectList context) {
        StringBuffer buf = new StringBuffer();
        buf.append("main_menu_item ");
        buf.append(" main_menu_item_" +
                   Localizer.getLanguageCode().toLowerCase());
        buf.append(" main_menu_item_infos ");
        return buf.toString();
    }

    /**
     * Prefers the localized "poi.evaluate.url" value. When that is empty, builds a store link
     * whose id has the upper-cased language code appended directly, so code "fr" adds "FR".
     */
    public String getAppStoreUrl(ObjectList context) {
        String result = Localizer.translateOrDefault("poi.evaluate.url", "");
        if (result.length() == 0)
            result = "https://play.google.com/store/apps/details?id=" +
                "com.example.tourguide" +
                Localizer.getLanguageCode().toUpperCase();
        return result;
    }

    public int getPauseDelay(SwfFile swf) {
        /*
         * La duree d'affichage.
         */
        IntParam timeDelay = (IntParam)swf.getParam("nPauseImage");
        if (timeDelay == null) {
            System.err.println("WTF diaporama sans param IntParameter time");
            return 0;
        }
        // Values above 1000 are kept as milliseconds and smaller ones are taken as seconds, so 5
        // gives 5000. A missing parameter logs to stderr and returns 0.
        int result = timeDelay.getIntValue();
        if (result > 1000) return timeDelay.getIntValue();
        return timeDelay.getIntValue() * 1000;
    }

    /**
     * Filled by buildSlides and buildSlidesFiltered; index is 1-based, and width and height come
     * from ImageSizes.
     */
    public static class Slide {
        public String imagePath;
        public int index;
        public String legend;
        public int width, height;
    }

    /**
     * Built by getInfoFoiRequest: url is the getInfoFoi request and value is the attribute's value
     * used as its label.
     */
    public class PageLink {
        public PageLink(String url, String key) {
            this.url = url;
            this.value =  key;
        }
        public String url;
        public String value;
    };

    /**
     * Static, so list renderers can build it without a PoiHelper. position is the ListQuery whose
     * trees become list entries, and RouteListItems fills the two links from child nodes 1 and 2
     * of the source tree.
     */
    public static class RouteItem implements Request {
        public RouteItem(String name, ListQuery list, String id,
                  Attribute primaryPoi, Attribute secondaryPoi,
                  String thumbnail) {
            this.name = name;
            this.position = list;
            this.id = id;
            this.primaryLink = primaryPoi;
            this.secondaryLink = secondaryPoi;
            this.thumbnail = thumbnail;
        }
        public String name;
        public ListQuery position;
        public String id;
        public String thumbnail;
        public Attribute primaryLink;
        public Attribute secondaryLink;
    }

    /**
     * Returned by buildTimedLink; delay is in milliseconds, or 0 for a plain link.
     */
    public class TimedLink {
        public TimedLink(String link, boolean autoplay, int delay) {
            this.link = link;
            this.autoPlay = autoplay;
            this.delay = delay;
        }

        public String link;
        public boolean autoPlay;
        public int delay;
    }

}
