/*
 * Provides the helpers that the destination list views share: row and icon value types, icon
 * choice, the selected-item test, info links, scroll restore script, menu class, and two ways of
 * ordering ids. Subclasses implement buildItems and call these helpers for each item. Icons are
 * tried in order: first the first slide of a slideshow, then a per-node or per-level settings
 * property, then a default image. One ordering keeps a shuffle per list key in a text file under
 * the thumbnail cache directory, so it stays stable across requests. The other asks
 * GkdServiceProvider for nearest-first order when the location is fresh.
 */
package app.destination;

import app.broker.Broker;
import app.broker.BrokerException;
import app.init.GkdServiceProvider;
import app.init.GkdServiceProvider.PointCollection;
import app.layout.Layout;
import app.location2.LocationSource;
import media.SwfFile;
import app.model.LinkedNodeList;
import app.poi.PoiController;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.scroll.ScrollPositions;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;
import app.thumbnail.ThumbCache;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import request.Request;
import resource.PathResolver;
import tree.Attribute;
import tree.Style;
import tree.Tree;

public abstract class InfoListBase extends PoiHelper {
	/**
	 * The flag is true for slideshow thumbnails and for the system default image, and false for
	 * icons configured through "list.icon." properties.
	 */
	public static class IconResult {
		public String url;
		public boolean defaultIcon;
		
		public IconResult(String url, boolean defaultIcon) {
			this.url = url;
			this.defaultIcon = defaultIcon;
		}
	}
	
	/**
	 * One rendered row. distance is null when distance was not computed and "" when it was
	 * computed but unknown.
	 */
	public static class ListEntry {
		public String id;
		public String link;
		public boolean selected;
		public String icon;
		public boolean iconDefault;
		public String title;
		public String distance;
		
		public ListEntry(String id, String link, boolean selected, String icon, boolean iconDefault, String title, String distance) {
			this.id = id;
			this.link = link;
			this.selected = selected;
			this.icon = icon;
			this.iconDefault = iconDefault;
			this.title = title;
			this.distance = distance;
		}
	}
	
	/**
	 * Handed to ThumbCache.lookup with each thumbnail URL.
	 */
	public static String filePrefix = "file://";
	
	public abstract List<ListEntry> buildItems(RouteItem info, ObjectList context);
	
	@Override
	public boolean isVisibleAlways(ObjectList context) {
		Map session = context.findInstance(Map.class);
		
		if (session != null) {
			Object situation = session.get("infosActive");
			
			// Any value under "infosActive", whatever it is, makes the list not always visible.
			if (situation != null) {
				return false;
			}
		}
		
		return true;
	}
	
	public IconResult getIcon(Tree itemNode, boolean selected, ObjectList context) {
		Broker broker = context.findInstance(Broker.class);
		Layout layout = broker.getLayoutRegistry().getLayout(itemNode.getLevel());
		// The first layout key is used as the type code. A layout with no keys skips the
		// slideshow thumbnail, as isExcluded also accepts that case.
		int[] keys = layout.getKeys();
		// The first layout key serves as the type code passed to isDisplayableType and
		// getSlideshowThumb.
		if (keys != null && keys.length > 0) {
			int level = keys[0];
			
			if (isDisplayableType(level)) {
				String url = getSlideshowThumb(itemNode, level, context);
				
				if (url != null) {
					return new IconResult(url, true);
				}
			}
		}
		
		// When there is no thumbnail, the selected state picks the ".checked" property family over
		// the plain one.
		return selected? getCheckedIcon(itemNode, context) : getDefaultIcon(itemNode, context);
	}
	
	public IconResult getIconForInfo(Style item, boolean selected, ObjectList context) {
		PortalContext pctx = context.findInstance(PortalContext.class);

		try {
			Broker broker = pctx.getSession();
			// If the broker cannot find the item, the catch falls back to the system default
			// image, flagged as default.
			Tree itemNode = broker.lookupItem(item.getId());
			
			return getIcon(itemNode, selected, context);
		}
		catch (BrokerException e) {
			e.printStackTrace();
			
			Settings2 settings = (Settings2) pctx.getAttribute(ContextKeys.SETTINGS);
			PathResolver resolv = (PathResolver) settings.getSource();

			return new IconResult(resolv.resolve("/images/boutons/list_flex_default_thumb.png", true), true);
		}
	}	

	public RouteItem asQuizInfo(Request data, ObjectList context) {
		// Returns null for any request that is not a RouteItem, so callers must check before use.
		if (data instanceof RouteItem) {
			return (RouteItem) data;
		}
		
		return null;
	}

	public IconResult getDefaultIcon(Tree itemNode, ObjectList context) {
		PortalContext pctx = context.findInstance(PortalContext.class);
		Settings2 settings = (Settings2) pctx.getAttribute(ContextKeys.SETTINGS);
		PathResolver resolv = (PathResolver) settings.getSource();
		
		// First, try icon for a particular node
		String deflIcon = settings.getPropertyOrEmpty("list.icon." + itemNode.getId());
		
		if (deflIcon != null && deflIcon.length() != 0) {
			return new IconResult(resolv.resolve(deflIcon, true), false);
		}

		// Then, try least specific list icon by level
		deflIcon = settings.getPropertyOrEmpty("list.icon." + itemNode.getLevel());

		if (deflIcon != null && deflIcon.length() != 0) {
			return new IconResult(resolv.resolve(deflIcon, true), false);
		}

		// Finally, fall back to a default system-wide list icon
		deflIcon = resolv.resolve("/images/boutons/list_flex_default_thumb.png", true);
		
		return new IconResult(deflIcon, true);
	}

	public String getLabel(RouteItem info, ObjectList context) {
		return info.name;
	}

	/**
	 * Same three-step lookup as getDefaultIcon, with ".checked" appended to each property name,
	 * for example "list.icon.42.checked".
	 */
	public IconResult getCheckedIcon(Tree itemNode, ObjectList context) {
		PortalContext pctx = context.findInstance(PortalContext.class);
		Settings2 settings = (Settings2) pctx.getAttribute(ContextKeys.SETTINGS);
		PathResolver resolv = (PathResolver) settings.getSource();
		
		// First, try icon for a particular node
		String checkedIcon = settings.getPropertyOrEmpty("list.icon." + itemNode.getId() + ".checked");
		
		if (checkedIcon != null && checkedIcon.length() != 0) {
			return new IconResult(resolv.resolve(checkedIcon, true), false);
		}

		// Then, try least specific list icon by level
		checkedIcon = settings.getPropertyOrEmpty("list.icon." + itemNode.getLevel() + ".checked");

		if (checkedIcon != null && checkedIcon.length() != 0) {
			return new IconResult(resolv.resolve(checkedIcon, true), false);
		}

		// Finally, fall back to a default system-wide list icon
		checkedIcon = resolv.resolve("/images/boutons/list_flex_default_thumb.png", true);
		
		return new IconResult(checkedIcon, true);
	}

	public boolean isCurrentItem(Style itemStyle, ObjectList context) {
		// Selection needs both a "listClass" value in the HashMap found in the context and a
		// PoiController whose id equals the item's id. Otherwise the result is false.
		Map session = (Map) context.findInstance(HashMap.class);
		String itemClass = (session != null)? (String) session.get("listClass") : null;
		
		if (itemClass == null) {
			return false;
		}
		
		// Try to select item matching the one from the info service
		PoiController poi = context.findInstance(PoiController.class);
		
		if (poi != null) {
			String poiId = poi.getId();
			
			if (poiId != null && poiId.equals(itemStyle.getId())) {
				return true;
			}
		}

		return false;
	}

	public String getItemName(Style itemStyle, ObjectList context) {
		return itemStyle.getName();
	}

	public String buildInfoLink(Style itemStyle, String key, ObjectList context) {
		String keyQS = (key != null)? "&from=" + key : "";
		String infoLink = "javascript:jsGo.go('" + "getInfoFoi?" + "id=" + itemStyle.getId() + keyQS + "&vpos=' + currentScroll())";
	
		return infoLink;
	}

	public String getSlideshowThumb(Tree itemNode, int level, ObjectList context) {
		PortalContext pctx = context.findInstance(PortalContext.class);
		Settings2 settings = (Settings2) pctx.getAttribute(ContextKeys.SETTINGS);
		// PoiHelper.poiTypeCode maps the layout type code to the child node index that may hold
		// the slideshow file name.
		int code = PoiHelper.poiTypeCode(level);
		
		// Try to locate type-specific diaporama
		Attribute attrib = itemNode.getChildNode(code);
		String thumbUrl = null;
		
		if (attrib != null && attrib.getValue() != null && attrib.getValue().length() != 0) {
			// Only the value "diaporama.swf" is handled. Any other media name gives no thumbnail.
			if (attrib.getValue().equals("diaporama.swf")) {
				List<Slide> slides = null;
				
				SwfFile swf = settings.getMedia(attrib.getValue());
				boolean hasDirectory = swf.containsLabel(attrib.getName());
				
				// Needs the media file to contain a label named after the attribute and to yield
				// at least one slide. The first slide's image becomes the thumbnail.
				if (hasDirectory && (slides = buildSlides(swf)) != null && slides.size() >= 1) {
					Slide slide = slides.get(0);
					thumbUrl = slide.imagePath;
				}				
			}
		}
		
		if (thumbUrl == null) {
			return null;
		}
		
		ThumbCache cache = context.findInstance(ThumbCache.class);
		// Without a ThumbCache in the context the slideshow image is not used, and getIcon falls
		// back to the property icons.
		if (cache == null) return null;
		
		String thumbId = itemNode.getId();
		// The item id is passed as the cache identifier for this thumbnail.
		String finalUrl = cache.lookup(thumbUrl, filePrefix, thumbId);
		
		return finalUrl;
	}
	
	public float getSavedScrollPosition(String key, ObjectList context) {
		ScrollPositions posis = context.findInstance(ScrollPositions.class);
		// Returns -1 when no scroll positions are available. buildScrollScript treats -1 as
		// "nothing to scroll to".
		if (posis == null) return -1;
		
		return posis.positionOf(key);
	}
	
	public String buildScrollScript(float pos) {
		StringBuffer buf = new StringBuffer();

		// Example: 120.5 gives "var hasElementToScrollTo = true; var posToScrollTo = '120.5';",
		// while -1 gives false and '-1.0'.
		buf.append("var hasElementToScrollTo = " + ((pos != -1)? "true" : "false") + "; ");
		buf.append("var posToScrollTo = '" + pos + "';");

		return buf.toString();
	}	
	
	/**
	 * Fills idOrder, which callers pass empty, with a permutation of originalOrder. The
	 * permutation is read from the key's file when it still matches, otherwise it is freshly
	 * shuffled and saved, so repeated requests see the same order.
	 */
	public void loadOrCreateShuffledOrder(ArrayList<String> originalOrder, String key, ObjectList context, List<String> idOrder) {
		ThumbCache cache = context.findInstance(ThumbCache.class);
		String storeDir = cache.getThumbDir();
		// The key is concatenated as is, so a null key names the file "trinull.txt".
		String filePath = storeDir + "/tri" + key + ".txt";
		File storeFile = new File(filePath);
		
		if (storeFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(storeFile));
				String currentLine;
				
				while ((currentLine = reader.readLine()) != null) {
					idOrder.add(currentLine);
				}
				
				reader.close();
				
				// A stored order is reused only when it has the same count as the current ids and
				// every stored id is among them. For example, after an item is added the counts
				// differ and the list is reshuffled.
				if (idOrder.size() != originalOrder.size()) {
					idOrder.clear();
				}
				else {
					for (Iterator itr = idOrder.iterator(); itr.hasNext(); ) {
						String id = (String) itr.next();
						
						if (!originalOrder.contains(id)) {
							idOrder.clear();
							break;
						}
					}
				}
			} 
			catch (IOException e) {
				// Ignore
			}
		}
		
		// Also reached when originalOrder is empty. An empty file is then written, and the next
		// call reshuffles again.
		if (idOrder.size() == 0) {
			idOrder.addAll(originalOrder);
			Collections.shuffle(idOrder);
			
			try {
				// The file is overwritten. If it cannot be opened, the shuffled order is still
				// returned, just not saved.
				PrintWriter writer = new PrintWriter(storeFile);
				
				for (Iterator itr = idOrder.iterator(); itr.hasNext(); ) {
					String id = (String) itr.next();
					writer.write(id);
					writer.write("\n");
				}
				
				writer.close();
			} 
			catch(FileNotFoundException e) {
				//ignore
			}
		}
	}
	
	/**
	 * Rechecks location freshness itself. When fresh, items that the broker fails to fetch are
	 * dropped, so idOrder can be shorter than originalOrder. The rest are ordered by
	 * GkdServiceProvider.findNearest, which is asked for as many points as were fetched.
	 */
	public void sortByServerOrder(ArrayList<String> originalOrder, ArrayList<Float> distances, String key, ObjectList context, ArrayList<String> idOrder) {
		PortalContext pctx = context.findInstance(PortalContext.class);
		LocationSource locSource = (LocationSource) pctx.getRequestStore();
		boolean isFresh = (locSource == null) ? false : locSource.isFresh();
		
		if(isFresh) {
			LinkedNodeList order = new LinkedNodeList();
			
			for (Iterator itr = originalOrder.iterator(); itr.hasNext(); ) {
				String id = (String) itr.next();
				
				try {
					order.addNode(pctx.getSession().fetchItem(id));
				} 
				catch(BrokerException e) {
					// ignore this item
				}
			}
			
			GkdServiceProvider gkdProv = context.findInstance(GkdServiceProvider.class);
			PointCollection pcoll = gkdProv.findNearest(order, 2.1474836E09F, order.size(), true);
			
			for(int i=0; i<pcoll.size(); ++i) {
				idOrder.add(pcoll.getShape(i).getId());
			}
		}
		else {
			// Without a fresh location, the ids keep their original list order.
			idOrder.addAll(originalOrder);
		}
	}
	
	@Override
	public String getInfosMenuItemClass(ObjectList context) {
		Map session = context.findInstance(Map.class);
		String addl = "";
		
		if (session != null) {
			Object situation = session.get("infosActive");

			if (situation != null) {
				// Starts with a space so it can be appended directly to the class string from the
				// parent.
				addl = " main_menu_item_active"; 
			}
		}
		
		return super.getInfosMenuItemClass(context) + addl;
	}
}
