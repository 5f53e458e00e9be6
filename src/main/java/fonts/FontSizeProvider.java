package fonts;

import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.font.FontKeys;

import com.briravio.font.FontSizeSettings;

/**
 * Puts the font size settings in the application context, where the pages read them.
 */
public abstract class FontSizeProvider implements ContextListener {

    public abstract FontSizeSettings getFontSettings(AppContext ctx);

    @Override
    public void onContextEvent(ContextEvent event) {
        AppContext context = event.getContext();
        context.setAttribute(FontKeys.KEY, getFontSettings(context));
    }
}
