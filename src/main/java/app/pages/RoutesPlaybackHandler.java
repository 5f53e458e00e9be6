/*
 * Extends the link-to-info handler so that following a link sets the player volume by resolver
 * kind, passes six extra context objects along with the inherited link parameters, and, once a
 * link is created, records its id and the scroll position of the page it came from. Each method
 * reads its objects from AppContext attributes and defers to the superclass.
 */
package app.pages;

import com.briravio.android.APlayer;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.font.FontSizeSettings;

import app.broker.Broker;
import app.container.AppContext;
import app.error.ServiceException;
import app.feedback.VolumeControl;
import app.font.FontKeys;
import app.keys.KeyConstants;
import app.keys.StringSet;
import app.layout.Element;
import app.layout.Layout;
import app.mapview.handlers.LinkToIfoiHandler;
import app.media.DurationSource;
import app.media.PlayerConstants;
import app.plugin.PlayerKeys;
import app.portal.PortalContext;
import app.routes.download.DownloadConstants;
import app.scroll.ScrollKeys;
import app.scroll.ScrollPositions;
import app.slideshow.model.ConfigException;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.slideshow.model.SizedItem;
import app.slideshow.model.ValueList;
import app.thumbnail.ThumbCache;
import app.thumbnail.ThumbConstants;
import resource.PathResolver;
import tree.Tree;

import java.util.Map;

public class RoutesPlaybackHandler extends LinkToIfoiHandler {
   @Override
   public Response resolveLink(Tree tree, Resolver resolver, ObjectList params, AppContext context) throws ConfigException {
      APlayer.VolumeHolder player = (APlayer.VolumeHolder)context.getAttribute(PlayerKeys.KEY);
      if(player != null) {
         VolumeControl volumeControl;
         int volume;
         if(resolver instanceof Resolver.Scorer) {
            volumeControl = player.getVolumeControl();
            volume = 0;
            volumeControl.setVolume(volume);
         } else if(resolver instanceof Resolver.ScoreFunction) {
            // only change the volume when the resolver asks for a different one
            int currentVolume = player.getVolumeControl().getVolume();
            int targetVolume = ((Resolver.ScoreFunction)resolver).score(tree, params);
            if(currentVolume != targetVolume) {
               player.getVolumeControl().setVolume(targetVolume);
            }
         } else {
            volumeControl = player.getVolumeControl();
            volume = 1;
            volumeControl.setVolume(volume);
         }
      }

      return super.resolveLink(tree, resolver, params, context);
   }

   @Override
   public ObjectList buildLinkParams(Settings2 settings, Layout layout, PathResolver pathResolver, Broker broker, Element element, PortalContext portal, Map map, AppContext context) {
      ThumbCache thumbCache = (ThumbCache)context.getAttribute(ThumbConstants.cacheKey);
      FontSizeSettings fontSettings = (FontSizeSettings)context.getAttribute(FontKeys.KEY);
      StringSet strings = (StringSet)context.getAttribute(KeyConstants.DEFAULT_KEY);
      DurationSource durationSource = (DurationSource)context.getAttribute(PlayerConstants.DEFAULT_NAME);
      IRoutesDownloadManager downloadManager = (IRoutesDownloadManager)context.getAttribute(DownloadConstants.baseUrl);
      ScrollPositions scrollPositions = (ScrollPositions)context.getAttribute(ScrollKeys.KEY);
      // The six context values are listed in a fixed order: thumb cache, font settings, string
      // set, duration source, download manager, scroll positions; the inherited parameter list
      // goes in as the ValueList's second argument.
      return new ValueList(new Object[]{thumbCache, fontSettings, strings, durationSource, downloadManager, scrollPositions}, super.buildLinkParams(settings, layout, pathResolver, broker, element, portal, map, context));
   }

   @Override
   public SizedItem createLink(AppContext context, PortalContext portal, String id, Broker broker, int index, Map params) throws ServiceException {
      // Extra bookkeeping runs only when the superclass returns a link; a null link is returned
      // unchanged with nothing recorded.
      SizedItem link = super.createLink(context, portal, id, broker, index, params);
      if(link != null) {
         StringSet strings = (StringSet)context.getAttribute(KeyConstants.DEFAULT_KEY);
         // The id joins the string set under DEFAULT_KEY, the same object QuizAnswerPage passes as
         // its last value.
         strings.add(id);
         ScrollPositions scrollPositions = (ScrollPositions)context.getAttribute(ScrollKeys.KEY);
         String from = (String)params.get("from");
         String verticalPosition = (String)params.get("vpos");
         // remember the position of the page the link was followed from
         if(from != null && verticalPosition != null) {
            // For example from=12-home and vpos=0.5 save 0.5f for the pair (12-home, id); a vpos
            // that is not a number makes parseFloat throw NumberFormatException out of this
            // method.
            scrollPositions.savePosition(from, id, Float.parseFloat(verticalPosition));
         }
      }

      return link;
   }
}
