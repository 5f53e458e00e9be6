/*
 * Builds the welcome page from the fixed node id 1000-welcome, looked up through the portal's
 * broker session, and writes it, or an error message, through the context's response writer. The
 * task sequencer stays suspended while the page is built and is resumed once, either in the
 * finally block when an exception escapes or after it on the normal path.
 */
package app.pages;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.container.AppContext;
import app.font.FontKeys;
import app.mapview.handlers.AbstractHandler;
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
import tree.Tree;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.IOException;

public class WelcomePage extends AbstractHandler {
   public Resolver welcomeLoader = new app.page.WelcomePage();

   @Override
   public void process(HttpRequest request, HttpResponse response) throws IOException {
      AppContext context = this.getContext();
      ResponseWriter writer = (ResponseWriter)context.getAttribute(ContextKeys.KEY_LABEL);
      TaskSequencer sequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
      PortalContext portal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
      Settings2 settings = (Settings2)portal.getAttribute(ContextKeys.KEY_SETTINGS);
      FontSizeSettings fontSettings = (FontSizeSettings)context.getAttribute(FontKeys.KEY);
      BrokerApi session = portal.getSession();
      boolean pending = false;

      String id;
      try {
         pending = true;
         sequencer.suspend();
         Tree tree = null;

         try {
            id = "1000-welcome";
            // A failed lookup is only logged, so tree stays null and is still passed to the loader
            // below.
            tree = session.lookup(id);
         } catch (BrokerException e) {
            e.printStackTrace();
         }

         // Only settings, portal and font settings are passed, in that order, unlike the longer
         // list the quiz page builds.
         ValueList values = new ValueList(new Object[]{settings, portal, fontSettings});

         try {
            NamedItem page = (NamedItem)this.welcomeLoader.create(tree, values);
            writer.writeResult(response, page);
         } catch (ConfigException e) {
            // A ConfigException becomes an error response rather than an exception from process.
            e.printStackTrace();
            String message = "cannot get welcome page !";
            writer.writeError(response, message);
         }

         pending = false;
      } finally {
         if(pending) {
            sequencer.resume();
         }
      }

      sequencer.resume();
   }
}
