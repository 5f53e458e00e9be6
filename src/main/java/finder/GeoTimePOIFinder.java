/*
 * Handles raised push triggers for points of interest near the tracked position. When a push
 * trigger's id is not among the recent ones, it notifies the layer-name listeners and sends a URL
 * to the message handler. It then discards the trigger from the tracker's registry, evicts its
 * context, adds it to the layer keys and records the id. The URL is the template with every "#ID"
 * replaced by the id, plus pushed and timestamp parameters. A nested factory hands out one shared
 * finder, built on the first create and reinitialized on each later one.
 */
package finder;

import java.util.Map;

import app.layout.Element;
import app.portal.ApplicationPaths;
import app.portal.PortalContext.ListenerTask;
import app.portal2.MessageHandler;
import app.push.trigger.DisplayType;
import app.push.trigger.PushTrigger;
import app.push.trigger.PushTriggerImpl;
import app.push.trigger.Trigger;
import app.schedule.EntryInfo;
import app.push2.LayerManagerFactory;
import app.push2.PushLayerManager;
import app.push2.PushLayerSource;
import app.push2.PushLayerSource.LayerNameListener;
import app.push2.PushLayerSource.QueryFactory;
import location.PositionTracker;
import logging.Logger;

public class GeoTimePOIFinder extends PushLayerManager implements ListenerTask {

	/**
	 * Equals 3, the number of characters each placeholder replacement removes.
	 */
	public static final int PLACEHOLDER_LENGTH = "#ID".length();
	
	public String url;
	public MessageHandler listener;


	@Override
	public Trigger createLayer(EntryInfo event) {
		
		return new PushTriggerImpl(getTracker(), event, getTimer());
	}
	
	public GeoTimePOIFinder(ApplicationPaths paths, Element root, QueryFactory builder,
			int factor, PositionTracker tracker, float radius, String url, Map cache, int historic, MessageHandler handler) {
		
		super(paths, root, builder, factor, tracker, radius, cache, historic);
		this.url = url;
		listener = handler;
	}

	@Override
	public void onLowered(Trigger trigger) {
		
		if(Logger.getInstance().isEnabled())
			Logger.getInstance().log("POIFinderWithGeoTime > PropertyChangeEvent raised == false !", 1);
	}

	@Override
	public void onSkipped(Trigger trigger) {
		
		if(Logger.getInstance().isEnabled())
			Logger.getInstance().log("POIFinderWithGeoTime > PropertyChangeEvent not pushable", 1);
	}

	@Override
	public void onRaised(Trigger trigger) {
		
		if(Logger.getInstance().isEnabled())
			Logger.getInstance().log("POIFinderWithGeoTime > PropertyChangeEvent raised == true", 1);
		
		// Only push triggers carry an id, so other triggers are logged and otherwise ignored.
		if(!(trigger instanceof PushTrigger))
			return;
		
		String poiId = ((PushTrigger)trigger).getId();

		// A null id, or one still in recent history, is skipped, so the same point does not fire
		// twice in a row.
		if(poiId != null && ! isInHistory(poiId)) {

			notifyListeners(poiId);
			
			DisplayType type = trigger.getDisplayType();
			// A trigger without a display type is shown as a page.
			type = (type != null) ? type : DisplayType.DISPLAY_POI_PAGE;
			
			switch(type) {
				
			case DISPLAY_POI_NOTIFICATION:
				// displayNotification forwards to displayPage, so both display types send the same
				// URL.
				displayNotification(poiId, trigger);
				break;
				
			case DISPLAY_POI_PAGE:
			default:
				displayPage(poiId, trigger);
				break;
			}
			
			// discard current trigger
			getTracker().getTriggerRegistry().discard(poiId);
			
			((PushTrigger)trigger).getContext().evict();
			
			getLayerKeys().add(trigger);

			// save last triggers
			history.add(poiId);
			// History keeps only the two latest ids: after A, B and C it holds B and C, so A can
			// fire again.
			if(history.size() > 2)
				history.removeFirst();
		}
	}
	
	public void displayNotification(String poiId, Trigger trigger) {

		displayPage(poiId, trigger);
	}

	public String buildUrl(String poiId) {
		
		StringBuffer localUrl = new StringBuffer();
		localUrl.append(url);
		
		// Each search resumes after the inserted id, so an id that itself contains the placeholder
		// is not expanded again. The template "p?id=#ID&x=#ID" with id 42 yields "p?id=42&x=42"
		// before the suffixes are added.
		int placeholderPos = localUrl.indexOf("#ID");
		while(placeholderPos != -1) {
			
			localUrl.replace(placeholderPos, placeholderPos + PLACEHOLDER_LENGTH, poiId);
			placeholderPos = localUrl.indexOf("#ID", placeholderPos + poiId.length());
		}
		
		localUrl.append("&pushed=true");
		// The current time in milliseconds makes every built URL distinct.
		localUrl.append("&TS=").append(System.currentTimeMillis());
		return localUrl.toString();
	}
	
	public void reinitialize(ApplicationPaths paths, Element root, QueryFactory factory,
			int updateInterval, PositionTracker lastTracker, float radius, String url,
			Map historic, int minDistanceToRecall, MessageHandler urlListener) {
		
		super.init(paths, root, factory, updateInterval, lastTracker, radius, historic, minDistanceToRecall);
		this.url = url;
		this.listener = urlListener;
	}

	public void displayPage(String poiId, Trigger trigger) {
		
		listener.handleMessage(buildUrl(poiId));
	}
	
	public final void notifyListeners(String firedId) {
		
		// Each entry of the inherited list must be a LayerNameListener; a null list means nobody
		// is told.
		if(cachedIds != null) {
			
			for(int i = 0; i < cachedIds.size(); i++)
				((LayerNameListener)cachedIds.get(i)).onLayerName(firedId);
		}
	}
	
	
	public static class GeoTimePOIFinderFactory implements LayerManagerFactory {
		
		/**
		 * Returns the shared factory, creating it on first use.
		 * 
		 * @return the shared factory instance
		 */
		public static final synchronized LayerManagerFactory getInstance() {
			
			if(sharedFactory == null)
				sharedFactory = new GeoTimePOIFinderFactory();
			
			return sharedFactory;
		}
		
		
		@Override
		public synchronized PushLayerSource create(ApplicationPaths paths, Element root, QueryFactory builder,
				int factor, PositionTracker tracker, float radius, String url, Map cache, int historic, MessageHandler listener) {
			
			if(Logger.getInstance().isEnabled())
				Logger.getInstance().log("Creating POIFinderWithGeoTime ...", 1);

			// The first call builds the shared finder, and later calls reconfigure the same
			// object, so every earlier holder sees the new settings.
			if(sharedFinder == null)
				sharedFinder = new GeoTimePOIFinder(paths, root, builder, factor, tracker, radius, url, cache, historic, listener);
			else
				sharedFinder.reinitialize(paths, root, builder, factor, tracker, radius, url, cache, historic, listener);
			
			return sharedFinder;
		}
		
		// members
		public static GeoTimePOIFinder sharedFinder;
		public static LayerManagerFactory sharedFactory;
	}
}
