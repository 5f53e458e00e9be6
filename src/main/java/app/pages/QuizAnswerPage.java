/*
 * Answers a quiz-answer request by looking up the requested id through the portal's broker
 * session, choosing one of two index sets from the node's layout, and writing the built page, or
 * an error message, through the context's response writer. The task sequencer is suspended while
 * the page is built and is resumed exactly once on every path. The last history URL is stored with
 * value 1 before any lookup.
 */
package app.pages;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.container.AppContext;
import app.font.FontKeys;
import app.history.HistoryStore;
import app.history.HistoryUrls;
import app.keys.KeyConstants;
import app.layout.Layout;
import app.mapview.handlers.AbstractHandler;
import app.page.AbstractQuizAnswerPage;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal.ResponseWriter;
import app.sequencer.TaskSequencer;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.slideshow.model.ValueList;
import com.briravio.font.FontSizeSettings;
import resource.PathResolver;
import tree.Tree;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

public class QuizAnswerPage extends AbstractHandler {
   /**
    * Default index set handed to AbstractQuizAnswerPage; it returns fixed positions for every
    * kind, quiz ones included, and the same sub positions whatever the type.
    */
   public Resolver standardLoader = new AbstractQuizAnswerPage() {
      @Override
      public int getPoiTypeIndex() {
         return 4;
      }

      @Override
      public int getVideoTypeIndex() {
         return 4;
      }

      @Override
      public int getAudioTypeIndex() {
         return 2;
      }

      @Override
      public int getImageTypeIndex() {
         return 3;
      }

      @Override
      public int getPoiNextIndex() {
         return 5;
      }

      @Override
      public int getQuizNextIndex() {
         return 9;
      }

      @Override
      public int getQuizIndex() {
         return 6;
      }

      @Override
      public int getQuizTypeIndex() {
         return 5;
      }

      @Override
      public int getQuizResultIndex() {
         return 3;
      }

      @Override
      public int getQuizStepIndex() {
         return 7;
      }

      @Override
      public int getQuizScoreIndex() {
         return 4;
      }

      @Override
      public int getSubIndex(int type) {
         return 6;
      }

      @Override
      public int getSubNextIndex(int type) {
         return 5;
      }
   };
   /**
    * Index set chosen in process from the layout keys; it returns -1 for the quiz and quiz-next
    * positions, and its sub positions depend on the type: type 1 gives 9 and 8, any other type
    * gives 11 and 10.
    */
   public Resolver rotatedLoader = new AbstractQuizAnswerPage() {
      @Override
      public int getPoiTypeIndex() {
         return 7;
      }

      @Override
      public int getVideoTypeIndex() {
         return 4;
      }

      @Override
      public int getAudioTypeIndex() {
         return 2;
      }

      @Override
      public int getImageTypeIndex() {
         return 6;
      }

      @Override
      public int getPoiNextIndex() {
         return 5;
      }

      @Override
      public int getQuizNextIndex() {
         return -1;
      }

      @Override
      public int getQuizIndex() {
         return -1;
      }

      @Override
      public int getQuizTypeIndex() {
         return 5;
      }

      @Override
      public int getQuizResultIndex() {
         return 3;
      }

      @Override
      public int getQuizStepIndex() {
         return 7;
      }

      @Override
      public int getQuizScoreIndex() {
         return 4;
      }

      @Override
      public int getSubIndex(int type) {
         return type == 1?9:11;
      }

      @Override
      public int getSubNextIndex(int type) {
         return type == 1?8:10;
      }
   };

   @Override
   public void process(HttpRequest request, HttpResponse response) throws IOException {
      AppContext context = this.getContext();
      ResponseWriter writer = (ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
      TaskSequencer sequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
      PortalContext portal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
      Settings2 settings = (Settings2)portal.getAttribute(ContextKeys.KEY_SETTINGS);
      FontSizeSettings fontSettings = (FontSizeSettings)context.getAttribute(FontKeys.KEY);
      HistoryStore history = HistoryUrls.getHistory(context);
      String lastUrl = HistoryUrls.getLastUrl(context);
      // The URL read just before is stored under 1 before the page is built, so it is recorded
      // even when the lookup fails.
      history.putUrl(lastUrl, 1);
      BrokerApi session = portal.getSession();
      boolean pending = false;

      String id;
      try {
         // pending is raised before suspend so that if anything below throws, the finally block
         // resumes the sequencer while the exception still propagates.
         pending = true;
         sequencer.suspend();
         Map params = this.getRequestParams(request);
         id = (String)params.get("id");
         Resolver loader = this.standardLoader;
         Tree tree = null;
         Layout layout = null;

         try {
            tree = session.lookup(id);
            // layout is the registry parent of the node's level; a BrokerException from lookup or
            // from here leaves tree or layout null and keeps the standard loader.
            layout = session.getRegistry().getParent(tree.getLevel());
            int[] keys = layout.getKeys();
            // a layout whose first key is 360 uses the rotated index set
            if(keys != null && keys.length != 0 && keys[0] == 360) {
               loader = this.rotatedLoader;
            }
         } catch (BrokerException e) {
            e.printStackTrace();
         }

         PathResolver pathResolver = (PathResolver)portal.getAttribute(ContextKeys.KEY_PATH_RESOLVER);
         // Order is fixed: settings, portal, resolver, layout, params, font settings, session, the
         // visited ids that mark the step list; layout may be null here.
         ValueList values = new ValueList(new Object[]{settings, portal, pathResolver, layout, params, fontSettings, portal.getSession(), context.getAttribute(KeyConstants.DEFAULT_KEY)});

         try {
            // A null tree from a failed lookup is passed on as it is; a ConfigException from
            // create is logged and turned into an error response instead of propagating.
            NamedItem page = (NamedItem)loader.create(tree, values);
            writer.writeResult(response, page);
         } catch (ConfigException e) {
            e.printStackTrace();
            String message = "cannot get quiz anwser page !";
            writer.writeError(response, message);
         }

         // Clearing pending on the normal path leaves the resume to the call after the finally
         // block, so the sequencer is resumed once either way.
         pending = false;
      } finally {
         if(pending) {
            sequencer.resume();
         }
      }

      sequencer.resume();
   }
}
