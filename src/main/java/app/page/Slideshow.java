/*
 * Supports slideshow pages. It turns SWF parameters into Slide lists, reads media and picture
 * settings from POI child nodes, builds navigation links, and emits JavaScript snippets for the
 * swiper, page flags, font size and map controls. updateCurrentLink sets currentLink and
 * hasCurrentSlide, which isActive and getCurrentLinkUrl later read. Several menu and link helpers
 * read the portal's source attribute to mark the active menu item or the return page. Static
 * tables classify numeric codes and map them to levels.
 */
package app.page;

import app.layout.Layout;
import app.param.DisplayConfig;
import app.param.IntParam;
import app.param.ListParam;
import app.param.PlainListParam;
import app.param.SettingsParam;
import app.param.SimpleTokenListParam;
import app.param.TokenListParam;
import app.poi.PoiKeys;
import app.portal.PortalContext;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.web.Localizer;
import com.briravio.portal.geotransform.IGeoTransformer;
import geometry.Coordinate;
import geometry.Geometry;
import geometry.Point2;
import imaging.ImageSizes;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import resource.PathResolver;
import swf.SettingsParser;
import media.SwfFile;
import tree.Attribute;
import tree.ElementLookup;
import tree.Node;
import tree.Text;
import tree.Tree;

public abstract class Slideshow implements Resolver {

	public static final PortalContext.Key sharedFactory = new PortalContext.Key();

	/**
	 * One image of a slideshow: all slides of a SWF share its width and height, and index counts
	 * from 1.
	 */
	public static class Slide {
		public String imageUrl;
		public String legend;
		public int height;
		public int width;
		public int index;
	}

	/**
	 * duration is in milliseconds once buildMediaInfo has normalized it; type carries the
	 * configuration's legend.
	 */
	public static class Media {
		public String url;
		public boolean hasAudio;
		public int duration;
		public String type;
		public int width;
		public int height;

		public Media(String url, boolean hasAudio, int duration, String type, int width, int height) {
			this.url = url;
			this.hasAudio = hasAudio;
			this.duration = duration;
			this.type = type;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Non-static inner class, so every Picture needs an enclosing Slideshow instance; type carries
	 * the settings' legend.
	 */
	public class Picture {
		public String url;
		public boolean autoplay;
		public int duration;
		public String type;

		public Picture(String url, boolean autoplay, int duration, String type) {
			this.url = url;
			this.autoplay = autoplay;
			this.duration = duration;
			this.type = type;
		}
	}

	public static class PageLink {
		public String url;
		/**
		 * Stays -1 when no numeric value was supplied.
		 */
		public int value = -1;

		public PageLink(String url) {
			this.url = url;
		}

		/**
		 * An empty or non-numeric v leaves value at -1 instead of failing.
		 */
		public PageLink(String url, String v) {
			this.url = url;
			if (v != null && v.length() != 0) {
				try {
					this.value = Integer.parseInt(v);
				} catch (NumberFormatException ex) {
					// ignored
				}
			}
		}
	}

	public PageLink currentLink = null;

	public boolean hasCurrentSlide = false;
	public boolean flagLoaded = false;

	// builds a link to the info page of the ids listed in the attribute
	public static PageLink buildInfoLink(Tree poi, int lvlId, int ka) {
		Node attributes = poi.getAttribute(ka);
		if (attributes == null || attributes.getChildCount() == 0) {
			return null;
		}
		Text firstAttribute = attributes.getAttributeAt(0);
		if (firstAttribute == null) {
			return null;
		}

		String id = firstAttribute.getContent();
		if (attributes.getChildCount() > 1) {
			for (int n = 1; n < attributes.getChildCount(); n++) {
				id = id + "&id" + n + "=" + attributes.getAttributeAt(n).getContent();
			}
		}
		return new PageLink("getInfoFoi?id=" + id + "&TS=" + System.currentTimeMillis(), attributes.getValue());
	}


	public boolean isAvailable(ObjectList context) {
		return true;
	}

	public boolean isAllowed(String menuType, ObjectList context) {
		return true;
	}

	public boolean isReady(ObjectList context) {
		PortalContext pc = context.findInstance(PortalContext.class);
		String source = (String) pc.getAttribute(PoiKeys.sourceKey);
		return true;
	}

	public boolean isDifferentSource(String nid, ObjectList context) {
		PortalContext pc = context.findInstance(PortalContext.class);
		String others = ((String) pc.getAttribute(PoiKeys.sourceKey));
		if (others == null) {
			return false;
		}
		// With no recorded source the answer is false; with one, a null or different nid counts as
		// different.
		return nid == null || !others.equals(nid);
	}

	public int updateCurrentLink(Tree poi, int ka) {

		// Sets hasCurrentSlide and returns 1 only when a link could be built, so isActive and
		// getCurrentLinkUrl reflect the latest call.
		this.currentLink = buildInfoLink(poi, 0, ka);
		if (this.currentLink != null) {
			this.hasCurrentSlide = true;
			return 1;
		}
		this.hasCurrentSlide = false;
		return 0;
	}

	public boolean isActive() {
		return this.hasCurrentSlide;
	}

	public boolean isAlternate() {
		return this.flagLoaded;
	}

	public String getCurrentLinkUrl() {
		return this.currentLink != null ? this.currentLink.url : "";
	}

	public String getSlideTitle(Tree poi, ObjectList context) {
		Layout layout = context.findInstance(Layout.class);
		String title = ElementLookup.findElementKeyAt(poi, layout, 100, 2);
		return title;
	}

	public String getSlideSubtitle(Tree poi, ObjectList context) {
		Layout layout = context.findInstance(Layout.class);
		String desc = ElementLookup.findElementKeyAt(poi, layout, 30, 6);
		return desc;
	}

	public boolean isMainMenuCode(int code) {
		// Unlike classifyCode, this set also includes 158 and 165.
		return code == 30 || code == 50 || code == 80 || code == 20 || code == 40 || code == 90 || code == 100 || code == 51 || code == 52 || code == 53 || code == 54 || code == 60
				|| code == 158 || code == 165 || code == 31 || code == 141;
	}

	public boolean isRoutePageCode(int code) {
		int[] rupp = { 141, 150, 158, 151, 360, 153, 163, 160, 110, 30, 165, 31, 80, 141 };
		for(int i=0; i<rupp.length; i++) {
			if(code == rupp[i])
				return true;
		}
		return false;
	}

	public String getFontSizeScript() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("function camOut_setBodyFontSize(fontSize)\t{ ");
		sb.append("if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); } ");
		sb.append("else if (fontSize == 'fontSize_L' ) { fontManager.setFontSizeL(); } ");
		sb.append("else { fontManager.setFontSizeXL(); } ");
		sb.append("return fontSize; }");
		sb.append("\n");
		return sb.toString();
	}

	public int getPercentComplete(List<Slide> contents) {
		// Gives the first slide's height as an integer percentage of its width: 300 high and 400
		// wide gives 75. An empty list throws.
		return 100 * contents.get(0).height / contents.get(0).width;
	}

	public int getPauseDelay(SwfFile swf) {
		int delayValue;
		int gottenDelay;
		IntParam delay = (IntParam) swf.getParam("nPauseImage");
		if (delay == null) {
			System.err.println("WTF diaporama sans param IntParameter time");
			return 0;
		} else {
			gottenDelay = delay.getIntValue();
			delayValue = delay.getIntValue();
			// Values up to 1000 are taken as seconds and scaled to milliseconds, so 5 becomes
			// 5000. A missing parameter is logged and gives 0.
			if (gottenDelay <= 1000) {
				delayValue *= 1000;
			}
		}
		return delayValue;
	}

	public String trimValue(String name) {
		return name.trim();
	}

	//  =((( SWF PARSING
	public static List<Slide> buildSlides(SwfFile swf) {
		String value;
		List<Slide> contents = new LinkedList();
		// A missing or empty imageFlash list is logged to stderr and yields null instead of an
		// empty list.
		TokenListParam gottenContents = (SimpleTokenListParam) swf.getParam("imageFlash");
		if (gottenContents == null) {
			value = "WTF diaporama sans param listImg imageFlash";
		} else if (gottenContents.count() == 0) {
			value = "WTF diaporama param listImg imageFlash vide";
		} else {
			// Legend i is read at position index-1, so legends pair with images by order whenever
			// the legends list is non-empty.
			int[] gottenDims = ImageSizes.read(swf);
			int height = gottenDims[1];
			int width = gottenDims[0];
			ListParam allLegends = (PlainListParam) swf.getParam("legends");
			int index = 1;

			for (Iterator ii = gottenContents.valuesIterator(); ii.hasNext();) {
				Slide image = new Slide();
				image.imageUrl = (String) ii.next();
				if (allLegends != null && allLegends.count() != 0) {
					String legend = allLegends.getValueAt(index - 1);
					image.legend = legend;
				}
				image.index = index++;
				image.height = height;
				image.width = width;
				contents.add(image);
			}
			return contents;
		}
		System.err.println(value);
		return null;
	}

	public static List<Slide> buildSlidesLocalized(SwfFile swf, PathResolver serverThing) {
		String value;
		List<Slide> contents = new LinkedList();
		TokenListParam gottenContents = (SimpleTokenListParam) swf.getParam("imageFlash");
		if (gottenContents == null) {
			value = "WTF diaporama sans param listImg imageFlash";
		} else if (gottenContents.count() == 0) {
			value = "WTF diaporama param listImg imageFlash vide";
		} else {
			int[] gottenDims = ImageSizes.read(swf);
			int height = gottenDims[1];
			int width = gottenDims[0];
			ListParam allLegends = (PlainListParam) swf.getParam("legends");
			int index = 1;

			for (Iterator ii = gottenContents.valuesIterator(); ii.hasNext();) {
				Slide image = new Slide();
				// Images whose path cannot be resolved are skipped, but index still advances, so
				// the surviving slides can have gaps in their numbering.
				image.imageUrl = serverThing.resolve((String) ii.next(),true);
				if (allLegends != null && allLegends.count() != 0) {
					String legend = allLegends.getValueAt(index - 1);
					image.legend = legend;
				}
				image.index = index++;
				image.height = height;
				image.width = width;
				if (image.imageUrl != null){
					contents.add(image);
				}
			}
			// Returns null when no image could be resolved, matching the failure result above.
			return contents.size() == 0 ? null : contents;
		}
		System.err.println(value);
		return null;
	}

	/**
	 * Returns 1 for the listed main codes and -1 for every other code; 158 and 165 give -1 here.
	 */
	public static int classifyCode(int code) {
		int cat;
		if (code == 30 || code == 40 || code == 90 || code == 100 || code == 20 || code == 80 || code == 50 || code == 51 || code == 52 || code == 53 || code == 54 || code == 80
				|| code == 60 || code == 31 || code == 141) {
			cat = 1;
		} else {
			cat = -1;
		}
		return cat;
	}

	/**
	 * Maps a code to a level number: for example 158 gives 7, 30 gives 3 and any unlisted code
	 * gives -1.
	 */
	public static int getLevelForCode(int code) {
		int level;
		if (code == 141) {
			level = 13;
		} else if (code == 150) {
			level = 2;
		} else if (code == 158 || code == 151) {
			level = 7;
		} else if (code == 360) {
			level = 12;
		} else if (code == 153 || code == 163) {
			level = 1;
		} else if (code == 160) {
			level = 3;
		} else if (code == 110) {
			level = 2;
		} else if (code == 30 || code == 80) {
			level = 3;
		} else if (code == 31) {
			level = 2;
		} else if (code == 141) {
			level = 13;
		} else {
			level = -1;
		}
		return level;
	}

	/**
	 * Emits img_fullscreen as three parallel arrays of URLs, legends and [width,height] pairs. For
	 * two 400x300 slides, one with legend x, the result is
	 * ["a","b"],["","x"],[[400,300],[400,300]]. A missing legend becomes an empty string. An empty
	 * list yields [""],[""],[].
	 */
	public String buildSwiperScript(List<Slide> slides) {
		StringBuffer sb = new StringBuffer();
		sb.append("var swiperFull;");
		sb.append("var checkIfCurrentSlideIsLastSlide = 0;");
		sb.append("var isFullLegendeDisplayed = true;");
		sb.append("var isFullLegendeToggleClicked = false;");
		sb.append("var isFullDiaporamaBeingDisplayed = false;");
		sb.append("var buttonLegendeText = " + "\"" + Localizer.translate("diapo.legend") + "\";");

		sb.append("var img_fullscreen = new Array([");
		sb.append("\"");

		for (Iterator i = slides.iterator(); i.hasNext();) {
			Slide image = (Slide) i.next();
			sb.append(jsEscape(image.imageUrl));
			if (i.hasNext()) {
				sb.append("\",\"");
			}
		}
		sb.append("\"");
		sb.append("],[");
		sb.append("\"");

		for (Iterator i = slides.iterator(); i.hasNext();) {
			Slide image = (Slide) i.next();
			String t = (image.legend != null) ? image.legend : "";
			sb.append(jsEscape(t));
			if (i.hasNext()) {
				sb.append("\",\"");
			}
		}

		sb.append("\"");
		sb.append("],");

		sb.append("[");
		for (Iterator i = slides.iterator(); i.hasNext();) {
			sb.append("[");
			Slide image = (Slide) i.next();
			sb.append(image.width);
			sb.append(",");
			sb.append(image.height);
			sb.append("]");
			if (i.hasNext()) {
				sb.append(",");
			}
		}
		sb.append("]");
		sb.append(");");

		return sb.toString();
	}

	public static String jsEscape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '\\': b.append("\\\\"); break;
			case '"': b.append("\\\""); break;
			case '<': b.append("\\u003c"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\u2028': b.append("\\u2028"); break;
			case '\u2029': b.append("\\u2029"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	public String buildThumbScript(List<Slide> slides, int delay) {
		StringBuffer sb = new StringBuffer();
		sb.append("var swiperThumb;");
		// delay is written as given, so it should already be in milliseconds, as getPauseDelay
		// returns it.
		sb.append("var diapoDelai = "+ delay + ";");
		sb.append("var contain_img_if_ratio_under = 1.33;");
		sb.append("var contain_img_if_ratio_above = 2;");
		return sb.toString();
	}

	public String buildFlagScript(boolean isDiapo, boolean isFS) {
		StringBuffer sb = new StringBuffer();
		sb.append("var hasFS = ");
		sb.append(isFS ? "true" : "false");
		sb.append(";");

		sb.append("var hasDiapo = ");
		sb.append(isDiapo ? "true" : "false");
		sb.append(";");
		return sb.toString();
	}

	public String buildFlagScriptWithAudio(boolean isDiapo, boolean isFS, boolean isAudio) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildFlagScript(isDiapo, isFS));

		sb.append("var hasAudio = ");
		sb.append(isAudio ? "true" : "false");
		sb.append(";");
		return sb.toString();
	}

	/**
	 * Each flag builder extends the previous one: the full variant adds hasLongDescription to the
	 * audio variant, which adds hasAudio to hasFS and hasDiapo.
	 */
	public String buildFlagScriptFull(boolean isDiapo, boolean isFS, boolean isAudio, boolean isLongDescription) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildFlagScriptWithAudio(isDiapo, isFS, isAudio));

		sb.append("var hasLongDescription = ");
		sb.append(isLongDescription ? "true" : "false");
		sb.append(";");

		return sb.toString();
	}

	public static Media buildMediaInfo(Tree poi, int ki) {
		Attribute settings;
		// The child node's value is the media URL and its name holds the display configuration; an
		// absent or empty URL gives null.
		if (((settings = poi.getChildNode(ki)) == null) || (settings.getValue() == null) || (settings.getValue().length() <= 0)) {
			return null;
		}

		String conf = settings.getName();
		Media media = null;

		if (conf == null || conf.length() == 0) {
			media = new Media(settings.getValue(), false, 0, null, 0, 0);
		} else {
			// ((( metadata
			DisplayConfig cfg = new DisplayConfig();
			cfg.setValue(conf);

			// Without a size in the configuration, the media keeps zero dimensions and duration,
			// and autoplay stays off, just as with no configuration at all.
			int[] dim = cfg.getSize();

			if (dim == null) {
				media = new Media(settings.getValue(), false, 0, null, 0, 0);
			} else {
				int delay = cfg.getDelay();
				// Delays under 1000 are taken as seconds, so 4 becomes 4000 milliseconds.
				if (delay < 1000) {
					delay *= 1000;
				}
				media = new Media(settings.getValue(), cfg.isAutomatic(), delay, cfg.getLegend(), dim[0], dim[1]);
			}
		}
		return media;
	}

	public Picture buildPicture(Tree poi, int ki, boolean isAutoplay) {
		Attribute a;
		if ((a = poi.getChildNode(ki)) == null) {
			return null;
		}
		if (a.getValue() == null) {
			return null;
		}
		if (a.getValue().length() <= 0) {
			return null;
		}

		String conf = a.getName();
		Picture picture = null;
		String type;

		boolean autoplay;
		int duration = 3000;

		// Without settings, the caller's isAutoplay decides, with a default of 3000 milliseconds
		// when it is on and 0 when it is off.
		if (conf == null || conf.length() == 0) {
			picture = new Picture(a.getValue(), isAutoplay, isAutoplay ? 3000 : 0, null);

		} else {
			// ((( metadata
			SettingsParam.Settings cfg = SettingsParser.parse(conf);

			if (cfg == null) {
				autoplay = isAutoplay;
				duration = isAutoplay ? 3000 : 0;
				type = null;
			} else {
				// A true isAutoplay overrides the settings and keeps 3000 milliseconds. Otherwise
				// the settings' automatic flag and delay apply, with delays under 1000 scaled from
				// seconds, so 5 becomes 5000.
				autoplay = isAutoplay ? true : cfg.automatic;
				duration = isAutoplay ? duration : cfg.delay;
				if (duration < 1000) {
					duration *= 1000;
				}
				type = cfg.legend;
			}

			picture = new Picture(a.getValue(), autoplay, duration, type);
		}
		return picture;
	}

	/**
	 * Formats milliseconds as mm:ss: 125000 gives "02:05", and -1 gives "?". Minutes past 99 print
	 * with more digits, because "00" sets only a minimum.
	 */
	public String formatTime(int duration) {
		if (duration == -1) {
			return "?";
		}
		StringBuffer sb = new StringBuffer();
		DecimalFormat df = new DecimalFormat("00");
		long millis = duration;
		sb.append(df.format(TimeUnit.MILLISECONDS.toMinutes(millis)));
		sb.append(':');
		sb.append(df.format(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
		return sb.toString();
	}

	/**
	 * Zero or negative distances give an empty string. Above 1000 the value shows in kilometres
	 * with one decimal, so 1500 gives "1.5 km", while exactly 1000 stays in metres. The separators
	 * follow the default locale of DecimalFormat.
	 */
	static String formatMeters(float dist) {
		if (dist <= 0.0F) {
			return "";
		}
		NumberFormat nf = new DecimalFormat();
		float originalDist = dist;
		if (dist > 1000.0F) {
			dist /= 1000.0F;
			nf.setMaximumFractionDigits(1);
		} else {
			nf.setMaximumFractionDigits(0);
		}

		return nf.format(dist) + (originalDist > 1000.0F ? " km" : " m");
	}

	public String getSlideCaption(Tree poi, ObjectList context) {
		Layout layout = context.findInstance(Layout.class);
		String caption = ElementLookup.findElementKeyAt(poi, layout, 53, 4);
		return caption;
	}

	public String getMenuItemClass(ObjectList context) {
		return "main_menu_item";
	}

	public String getMenuItemClassFor(String nid, ObjectList context) {
		return "main_menu_item";
	}

	public String getMenuItemClassCurrent(ObjectList context) {
		String current;
		PortalContext pc = context.findInstance(PortalContext.class);
		current = (String) pc.getAttribute(PoiKeys.sourceKey);

		return "main_menu_item";
	}

	public String getMenuItemClassActive(String pageType, ObjectList context) {
		PortalContext pc = context.findInstance(PortalContext.class);
		String current = (String) pc.getAttribute(PoiKeys.sourceKey);
		// A source matching pageType marks the item active. With no source recorded the item is
		// disabled; otherwise it is plain.
		if (current != null && pageType != null && current.equals(pageType)) {
			return "main_menu_item main_menu_item_active";
		}

		String select = current == null ? " main_menu_item_disabled" : "";
		return "main_menu_item" + select;
	}

	public String getMapControlScript() {
		StringBuffer script = new StringBuffer();

		script.append("function camOut_carteOrienter() { mapManager.changeOrientation(); }");
		script.append("function camOut_carteRecentrer() { mapManager.refocus(); }");
		script.append("function camOut_carteZoomMoins() { mapManager.zoomOut(); }");
		script.append("function camOut_carteZoomPlus() { mapManager.zoomIn(); }");
		return script.toString();
	}

	public String buildBackLink(Map params) {
		String MyPage = "";

		String roomId = (String) params.get("roomId");
		// azimuth is only appended when roomId is present: roomId 5 and azimuth 90 give
		// "goBack?TS=<millis>&roomId=5&azimuth=90".
		if (roomId != null && roomId.length() > 0) {
			MyPage += "&roomId=" + roomId;
			String azimuth = (String) params.get("azimuth");
			if (azimuth != null && azimuth.length() > 0) {
				MyPage += "&azimuth=" + azimuth;
			}
		}

		PageLink backLink = new PageLink("goBack?TS=" + System.currentTimeMillis() + MyPage);
		return backLink.url;
	}

	public String getHomeLink(ObjectList context) {
		PortalContext pc = context.findInstance(PortalContext.class);
		String lastId = (String) pc.getAttribute(PoiKeys.sourceKey);

		// With a recorded source, the link returns to that POI's info page; otherwise it goes to
		// the home page.
		return lastId != null ? "javascript:jsGo.go(\'getInfoFoi?id=" + lastId + "\')" : "javascript:jsGo.go(\'getHomePage\')";
	}

	public String toSlug(String s) {
		// Only spaces are replaced and nothing is lower-cased, so "Old Town" becomes "Old-Town".
		return s.trim().replace(' ', '-');
	}

	public String normalizeUrl(String url) {
		String sub = url.trim();
		return !sub.toLowerCase().startsWith("http://") && !sub.toLowerCase().startsWith("https://") ? "http://" + sub : sub;
	}

	/**
	 * Only a root POI with point geometry and an available transformer gives a URL. The URL is
	 * "nav:" followed by the transformed second component, a comma and the first component; every
	 * other case gives null.
	 */
	public String getNavigationUrl(Tree poi, ObjectList context) {
		if (poi.isRoot()) {
			Geometry geometry = poi.getProperties();
			if (geometry instanceof Point2) {
				Coordinate center = (Point2) poi.getProperties();
				IGeoTransformer transformer = context.findInstance(PortalContext.class).getGeoTransformer();
				if (transformer != null) {
					double[] lonlat = transformer.transform(center.getX(), center.getY(), center.getZ());
					String ret = "nav:" + lonlat[1] + "," + lonlat[0];
					return ret;
				}
			}
		}
		return null;
	}



}
