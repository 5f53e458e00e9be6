/*
 * Turns a request into a page change. It takes URL parameters from the request itself or from an
 * object list context, builds a target path, and asks the player's page changer to go there at
 * once or after a delay. The returned item holds the parameter's value as HTML in the delayed
 * case, and otherwise holds empty content.
 */
package app.navigation;

import app.portal.PortalContext;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.web.BaseUrlParams;

import com.briravio.android.APlayer;

import java.util.Date;

import request.Request;

public class PageChangeResponder implements Resolver {

    /**
     * When true and a parameter is found, the change uses goDelayed and the parameter value
     * becomes the returned page.
     */
    public boolean delayed;

    public PageChangeResponder(boolean delay) {
        this.delayed=delay;
    }
    
    @Override
    public Response create(Request tree, Resolver.Context2 lctx) {
    	BaseUrlParams.Param param = null;
    	if (tree instanceof BaseUrlParams.Param){
    		param = (BaseUrlParams.Param) tree;
    	} else if (lctx!=null && lctx instanceof ObjectList) {
    		ObjectList ols = (ObjectList) lctx;
    		if (!ols.isEmpty()) param = ols.findInstance(BaseUrlParams.Param.class);
    	}
    	// Without a parameter, the path stays "getHomePage" and still gets a timestamp.
    	String path = "getHomePage";
    	boolean POSITION = true;
    	if (param != null) {
    		path = param.name;
    		POSITION = param.required;
    	} 
        if (POSITION && path!=null) {
        	int i = path.indexOf('?');
        	// Example: "map?x=1" becomes "map?x=1&TS=<millis>", and "map" becomes
        	// "map?TS=<millis>".
        	String delim = i == -1 ? "?" : "&";
        	path+= delim+ "TS=";
        	path+= new Date().getTime();
        }
        
        // Requires lctx to be an ObjectList holding a PortalContext.
        PortalContext portalContext = ((ObjectList) lctx).findInstance(PortalContext.class);
        APlayer.PageChangerProvider aplayerProvider = ((APlayer.PageChangerProvider)portalContext.getAttribute(APlayer.KEY_PAGE_CHANGER));
	    APlayer.JSPageChanger changer = aplayerProvider.getPageChanger();
	    if (this.delayed && param != null){
	    	changer.goDelayed(path, param.position);
	    	// A value that already contains "<html" is returned as it is; any other value is
	    	// wrapped in a minimal html document.
	    	if (param.value.indexOf("<html")!= -1) {
	        	return new NamedItem(param.value, tree);
	    	} else {
	        	return new NamedItem("<html><head/><body>"+param.value+"</body></html>", tree);
	    	}
	    } else {
		    if (path !=null){        
		    	changer.go(path);
		    	return new NamedItem("", tree);
		    } else {
		    	return new NamedItem("<html/>", tree);
		    }
	    }
    }
}
