/*
 * Turns a list query of tree nodes into display entries for a point-of-interest page, and writes
 * JavaScript snippets that describe the audio and video players among those entries. buildEntries
 * walks the query and picks the entry kind from the first key of each node's parent layout in the
 * session registry: 600 gives audio, 700 gives video, any other key gives a POI entry. It fills
 * URLs, icons, list classes and visited flags from instances looked up in the ObjectList, then
 * sorts by distance or name depending on the mode. The script builders and the has-audio/has-video
 * checks then scan the entry lists by entry type. A value of -1 means "no distance" in
 * getDistance, formatDistance, the mode-2 comparator and the entry constructors, and "no score" in
 * the score methods.
 */
package app.page;

import app.broker.Broker;
import app.broker.BrokerApi;
import app.geometry.ShapeDistanceCalculator;
import app.keys.StringSet;
import app.layout.Layout;
import app.location2.LocationSource;
import app.media.DurationSource;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;
import app.thumbnail.ThumbCache;
import app.web.Localizer;
import com.briravio.portal.userlocator.IPosition;
import media.SwfFile;
import geo.GeoTransformerAdapter;
import app.scroll.ScrollPositions;
import location.Track;
import query.ListQuery;
import resource.PathResolver;
import tree.Attribute;
import tree.Element;
import tree.ElementLookup;
import tree.Node;
import tree.Style;
import tree.Tree;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class PoiListRenderer extends Slideshow {
	/**
	 * Emits "var audios = [...]" with one object per AudioEntry and skips other entry kinds. The
	 * first flag puts commas only between objects, so an empty or audio-free list yields "var
	 * audios = [];".
	 */
	public String buildAudioScript(List<Entry> searchList) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("var audios = [");
		boolean first = true;
		Iterator iterator = searchList.listIterator();
		while (iterator.hasNext()) {

			Entry entry = (Entry) iterator.next();
			if (!(entry instanceof AudioEntry))
				continue;
			AudioEntry audioEntry = (AudioEntry) entry;

			if (first) {
				first = false;
			} else {
				buffer.append(",");
			}
			buffer.append("{");
			// The player id is "audio_player_" plus the entry index, so index 2 gives
			// "audio_player_2". The index comes from the audio counter in buildEntries.
			buffer.append("\"audioPlayerId\" : \"audio_player_").append(audioEntry.index).append("\", ");
			buffer.append("\"audioUrl\" : \"").append(audioEntry.audioUrl).append("\", ");
			buffer.append("\"autoplayAudio\" : ").append(audioEntry.autoplay ? "true" : "false").append(", ");
			buffer.append("\"autoplayDelay\" : ").append(audioEntry.autoplayDelay);
			buffer.append("}");
		}
		buffer.append("];");
		return buffer.toString();
	}

	/**
	 * Gives the same output as buildAudioScript over list1 followed by list2. One shared first
	 * flag joins both runs into a single array.
	 */
	public String buildAudioScriptMerged(List<Entry> list1, List<Entry> list2) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("var audios = [");
		boolean first = true;
		Iterator iterator1 = list1.listIterator();
		while (iterator1.hasNext()) {
			Entry entry = (Entry) iterator1.next();
			if (!(entry instanceof AudioEntry))
				continue;
			AudioEntry audioEntry = (AudioEntry) entry;
			if (first) {
				first = false;
			} else {
				buffer.append(",");
			}
			buffer.append("{");
			buffer.append("\"audioPlayerId\" : \"audio_player_").append(audioEntry.index).append("\", ");
			buffer.append("\"audioUrl\" : \"").append(audioEntry.audioUrl).append("\", ");
			buffer.append("\"autoplayAudio\" : ").append(audioEntry.autoplay ? "true" : "false").append(", ");
			buffer.append("\"autoplayDelay\" : ").append(audioEntry.autoplayDelay);
			buffer.append("}");
		}
		Iterator iterator2 = list2.listIterator();
		while (iterator2.hasNext()) {
			Entry entry = (Entry) iterator2.next();
			if (!(entry instanceof AudioEntry))
				continue;

			AudioEntry audioEntry = (AudioEntry) entry;

			if (first) {
				first = false;
			} else {
				buffer.append(",");
			}

			buffer.append("{");
			buffer.append("\"audioPlayerId\" : \"audio_player_").append(audioEntry.index).append("\", ");
			buffer.append("\"audioUrl\" : \"").append(audioEntry.audioUrl).append("\", ");
			buffer.append("\"autoplayAudio\" : ").append(audioEntry.autoplay ? "true" : "false").append(", ");
			buffer.append("\"autoplayDelay\" : ").append(audioEntry.autoplayDelay);
			buffer.append("}");
		}
		buffer.append("];");
		return buffer.toString();
	}

	/**
	 * Reads the "list.class." setting keyed by the node id, its level and the first key of its
	 * parent layout in the session registry. An empty result becomes null, so callers see only
	 * null or a non-empty class.
	 */
	public String getListClass(Tree tree, ObjectList objectList) {
		PortalContext portalContext = objectList.findInstance(PortalContext.class);
		app.layout.Element registry = portalContext.getSession().getRegistry();
		int arrayOfKeys[] = registry.getParent(tree.getLevel()).getKeys();
		int infoTypeCode = arrayOfKeys[0];
		Settings2 settings2 = objectList.findInstance(Settings2.class);
		String arrayOfKeys1 = settings2.findProperty("list.class.", tree.getId(), tree.getLevel(), infoTypeCode);
		if (arrayOfKeys1 != null && arrayOfKeys1.length() != 0)
			return arrayOfKeys1;
		else
			return null;
	}

	/**
	 * buildEntries passes a null calculator outside mode 2 or when no fresh position exists, so
	 * those cases and invisible styles all give -1.
	 */
	public float getDistance(Tree tree, ShapeDistanceCalculator shapeDistanceCalculator, Broker broker) {
		Style style1 = tree.getStyle();
		if (shapeDistanceCalculator != null && style1.isVisible()) {
			return shapeDistanceCalculator.computeDistance(style1, broker);
		} else {
			return -1.0F;
		}
	}

	/**
	 * -1 maps to an empty string. Any other value gives the translated "A" label, a space and the
	 * formatted meters.
	 */
	public String formatDistance(float distanceMeters) {
		return distanceMeters == -1.0F ? "" : Localizer.translate("A") + " " + Slideshow.formatMeters(distanceMeters);
	}

	/**
	 * Looks for a picture in two child attributes of the node. Direct image names from the first
	 * are resolved and returned at once. Values from the second go through the ThumbCache.
	 */
	public String getImageUrl(Tree tree, int infoTypeCode, ObjectList objectList) {
		PortalContext portalContext = objectList.findInstance(PortalContext.class);
		Settings2 settings2 = (Settings2) portalContext.getAttribute(ContextKeys.SETTINGS);
		PathResolver pathResolver = objectList.findInstance(PathResolver.class);
		String file = null;
		Attribute node = tree.getChildNode(Slideshow.getLevelForCode(infoTypeCode));
		// The second attribute is tried only when the first is missing or empty. A non-empty first
		// value that is not an image ends the search with null further down.
		if (node == null || node.getValue() == null || node.getValue().length() == 0) {
			node = tree.getChildNode(Slideshow.classifyCode(infoTypeCode));
			if (node == null || node.getValue() == null || node.getValue().length() == 0) {
				file = null;
			} else if (node.getValue().equals("diaporama.swf")) {
				SwfFile swfFile = settings2.getMedia(node.getValue());
				List slides;
				if (!swfFile.hasCharacter(node.getName()) || (slides = Slideshow.buildSlides(
					swfFile)) == null || slides.size() < 1) {
					file = null;
				} else {
					file = ((Slideshow.Slide) slides.get(0)).imageUrl;
				}
			} else if (node.getValue().toLowerCase().endsWith(".jpg") || node.getValue().toLowerCase().endsWith(
				".jpeg") || node.getValue().toLowerCase().endsWith(".png")) {
				file = node.getValue();
			} else {
				file = null;
			}
		} else if (node.getValue().toLowerCase().endsWith(".jpg") || node.getValue().toLowerCase().endsWith(
			".jpeg") || node.getValue().toLowerCase().endsWith(".png")) {
			// Returns the resolved path without any thumbnail lookup.
			return pathResolver.resolve(node.getValue(), true);
		} else {
			file = null;
		}
		if (file == null)
			return null;
		ThumbCache thumbCache = objectList.findInstance(ThumbCache.class);
		if (thumbCache == null)
			return null;
		else
			return thumbCache.lookup(file, "file://", tree.getId());
	}

	/**
	 * Tries sources in order: the "list.priority.icon." setting, then the node's own image for
	 * main-menu or route-page codes, then the "list.icon." setting, and finally null. Setting
	 * values are resolved through the settings source cast to PathResolver. The layout code here
	 * comes from the Broker in the object list, not from the portal session.
	 */
	public String getIconUrl(Tree tree, ObjectList objectList) {
		Broker broker = objectList.findInstance(Broker.class);
		app.layout.Element registry = broker.getRegistry();
		int code = registry.getParent(tree.getLevel()).getKeys()[0];
		PortalContext portalContext = objectList.findInstance(PortalContext.class);
		Settings2 settings2 = (Settings2) portalContext.getAttribute(ContextKeys.SETTINGS);
		String priorityIcon = settings2.findProperty("list.priority.icon.", tree.getId(), tree.getLevel(), code);
		if (priorityIcon != null && priorityIcon.length() != 0) {
			PathResolver pathResolver = (PathResolver) settings2.getSource();
			return pathResolver.resolve(priorityIcon, true);
		} else {
			if (isMainMenuCode(code) || isRoutePageCode(code)) {
				String imageUrl = getImageUrl(tree, code, objectList);
				if (imageUrl != null)
					return imageUrl;
			}
			String icon = settings2.findProperty("list.icon.", tree.getId(), tree.getLevel(), code);
			if (icon != null && icon.length() != 0) {
				PathResolver pathResolver = (PathResolver) settings2.getSource();
				return pathResolver.resolve(icon, true);
			}
			return null;
		}
	}

	public String getShortDescription(Tree tree, ObjectList objectList) {
		Layout layout = objectList.findInstance(Layout.class);
		return ElementLookup.findElementKeyAt(tree, layout, 50, 2);
	}

	/**
	 * A null query gives an empty list rather than failing. Otherwise it uses mode 0, which keeps
	 * audio, video and POI entries and leaves them in query order.
	 */
	public List<Entry> getEntries(ListQuery searchList, ObjectList objectList) {
		return searchList == null ? new LinkedList<Entry>() : buildEntries(searchList, objectList, 0);
	}

	/**
	 * The mode decides content and order. Modes 1, 2 and 4 drop audio and video nodes. Mode 2
	 * gives POI entries with distances sorted nearest first. Mode 3 sorts by name. Modes 0 and 3
	 * keep every kind.
	 */
	public List<Entry> buildEntries(ListQuery searchList, ObjectList objectList, int mode) {
		PortalContext portalContext = objectList.findInstance(PortalContext.class);
		Broker broker = portalContext.getSession();
		PathResolver pathResolver = objectList.findInstance(PathResolver.class);
		StringSet visitedStrings = objectList.findInstance(StringSet.class);
		DurationSource durationSource = objectList.findInstance(DurationSource.class);
		ShapeDistanceCalculator shapeDistanceCalculator;
		// Distance is computed only in mode 2, and only when the request store holds fresh
		// location data with a non-empty track on channel 1. The circle is centred on the current
		// position with radius Float.MAX_VALUE.
		if (mode == 2) {
			LocationSource locationSource = (LocationSource) portalContext.getRequestStore();
			boolean locationAvailable = locationSource != null && locationSource.isFresh();
			Track track;
			if (locationAvailable && (track = locationSource.getChannel(1)).size() > 0) {
				IPosition currentPosition = track.getCurrentPosition();
				shapeDistanceCalculator = new ShapeDistanceCalculator(new GeoTransformerAdapter(portalContext.getGeoTransformer()));
				shapeDistanceCalculator.setCircle(currentPosition.getCenterX(), currentPosition.getCenterY(),
					Float.MAX_VALUE);
			} else {
				shapeDistanceCalculator = null;
			}
		} else {
			shapeDistanceCalculator = null;
		}
		List<Entry> entries = new LinkedList<Entry>();

		// Separate counters give audio and video entries their own 0-based indices in list order.
		int audioIndex = 0;
		int videoIndex = 0;

		for (int index = 0; index < searchList.size(); index++) {
			Tree tree = searchList.get(index);
			Layout layout = broker.getRegistry().getParent(tree.getLevel());
			Entry entry = null;
			boolean accepted;
			switch (layout.getKeys()[0]) {
				case 600:
					if (mode != 1 && mode != 4 && mode != 2) {
						String label;
						Element element1 = tree.getElement(1);
						if (element1 != null) {
							label = element1.getText();
						} else {
							label = Localizer.translate("poi.audio");
						}
						// An empty text falls back to the translated "poi.audio" label, just as a
						// missing element does.
						if (label.length() == 0) {
							label = Localizer.translate("poi.audio");
						}
						Slideshow.Picture picture = buildPicture(tree, 1, false);
						String picUrl;
						// A node without a picture or picture URL is dropped from the result.
						if (picture == null || (picUrl = picture.url) == null) {
							accepted = false;
							break;
						}
						String resolvedUrl = pathResolver.resolve(picUrl, true);

						boolean autoplay = picture.autoplay;
						int delay = picture.duration;
						// The visited flag comes from removing the resolved URL from the StringSet
						// instance. It is false when no StringSet is registered.
						boolean visited = visitedStrings != null ? visitedStrings.remove(resolvedUrl) : false;
						// The raw picture URL becomes audioUrl, which buildAudioScript writes out.
						// The resolved URL becomes url.
						entry = new AudioEntry(tree.getId(), audioIndex++, picture.url, resolvedUrl, autoplay, delay, label, visited);
						accepted = true;
					} else {
						accepted = false;
					}
					break;
				case 700:
					if (mode != 1 && mode != 4 && mode != 2) {
						String label;
						Element element2 = tree.getElement(1);
						if (element2 != null) {
							label = element2.getText();
						} else {
							label = Localizer.translate("poi.video");
						}

						if (label.length() == 0) {
							label = Localizer.translate("poi.video");
						}
						Media media = Slideshow.buildMediaInfo(tree, 1);
						String mediaUrl;
						if (media != null && (mediaUrl = media.url) != null) {

							String resolvedUrl = pathResolver.resolve(mediaUrl, true);

							// Autoplay takes its value from media.hasAudio.
							boolean autoplay = media.hasAudio;
							int delay = media.duration;
							// The local named playerId holds a formatted duration, or "?" when no
							// DurationSource exists. It lands in the playerName slot, while the
							// raw media URL fills the playerId field that the video scripts write.
							String playerId = durationSource != null ? formatTime(durationSource.lookupDuration(resolvedUrl)) : "?";
							boolean visited = visitedStrings != null ? visitedStrings.remove(resolvedUrl) : false;

							int width = media.width;
							int height = media.height;
							entry = new VideoEntry(tree.getId(), videoIndex++, media.url, resolvedUrl, playerId, autoplay, delay, label,
								visited, width, height);
							accepted = true;
						} else {
							accepted = false;
						}
					} else {
						accepted = false;
					}
					break;
				default:
					String navigationUrl = getInfoUrl(tree.getStyle(), searchList.getFrom(), objectList);
					// Unlike the media branches, visited here is a contains check on the node id,
					// and nothing is removed from the set.
					boolean visited = visitedStrings.contains(tree.getId());
					String iconUrl = getIconUrl(tree, objectList);
					String listClass = getListClass(tree, objectList);
					String name = tree.getName();
					// Mode 2 uses the distance constructor, whose thumbnail becomes the formatted
					// distance. Modes 0 and 3 pass a null thumbnail. In both cases listClass goes
					// into the description slot.
					switch (mode) {
						case 2:
							float distance = getDistance(tree, shapeDistanceCalculator, broker);
							entry = new PoiEntry(tree.getId(), navigationUrl, iconUrl, name, visited, distance, listClass);
							accepted = true;
							break;
						case 3:
						case 0:
							entry = new PoiEntry(tree.getId(), navigationUrl, iconUrl, name, null, visited, listClass);
							accepted = true;
							break;
						default:
							accepted = true;
							break;
					}
					break;
			}

			if (accepted) {
				entries.add(entry);
			}
		}

		Comparator<Entry> comparator;
		switch (mode) {
			case 2:
				// Equal distances tie, and -1 sorts after any real distance; otherwise the order
				// is ascending. Distances 120, -1 and 40 end up as 40, 120, -1. Collections.sort
				// is stable, so ties keep their query order.
				comparator = new Comparator<Entry>() {
					public int compare(Entry e1, Entry e2) {
						if (e1.distance == e2.distance)
							return 0;
						if (e1.distance == -1.0F)
							return 1;
						if (e2.distance == -1.0F)
							return -1;
						return e1.distance < e2.distance ? -1 : 1;
					}
				};
				break;
			case 1:
			case 4:
				comparator = null;
				break;
			case 3:
				// Compares names with String.compareTo, so the order is case-sensitive.
				comparator = new Comparator<Entry>() {
					public int compare(Entry e1, Entry e2) {
						return e1.name.compareTo(e2.name);
					}
				};
				break;
			default:
				comparator = null;

		}
		if (comparator != null) {
			Collections.sort(entries, comparator);
		}
		return entries;
	}

	/**
	 * Makes a PoiEntry for every node whatever its layout code. The text looked up for parent key
	 * 80 or 30 goes into the thumbnail slot, and the list class goes into the description slot.
	 */
	public List<PoiEntry> buildSimpleEntries(ListQuery searchList, ObjectList objectList) {
		PortalContext portalContext = objectList.findInstance(PortalContext.class);
		BrokerApi brokerApi = portalContext.getSession();
		StringSet visitedStrings = objectList.findInstance(StringSet.class);
		List<PoiEntry> entries = new LinkedList<PoiEntry>();
		for (int index = 0; index < searchList.size(); index++) {
			Tree tree = searchList.get(index);
			String navigationUrl = getInfoUrl(tree.getStyle(), searchList.getFrom(), objectList);
			boolean visited = visitedStrings.contains(tree.getId());
			String iconUrl = getIconUrl(tree, objectList);
			String name = tree.getName();
			String description = null;
			Layout layout = brokerApi.getRegistry().getParent(tree.getLevel());
			if (layout.getKeys()[0] == 80) {
				description = ElementLookup.findElementKeyAt(tree, layout, 80, 5);
			} else if (layout.getKeys()[0] == 30) {
				description = ElementLookup.findElementKeyAt(tree, layout, 30, 6);
			}
			String listClass = getListClass(tree, objectList);
			PoiEntry entry = new PoiEntry(tree.getId(), navigationUrl, iconUrl, name, description, visited, listClass);
			// Only the first entry gets a linked URL, taken from getNavigationUrl.
			if (index == 0) {
				entry.setLinkedUrl(getNavigationUrl(tree, objectList));
			}

			entries.add(entry);
		}

		return entries;
	}

	/**
	 * Returns the ScrollPositions position for the id, or -1 when no ScrollPositions instance is
	 * registered.
	 */
	public float getScore(String id, List<? extends Entry> list, ObjectList objectList) {
		ScrollPositions scoreProvider = objectList.findInstance(ScrollPositions.class);
		if (scoreProvider == null) {

			return -1.0F;
		}
		float score = scoreProvider.positionOf(id);

		return score;
	}

	/**
	 * The second lookup runs only when the first returns -1.
	 */
	public float getScoreOrDefault(String id, List<? extends Entry> list1, List<? extends Entry> list2, ObjectList objectList) {
		float score = getScore(id, list1, objectList);
		if (score == -1.0F) {
			score = getScore(id, list2, objectList);
		}
		return score;
	}

	/**
	 * A score of 120.0 gives "var hasElementToScrollTo = true; var posToScrollTo = '120.0';",
	 * while -1 gives false and '-1.0'.
	 */
	public String getScrollScript(float score) {
		return "var hasElementToScrollTo = " + (score == -1.0F ? "false" : "true") + "; var posToScrollTo = '" + score + "';";
	}

	/**
	 * With id 7 and filter "x", the result is "javascript:jsGo.go('getInfoFoi?id=7&from=x&vpos=' +
	 * currentScroll())". The page's scroll position is thus added when the link runs.
	 */
	public String getInfoUrl(Style style, String filter, ObjectList objectList) {
		return "javascript:jsGo.go('getInfoFoi?id=" + style.getId() + (filter == null ? "" : "&from=" + filter + "&vpos=' + currentScroll())");
	}

	/**
	 * Emits "var videosToPlay = [...]" with the player id, width and height of each VideoEntry,
	 * using the same comma handling as the audio script.
	 */
	public String buildVideoScript(List<Entry> searchList) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("var videosToPlay = [");
		boolean first = true;
		Iterator i = searchList.listIterator();
		while (i.hasNext()) {
			Entry entry = (Entry) i.next();
			if (!(entry instanceof VideoEntry)) {
				continue;
			}

			VideoEntry videoEntry = (VideoEntry) entry;
			if (first) {
				first = false;
			} else {
				buffer.append(",");
			}
			buffer.append("{");
			String playerId = videoEntry.playerId;
			buffer.append("\"videoPlayerId\" : \"").append(playerId).append("\", ");
			buffer.append("\"videoPlayerWidth\" : ").append(videoEntry.width).append(", ");
			buffer.append("\"videoPlayerHeight\" : ").append(videoEntry.height);
			buffer.append("}");
		}
		buffer.append("];");
		return buffer.toString();
	}

	public String buildVideoScripts(List<Entry> list1, List<Entry> list2) {
		return buildVideoScriptMerged(null, list1, list2);

	}

	/**
	 * An optional leading entry is written first. Setting first to false after it makes the list
	 * items that follow start with a comma. The output is compact, without the spaces used by
	 * buildVideoScript.
	 */
	public String buildVideoScriptMerged(VideoEntry videoEntry, List<Entry> list1, List<Entry> list2) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("var videosToPlay=[");
		boolean first = true;
		if (videoEntry != null) {

			buffer.append("{");
			String playerId = videoEntry.playerId;
			buffer.append("\"videoPlayerId\":\"").append(playerId).append("\",");
			buffer.append("\"videoPlayerWidth\":").append(videoEntry.width).append(",");
			buffer.append("\"videoPlayerHeight\":").append(videoEntry.height);
			buffer.append("}");
			first = false;
		}
		Iterator i2 = list1.listIterator();
		while (i2.hasNext()) {

			Entry entry = (Entry) i2.next();
			if (!(entry instanceof VideoEntry))
				continue;
			VideoEntry vidEntry = (VideoEntry) entry;

			if (first) {
				first = false;
			} else {
				buffer.append(",");
			}
			buffer.append("{");
			String playerId = vidEntry.playerId;
			buffer.append("\"videoPlayerId\":\"").append(playerId).append("\",");
			buffer.append("\"videoPlayerWidth\":").append(vidEntry.width).append(",");
			buffer.append("\"videoPlayerHeight\":").append(vidEntry.height);
			buffer.append("}");

		}

		Iterator i3 = list2.listIterator();
		while (i3.hasNext()) {
			Entry entry = (Entry) i3.next();
			if (!(entry instanceof VideoEntry))
				continue;
			VideoEntry vidEntry = (VideoEntry) entry;

			if (first) {
				first = false;
			} else {
				buffer.append(",");
			}
			buffer.append("{");
			String playerId = vidEntry.playerId;
			buffer.append("\"videoPlayerId\":\"").append(playerId).append("\",");
			buffer.append("\"videoPlayerWidth\":").append(vidEntry.width).append(",");
			buffer.append("\"videoPlayerHeight\":").append(vidEntry.height);

			buffer.append("}");
		}
		buffer.append("];");
		return buffer.toString();
	}

	public boolean hasAudio(List<Entry> list) {
		Iterator i1 = list.listIterator();
		while (i1.hasNext()) {
			Entry entry = (Entry) i1.next();
			if (entry instanceof AudioEntry) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as either list holds an AudioEntry.
	 */
	public boolean hasAudioInAny(List<Entry> searchList1, List<Entry> searchList2) {
		if (hasAudio(searchList1)) {
			return true;
		}
		if (hasAudio(searchList2)) {
			return true;
		}
		return false;
	}

	public boolean hasVideo(List<Entry> list) {
		Iterator i = list.listIterator();
		while (i.hasNext()) {
			Entry entry = (Entry) i.next();
			if (entry instanceof VideoEntry)
				return true;
		}
		return false;
	}

	public boolean hasVideoInAny(List<Entry> list1, List<Entry> list2) {
		VideoEntry VideoEntry = null;
		return hasVideoOrAny(VideoEntry, list1, list2);
	}

	/**
	 * A non-null leading entry counts as video without scanning the lists, which matches
	 * buildVideoScriptMerged always writing it.
	 */
	public boolean hasVideoOrAny(VideoEntry videoEntry, List<Entry> list1, List<Entry> list2) {
		if (videoEntry != null) {
			return true;
		}

		if (hasVideo(list1)) {
			return true;
		}

		if (hasVideo(list2)) {
			return true;
		}

		return false;
	}


	/**
	 * Base of the list rows. A distance of -1 means none. The description starts empty, and
	 * constructors append " already_visited" for visited rows.
	 */
	public abstract class Entry {
		public String id;
		public String url;
		public String name;
		public boolean visited;
		public float distance;
		public boolean selected;
		public String description = "";
	}

	public class AudioEntry extends Entry {
		public int index;
		public String audioUrl;
		public boolean autoplay;
		public int autoplayDelay;

		/**
		 * audioUrl holds the unresolved source and url the resolved one. The distance is fixed at
		 * -1.
		 */
		public AudioEntry(String id, int index, String audioUrl, String url, boolean autoplay, int delay, String name, boolean visited) {
			this.id = id;
			this.index = index;
			this.audioUrl = audioUrl;
			this.url = url;
			this.autoplay = autoplay;
			autoplayDelay = delay;
			this.name = name;
			this.visited = visited;
			distance = -1.0F;
			if (visited) {
				description += " already_visited";
			}
		}
	}

	public class VideoEntry extends Entry {
		public int index;
		public String playerId;
		public String playerName;
		public boolean autoplay;
		public int delay;
		public int width;
		public int height;
		public String extraInfo;

		/**
		 * Delegates with a null extraInfo.
		 */
		public VideoEntry(String id, int index, String playerId, String url, String playerName, boolean autoplay, int delay, String name, boolean visited, int width, int height) {
			this(id, index, playerId, url, playerName, autoplay, delay, name, visited, width, height, null);
		}

		public VideoEntry(String id, int index, String playerId, String url, String playerName, boolean autoplay, int delay, String name, boolean visited, int width, int height, String extraInfo) {
			this.id = id;
			this.index = index;
			this.playerId = playerId;
			this.url = url;
			this.playerName = playerName;
			this.autoplay = autoplay;
			this.delay = delay;
			this.name = name;
			this.visited = visited;
			this.width = width;
			this.height = height;
			distance = -1.0F;
			this.extraInfo = extraInfo;
			if (visited) {
				description += " already_visited";
			}
		}
	}

	public class PoiEntry extends Entry {
		public String icon;
		public String thumbnail;
		public String linkedUrl;

		/**
		 * An empty thumbnail is stored as null, and a null description as "", so the visited
		 * suffix always appends to a string.
		 */
		public PoiEntry(String id, String url, String icon, String name, String thumbnail, boolean visited, String description) {
			this.id = id;
			this.url = url;
			this.icon = icon;
			this.name = name;
			this.thumbnail = thumbnail == null || thumbnail.length() == 0 ? null : thumbnail;
			this.visited = visited;
			distance = -1.0F;
			linkedUrl = null;
			selected = false;
			this.description = description == null ? "" : description;
			if (visited) {
				this.description += " already_visited";
			}
		}

		/**
		 * The thumbnail holds the formatted distance text, which is empty for -1.
		 */
		public PoiEntry(String id, String url, String icon, String name, boolean visited, float distance, String description) {
			this.id = id;
			this.url = url;
			this.icon = icon;
			this.name = name;
			thumbnail = formatDistance(distance);
			this.visited = visited;
			this.distance = distance;
			linkedUrl = null;
			selected = false;
			this.description = description == null ? "" : description;
			if (visited) {
				this.description += " already_visited";
			}
		}

		public void setLinkedUrl(String url) {
			linkedUrl = url;
		}
	}
}
