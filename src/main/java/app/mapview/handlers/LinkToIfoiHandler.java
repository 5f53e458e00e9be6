/*
 * Builds the link response for one ifoi. process reads the id, taken from the parameter or else
 * the request attribute, and an optional numeric category. createLink finds the ifoi through the
 * broker and, when no category was given, takes it from the ifoi or the broker. It checks the
 * requested layer against the portal's CategoryFilter, then resolves a link with the first
 * resolver configured for that category. A null link yields empty HTML and any exception a
 * translated error message. The steps are public non-final methods, so a subclass can replace any
 * one of them.
 */
package app.mapview.handlers;

import app.broker.Broker;
import app.broker.BrokerException;
import app.container.AppContext;
import app.error.ServiceException;
import app.history.HistoryUrls;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.layout.Element;
import app.layout.Layout;
import app.portal.CategoryFilter;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.slideshow.model.SizedItem;
import app.slideshow.model.ValueList;
import app.web.Localizer;
import layer.Layer;
import resource.PathResolver;
import tree.Tree;

import java.util.Locale;
import java.util.Map;

/**
 *  Writes the link to an ifoi given by its id.
 */
public class LinkToIfoiHandler extends AbstractHandler {

	@Override
	public void process(HttpRequest request, HttpResponse response) {
		
		AppContext context = getContext();
		ResponseWriter writer = (ResponseWriter)context.getAttribute( ContextKeys.KEY_LABEL );
		TaskSequencer taskSequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
		Broker broker = (Broker)context.getAttribute(ContextKeys.KEY_COLOR);
		
      PortalContext localPortal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
      
      try {
		// Unlike the zoom handlers, this path takes no lock and records no query time.
		taskSequencer.suspend();

      String ifoiId = request.getParameter("id");

      // fall back to the request attribute
      ifoiId = (ifoiId == null) ? (String)request.getAttribute("id") : ifoiId;

      String category = request.getParameter("category");
      // -1 means no category. A non-numeric value also keeps -1 instead of failing, so createLink
      // then derives the category.
      int targetCategory = -1;
      if (category != null) {
          try {
            targetCategory = Integer.valueOf(category).intValue();
          } catch (NumberFormatException nfe) {
            
          }
      }
      
      Map params = getRequestParams(request);
      NamedItem link = null;
      try {
          link = (NamedItem)createLink(context, localPortal,
                  ifoiId, broker, targetCategory, params);
          if (link != null) {
            writer.writeResult( response, link );
          } else {
            writer.writeHtml(response, "");
          }
          // The return still passes through finally, which resumes the sequencer.
          return;
      } catch (Exception e) {
          e.printStackTrace();
          writer.writeError( response, Localizer.translate("error.link.to.ifoi.not.available") );
      }

      }
      finally {
        taskSequencer.resume();
      }
  }

	/**
	 * The ifoi can be null here, because findIfoi returns null when the lookup fails.
	 */
	public Response resolveLink( Tree ifoi, Resolver resolver, ObjectList supplement, AppContext context )
	throws ConfigException {
			return resolver.resolve(ifoi, supplement);
	}
	
	public int resolveCategory( AppContext context, String ifoiId, Broker broker, Tree ifoi)
	throws ServiceException {
		// The level of the already-loaded ifoi is preferred. Only when it is null is the broker
		// asked again by id, and a BrokerException then becomes ServiceException code 2.
		if (ifoi != null)
			return ifoi.getLevel();
        try {
            return broker.findById( ifoiId ).getLevel();
        } catch (BrokerException e) {
        	throw new ServiceException(2, e);
        }
	}
	
	public ObjectList buildLinkParams( Settings2 settings, Layout layout,
            PathResolver pathResolver, Broker broker, Element element, PortalContext localPortal, Map params, AppContext context ) { 

		// Values in order: settings, layout, path resolver, broker, root element, portal, request
		// params.
		return new ValueList( new Object[] { 
				settings, layout, pathResolver, broker, element, localPortal, params
			} );
	}
	
	
	public SizedItem createLink( AppContext context, PortalContext localPortal,
            String ifoiId, Broker broker, int targetCategory, Map params )
	throws ServiceException           
	{
		Tree ifoi = findIfoi(context, ifoiId, broker);
			
		// The -1 sentinel from process triggers category derivation.
		if (targetCategory == -1)
			targetCategory = resolveCategory( context, ifoiId, broker, ifoi );
		
	    
	    
	    String localOverride = (String)params.get( Layer.OPTIONS_KEY );
	    // A non-empty Layer.OPTIONS_KEY value is checked by isLayerVisible. When the category is
	    // not visible, one history entry is removed at the last URL and null is returned, which
	    // process answers with empty HTML.
	    if (localOverride != null && localOverride.length() != 0 && !isLayerVisible(localOverride, ifoi, targetCategory, localPortal, context)) {
	    	
	    	HistoryUrls.getHistory(context).removeEntries(HistoryUrls.getLastUrl(context), 1);
	    	return null;
	    	
	    }

        return (SizedItem)doCreateLink(context, localPortal, broker, targetCategory, params, ifoi);
	}

    public Resolver pickFirstLink( Settings2 settings, int[] linkIds, ObjectList sharedParams ) {
        // Only the first id is used; doCreateLink has already rejected null or empty arrays.
        return settings.getResolver( linkIds[0] );
    }
    

    public Response doCreateLink( AppContext context, PortalContext localPortal, Broker broker,
    		int targetCategory, Map params, Tree ifoi )
    throws ServiceException {
        // The layout returned for the category supplies the resolver ids. A null or empty key
        // array gives ServiceException code 5.
        Layout list = broker.getRootElement().getParent( targetCategory );
        int[] linkIds = list.getKeys();
        if (linkIds == null || linkIds.length < 1) {
            throw new ServiceException( 5 );
        }

        try {
            Settings2 settings = (Settings2)localPortal.getAttribute(ContextKeys.SETTINGS_KEY);
            // add lang parameter
            if (params.get("lang") == null)
            	params.put("lang", Localizer.getLocale().getLanguage().toUpperCase(Locale.US));
            ObjectList sharedParams =
                buildLinkParams( settings, list, (PathResolver)localPortal.getAttribute( ContextKeys.PATH_RESOLVER_KEY ),
                        broker, broker.getRootElement(), localPortal, params, context );

            Resolver resolver = pickFirstLink(settings, linkIds, sharedParams);
            return resolveLink( ifoi, resolver, sharedParams, context );

        } catch ( ConfigException e ) {
            throw new ServiceException( 10, e );
        }
	}

	/**
	 * Checks whether the target category is allowed for the requested layer.
	 * Override this method to check a special case.
	 * @param localOverride
	 * @param ifoi
	 * @param targetCategory
	 * @param localPortal
	 * @param context
	 * @return true, if layer is visible
	 */
    public boolean isLayerVisible(String localOverride, Tree ifoi, int targetCategory, PortalContext localPortal, AppContext context) {
        // With no filter, or with an override other than Layer.DEFAULT_KEY or Layer.ID_KEY, the
        // layer counts as visible.
        CategoryFilter filter = (CategoryFilter)localPortal.getAttribute(ContextKeys.CATEGORY_FILTER_KEY);
	    if (filter != null) {
		        // verifies if the target category is allowed, not the ifoi itself
		        if (Layer.DEFAULT_KEY.equals(localOverride))
		        	return filter.isClickOnMapAllowed(targetCategory);
		        	
		        if (Layer.ID_KEY.equals(localOverride))
		        	return filter.isClickOnARAllowed(targetCategory);
				
		}
	    return true;
	}
	

	
    public Tree findIfoi( AppContext context, String ifoiId, Broker broker ) {
        Tree ifoi = null;
        try {
            // A null or empty id skips the broker, and a failed lookup also leaves null, so
            // callers must handle a null ifoi.
            if (ifoiId != null && ifoiId.length() > 0) {
                ifoi = broker.lookup(ifoiId);
            }
        } catch (BrokerException e) {
            // the ifoi stays null when it can not be found
        }
        return ifoi;
	}
}
