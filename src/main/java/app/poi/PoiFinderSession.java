package app.poi;

import tree.Node;
import tree.NodeIterator;
import tree.Tree;

import app.broker.Broker;
import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.broker.CompositeBroker;
import app.broker.StringKey;

import app.container.AppContext;

import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;

import app.portal2.MessageHandler;

import app.push2.LayerManagerFactory;
import app.push2.PushConstants;
import app.push2.PushLayerSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the selected item, its filtered broker and the shared POI finder. The selection is
 * mirrored into the portal context under PoiKeys.
 */
public class PoiFinderSession
implements PoiController {

	/**
	 * The current item.
	 */
	public Tree currentRoute = null;

	/**
	 * The filtered object provider for the current item.
	 */
	public Broker session = null;

	/**
	 * The filtered features provider.
	 */
	public PushLayerSource poiFinder = null;

	/**
	 * The portal context given at creation.
	 */
	public PortalContext extras = null;

	public Broker dataSource;

	public Locale locale;

	public PoiFinderSession (PortalContext session, AppContext context,
			ApplicationPaths page, Broker bounds, Locale locale, Map locationSnapParameters) {
		this.locale = locale;
		this.dataSource = bounds;
		// The finder is null when no factory is stored under GAMMA. Every later use checks for
		// that.
		this.poiFinder = PoiFinderSession.createFinder(session, page, locale,
				locationSnapParameters);
		this.extras = session;
	}

	public static PushLayerSource createFinder (PortalContext session,
			ApplicationPaths page, Locale locale, Map locationSnapParameters) {
		LayerManagerFactory f = (LayerManagerFactory) session.getAttribute(PushConstants.GAMMA);
		if (f == null) {
			return null;
		} else {
			// A missing or non-numeric interval property throws NumberFormatException.
			int sleep = Integer.valueOf(session.getProperty("searchIntervalForPushInMs")).intValue();
			String messageProperty = session.getProperty("URLToShowIFoi");
			String	proMaxDistVal = session.getProperty("maxDistanceToSnap");
			// Without maxDistanceToSnap there is no snap distance limit.
			float proMaxDistance = Float.MAX_VALUE;
			if (proMaxDistVal != null && proMaxDistVal.length() > 0)
				proMaxDistance = Float.valueOf(proMaxDistVal).floatValue();
			MessageHandler messageHandler = (MessageHandler) session.getAttribute(ContextKeys.MESSAGE_HANDLER);
			PushLayerSource finder = f.create(page, null,
					(PushLayerSource.QueryFactory) session.getAttribute(PushConstants.DELTA),
					sleep, session.getRequestStore(), proMaxDistance, messageProperty,
					locationSnapParameters, 4000, messageHandler);
			// The thread is registered and stored under BETA but not started here. selectItem
			// starts it.
			PortalContext.ContextThread	provider = new PortalContext.ContextThread
				(finder, "POIFinder");
			session.addListener2(provider);
			session.setAttribute(PushConstants.BETA, provider);
			session.setAttribute(PushConstants.ALPHA, finder);
			return finder;
		}
	}

	/*-*************************************
	 * Application dependent methods.
	 **************************************/

	@Override
	public String getId () {
		return currentRoute != null ? currentRoute.getId() : null;
	}

	@Override
	public void reset () {
		// Reset the current item identifier
		this.currentRoute = null;
		this.session = null;
		// The context entries are cleared too. The finder is suspended, not stopped. extras must
		// not be null.
		extras.setAttribute(PoiKeys.sourceKey, null);
		extras.setAttribute(PoiKeys.itemsKey, null);
		if (this.poiFinder != null) this.poiFinder.suspend();
	}

	@Override
	public Broker getDataSource () {
		// Returns the filtered broker, not dataSource. It is null until an item is found.
		return this.session;
	}

	/**
	 * A new detailed item is loaded. If the provider is not on the same object,
	 * reset it.
	 * @param session
	 * @param id
	 */
	@Override
	public void selectItem (PortalContext session, String id) {
		// Reselecting the current id keeps the existing broker; only the thread check below runs.
		if (this.currentRoute == null
				|| (this.currentRoute != null && !this.currentRoute.getId().equals(id))) {
			// Reset the filtered objects provider
			this.currentRoute = null;
			this.session = null;
			// Look up the new item
			try {
				this.currentRoute = this.dataSource.findTree(id);
				if (this.currentRoute != null) {
					// Create the filtered objects provider for this new item
					this.session = new CompositeBroker(
							this.createDataSource(session), null, new StringKey(this.locale.getLanguage().toUpperCase(Locale.US)));
					// Reset the poi finder for this new item
					if (this.poiFinder != null) {
						// The finder is suspended while its POI ids change, then resumed.
						this.poiFinder.suspend();
						this.poiFinder.refresh(this.getPoiIds());
						this.poiFinder.resume();
					}
					// Attach the new provider to the user session
					session.setAttribute(PoiKeys.sourceKey, this.currentRoute.getId());
					session.setAttribute(PoiKeys.itemsKey, this.session);
				}
			} catch (BrokerException e) {
				e.printStackTrace();
			}
		}
		// Ensure the provider thread is running.
		PortalContext.ContextThread provider =
			(PortalContext.ContextThread) session.getAttribute(PushConstants.BETA);
		// Starts the thread on the first selection and never restarts a running one.
		if (provider != null && !provider.isAlive()) {
			provider.start();
		}
	}

	public BrokerApi createDataSource (PortalContext session) {
		return new PoiFilterProvider(this.currentRoute, session.getSession());
	}

	public List getPoiIds () {
		// Empty when the first attribute list is absent or has no children. Otherwise the item's
		// own id comes first, followed by each child.
		List	ids = new ArrayList();
		// Append the identifier of this item to propagate its tags
		Node bounds = this.getPoiList();
		if (bounds != null && bounds.getChildCount() != 0) {
			ids.add(this.currentRoute.getId());
			NodeIterator i = bounds.iterator();
			while (i.hasNext()) {
				ids.add(i.next());
			}
		}
		return ids;
	}

	/**
	 * @return The first attribute list of the current item.
	 */
	public Node getPoiList () {
		// Requires a current item; with none it throws NullPointerException.
		return this.currentRoute.getAttributes(0);
	}

}
