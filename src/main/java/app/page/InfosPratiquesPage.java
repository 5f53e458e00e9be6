/*
 * Builds the HTML page for a point of interest's practical information as one string, with its
 * related entries and an optional slideshow. create casts the request to a Tree and the context to
 * an ObjectList, then pulls the session, settings, path resolvers, font settings and a Map out of
 * that context. It queries the related entries and, if a "diaporama.swf" media is attached,
 * decodes its slides. It then appends the head, the body (swiper, title, description, entry list,
 * back button, bottom menu) and a jQuery ready handler. Helpers inherited from PoiListRenderer
 * supply the entries, the score, the inline scripts and the menu classes and links.
 */
package app.page;

import app.broker.Broker;
import app.portal.PortalContext;
import query.ListQuery;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;
import media.SwfFile;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import resource.PathResolver;
import tree.Attribute;
import tree.Tree;

public class InfosPratiquesPage extends PoiListRenderer
{		
	public InfosPratiquesPage()
	{
		super();
	}
	
	/**
	 * The request must be a Tree and the context an ObjectList, or the casts throw
	 * ClassCastException. If findInstance yields null for PortalContext, getSession throws
	 * NullPointerException before any HTML is built.
	 */
	@Override
	public app.slideshow.model.Response create(request.Request request, app.slideshow.model.Resolver.Context2 context) throws app.slideshow.model.ConfigException
	{
		ObjectList objls =  (ObjectList)context;
		
		PortalContext pct =  objls.findInstance(PortalContext.class);
		Broker bkr = pct.getSession();
		Tree tr = (Tree)request;
		Attribute att0;
		// The query is keyed by the tree's id, its attribute at index 1 and the session, and it
		// feeds buildSimpleEntries and getScore below.
		ListQuery lt2 = new ListQuery(tr.getId(), tr.getAttribute(1), bkr);

		// Child node 1 is the attribute checked below: its value picks the media and its name is
		// what canDecode tests.
		att0 = tr.getChildNode(1);
		
		List<PoiEntry> elmtLis = buildSimpleEntries(lt2, objls);	
		this.flagLoaded = true;
		this.hasCurrentSlide = false;
		
		Settings2 s = objls.findInstance(Settings2.class);
		// Two resolvers are used: the settings' source, which must be a PathResolver, resolves the
		// stylesheet and script URLs, while the one found in the context goes to slide building.
		PathResolver ver = (PathResolver)s.getSource();

		PathResolver pnv2 = objls.findInstance(PathResolver.class);
		FontSizeSettings  fsm = objls.findInstance(FontSizeSettings.class);

		Map map = objls.findInstance(Map.class);
		String name = tr.getName();
		String desc = tr.getDescription();
		String id;
		String caption;
		SwfFile swfF;
		List<Slideshow.Slide> slList = null;
		int dlDiapo;

		id = tr.getId();
		caption = getSlideTitle(tr, objls);	
		// Slides are only built from a "diaporama.swf" media attached to the POI
		if (att0 != null && att0.getValue() != null && att0.getValue().length() != 0 && att0.getValue().equals("diaporama.swf"))
		{
			// A media that cannot be decoded aborts the whole page with ConfigException code 3
			// instead of rendering it without slides.
			swfF = s.getMedia(att0.getValue());
			if (swfF.canDecode(att0.getName()))
				slList = Slideshow.buildSlidesLocalized(swfF, pnv2);			
			else
			{

				throw new ConfigException(3,  "poi diaporama can't be decoded" );
			}

		}
		else
			swfF = null;	
		
		// A fixed 3000 delay applies when there are no slides or just one. With several slides
		// swfF is non-null, because slList is only set after a successful decode, so getPauseDelay
		// gets a real media.
		if (slList == null || slList.size() <= 1)
			dlDiapo = 3000;
		else
			dlDiapo  = getPauseDelay(swfF);
	
		StringBuffer sb1 = new StringBuffer();
	
		boolean hasSlides;
		// A single slide still counts, so one slide shows the swiper but keeps the fixed 3000
		// delay.
		if (slList != null && slList.size() > 0)
			hasSlides = true;
		else
			hasSlides = false;
		Iterator<Slideshow.Slide>  itslls; 	
		
		float prclCap;	
		// The score is computed from the entries before any output and only reaches the page
		// through getScrollScript.
		prclCap = getScore(tr.getId(), elmtLis, objls);
		sb1.append("<!doctype html>\n");
		sb1.append("<html lang=\"fr\">\n");
		sb1.append("<head>\n");
		sb1.append("<meta charset=\"UTF-8\">\n");		
		sb1.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
  		sb1.append("<link type=\"text/css\" href=\"");
  		sb1.append(ver.resolve("/css/reset.min.css",true));
	    sb1.append("\" rel=\"stylesheet\">\n");

  		sb1.append("<link type=\"text/css\" href=\"");
  		sb1.append(ver.resolve("/css/layout.min.css",true));
	    sb1.append("\" rel=\"stylesheet\">\n");

  		sb1.append("<script>");
  		sb1.append(getScrollScript(prclCap));
  		sb1.append("</script>\n");	    

  		sb1.append("<script>");
  		// The flag script is always emitted, but the thumbnail script only when slides exist. The
  		// ready handler at the end calls initDiaporamaThumb only behind its hasDiapo test.
  		sb1.append(buildFlagScript(hasSlides, false));
  		sb1.append("</script>\n");

	    if (hasSlides)
	    {
  			sb1.append("<script>");	    
  			sb1.append(buildThumbScript(slList, dlDiapo));
  			sb1.append("</script>");
	    }
	    
  		// jQuery is loaded in the head, ahead of the ready handler at the end of the body that
  		// calls $(document).
  		sb1.append("<script type=\"text/javascript\" src=\"");
  		sb1.append(ver.resolve("/js/jquery.min.js",true));
	    sb1.append("\"></script>\n");

  		sb1.append("<script type=\"text/javascript\" src=\"");
  		sb1.append(ver.resolve("/js/swiper.min.js",true));
	    sb1.append("\"></script>\n");

  		sb1.append("<script type=\"text/javascript\" src=\"");
  		sb1.append(ver.resolve("/js/briravio.min.js",true));
	    sb1.append("\"></script>\n");

	    sb1.append("</head>\n");
	    sb1.append("<body id=\"id_infos_pratiques\" class=\"");
	    // Without font settings the body gets "fontSize_M". The language code is lowercased into
	    // the class, so "FR" gives "body_fr".
	    sb1.append(((fsm != null) ? fsm.getBodyClass() : "fontSize_M") + (" page_infos_pratiques body_" + Localizer.getLanguageCode().toLowerCase() + " body_with_bottom_button_wrapper"));
	    sb1.append("\" ontouchstart=\"\">\n");

	    sb1.append("<div class=\"body_background_wrapper\">\n");
	
	    sb1.append("<div class=\"body_background\">\n");
	    sb1.append("</div>\n");
		
	    sb1.append("</div>\n");
	    sb1.append("<div class=\"wrapper\">\n");
	
	    sb1.append("<div class=\"main_content\">\n");

	    sb1.append("<div class=\"header_wrapper\">\n");

	    if (hasSlides)
	    {

          sb1.append("<div class=\"swiper-container\" style=\"");
          // The bottom padding is a percentage that getPercentComplete derives from the slide
          // list.
          sb1.append("padding-bottom: " + this.getPercentComplete(slList) + "%;");
          sb1.append("\">\n");

          sb1.append("<div class=\"swiper-wrapper\">\n");
	    
          itslls = slList.listIterator();
	      while (itslls.hasNext())
	      {
	    	  Slideshow.Slide sl = itslls.next();
	    	  sb1.append("<div class=\"swiper-slide\">\n");
		    		
	    	  // The legend block is emitted only for a non-empty legend; every slide gets its img
	    	  // tag.
	    	  if ((sl.legend != null) && sl.legend.length() != 0)
	    	  {
	    		  sb1.append("<div class=\"swiper-legende\">\n");
	    		  sb1.append("<div class=\"swiper-legende-text\">");
	    		  sb1.append(sl.legend);
	    		  sb1.append("</div>\n");
	    		  sb1.append("</div>");
	    	  }
	    		
	    	  sb1.append("<img src=\"");
	    	  sb1.append(sl.imageUrl );
	    	  sb1.append("\">");

	    	  sb1.append("</div>\n");
	      }
	      sb1.append("</div>\n");	      

	   	  sb1.append("<div class=\"swiper-pagination  display_none\">\n");
	   	  sb1.append("<div class=\"clear\"></div>\n");	    		  
		  sb1.append("</div>\n");

		  sb1.append("</div>");			            
	    }
	    
	    sb1.append("<div class=\"page_title_wrapper\">\n");
	      sb1.append("<div class=\"page_title\">");
	      sb1.append(name);
	      sb1.append("</div>\n");	   
	      
	      // A caption made only of blanks is treated as absent, while the description below is
	      // only tested for null, so an empty one still yields an empty div.
	      if (caption != null && caption.trim().length() != 0)
	      { 
	          sb1.append("<div class=\"page_caption\">");
	          sb1.append(caption);	
	          sb1.append("</div>");
	      }

	    sb1.append("</div>\n");

	    sb1.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_poi_nav');\">\n");
	    sb1.append("</a>\n");

	    sb1.append("</div>\n");

	    if (desc != null)
	    {
	     	sb1.append("<div class=\"description\">");
	     	sb1.append(desc);
	     	sb1.append("</div>");
	    }

	     	sb1.append("<div class=\"liste colonnes-2\">\n");
	     	
	     	// Each entry becomes a link with id "liste_item_" plus its id, so id 42 gives
	     	// "liste_item_42". Its description is appended to the class list. A null element fails
	     	// the instanceof test and is skipped.
	     	if (elmtLis != null && elmtLis.size() != 0)
	     	{
	     		Iterator<PoiListRenderer.PoiEntry> iterator = elmtLis.listIterator();
	     		while (iterator.hasNext())
	     		{
	     			Entry en = iterator.next();
	     			if (en instanceof PoiEntry)
	     			{
	     				sb1.append("<a id=\"");
	     				sb1.append("liste_item_" + ((PoiEntry)en).id);
	     				sb1.append("\" class=\"");
	     				sb1.append("liste_item " + en.description);
	     				sb1.append("\" href=\"");
	     				PoiListRenderer.PoiEntry poiEntry = (PoiEntry)en;
	     				sb1.append(poiEntry.url);
	     				sb1.append("\">\n");
	     			
	     				sb1.append("<div class=\"liste_item_highlight\">\n");
	     				sb1.append("</div>\n");

	     				sb1.append("<div class=\"liste_item_icone_container\">\n");
	     				sb1.append("<div class=\"liste_item_icone\">\n");
		     			sb1.append("</div>\n");
	     				sb1.append("</div>\n");
	     			
	     				sb1.append("<div class=\"liste_item_text\">\n");

	     				// The text line is written only when the entry has a name; the link and
	     				// icon markup are written either way.
	     				if (poiEntry.name != null)
	     				{
	     					sb1.append("<div class=\"liste_item_text_line\">");
	     					sb1.append(poiEntry.name);
	     					sb1.append("</div>");
	     				}
	     			
	     				sb1.append("</div>\n");
	     				sb1.append("</a>");
	     			}
	     		}
	     	}
	    sb1.append("</div>\n");

	    sb1.append("</div>\n");
	    
	    // The wrapper appears when the page is alternate or active, but the back link needs
	    // isAlternate, so an active-only page gets an empty button container.
	    if ((isAlternate() || isActive()) )
	    {
		    sb1.append("<div class=\"bottom_button_wrapper\">\n");
	
		    sb1.append("<div class=\"bottom_button_container\">\n");

		    if (isAlternate())
		    {
		     	sb1.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
		     	// The back target comes from the context Map through buildBackLink and is
		     	// navigated with jsGo.go.
		     	sb1.append("javascript:jsGo.go('" + buildBackLink(map) + "')");
		     	sb1.append("\">");
		     	sb1.append("<span>" +  Localizer.translate("poi.back") + "</span>");
			    sb1.append("</a>"); 	     	
		    }

		    sb1.append("</div>\n");
	      
		    sb1.append("</div>");
	    }

	    // Each of the four menu items takes its class from a helper and gets an href only when its
	    // matching test passes, so otherwise it renders as an anchor with no link.
	    sb1.append("<nav class=\"main_menu  main_menu_4 \">\n");
	
	    sb1.append("<a class=\"");
	    sb1.append(getMenuItemClass(objls));
	    sb1.append("\"");

	    if (isAvailable(objls))
	    {
	    	sb1.append(" href=\"");
	    	sb1.append("javascript:jsGo.go('getHomePage')");
	    	sb1.append("\"");
	    }

	    sb1.append(">\n");

	    sb1.append("<div class=\"main_menu_item_icon\"></div>\n");
	    sb1.append("<span>");
	    sb1.append(Localizer.translate("menu.home.title"));
	    sb1.append("</span>\n");
	    sb1.append("</a>\n");

	    sb1.append("<a class=\"");
	    sb1.append(getMenuItemClassCurrent(objls));
	    sb1.append("\"");

	    if (isReady(objls))
	    {
	    	sb1.append(" href=\"");
	    	sb1.append("javascript:jsGo.go('getMapPage')");
	    	sb1.append("\"");
	    }

	    sb1.append(">\n");

	    sb1.append("<div class=\"main_menu_item_icon\"></div>\n");
	    sb1.append("<span>");
	    sb1.append(Localizer.translate("menu.map.title"));
	    sb1.append("</span>\n");
	    sb1.append("</a>\n");

	    sb1.append("<a class=\"");
	    sb1.append(getMenuItemClassActive(id, objls));
	    sb1.append("\"");

	    // Unlike the fixed jsGo.go targets of the other items, the steps link comes from
	    // getHomeLink and is shown only when isDifferentSource holds for this id.
	    if (isDifferentSource(id, objls))
	    {
	    	sb1.append(" href=\"");
	    	sb1.append(getHomeLink(objls));
	    	sb1.append("\"");
	    }

	    sb1.append(">\n");

	    sb1.append("<div class=\"main_menu_item_icon\"></div>\n");
	    sb1.append("<span>");	    
	    sb1.append(Localizer.translate("menu.steps.title"));
	    sb1.append("</span>\n");
	    sb1.append("</a>\n");

	    sb1.append("<a class=\"");
	    sb1.append(getMenuItemClassFor(id, objls));
	    sb1.append("\"");

	    // The lexicon item always points to the same fixed info id, whatever this page's id is.
	    if (isAllowed(id, objls))
	    {
	     	sb1.append(" href=\"");
	     	sb1.append("javascript:jsGo.go('getInfoFoi?id=13001-lexicon')");
	     	sb1.append("\"");
	    }

	    sb1.append(">\n");

	    sb1.append("<div class=\"main_menu_item_icon\"></div>\n");
	    sb1.append("<span>");	    
	    sb1.append(Localizer.translate("menu.lexique.title"));
	    sb1.append("</span>\n");
	    sb1.append("</a>\n");

	    sb1.append("<div class=\"clear\"></div>\n");
	    sb1.append("</nav>\n");
	    sb1.append("</div>\n");
	    // On load the handler starts ghost-click prevention, starts the thumbnail slideshow when
	    // hasDiapo is set, and sets up the bottom button wrapper on scroll. It scrolls to
	    // posToScrollTo when hasElementToScrollTo is set.
	    sb1.append("<script>\n");
		sb1.append("        $(document).ready(function() {\n");
		sb1.append("            preventGhostClick(500);\n");
		sb1.append("            if (hasDiapo)\n");
		sb1.append("                initDiaporamaThumb('id_infos_pratiques', diapoDelai, hasFS);\n");
		sb1.append("            displayBottomButtonWrapperScroll('id_infos_pratiques');\n");
		sb1.append("            if (hasElementToScrollTo)\n");
		sb1.append("\t\t\t\tscrollToPos(posToScrollTo);\n");
		sb1.append("        });\n");
		sb1.append("    </script>\n");
		sb1.append("</body>\n");
		sb1.append("</html>\n");
	    
		// The finished HTML is paired with the original request in a NamedItem.
		return(new NamedItem(sb1.toString(),request));
	}	
}
