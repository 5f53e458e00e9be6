/*
 * Renders a full HTML page that compares two images of the same tree node with a draggable slider.
 * Inherited helpers pick two orientation attributes that become the before and after image paths,
 * and three inherited script builders emit inline head scripts next to the stylesheets. After the
 * markup, jQuery and its plugins are loaded in dependency order, and a ready handler turns the
 * container into a TwentyTwenty comparison. The finished markup is wrapped in a NamedItem together
 * with the original request.
 */
package app.page;

import request.Request;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import resource.PathResolver;
import tree.Attribute;
import tree.Tree;

public class BeforeAfterPage extends OrientationScriptBase {

    @Override
    public Response create(Request request, Context2 context) {

        // Both casts assume the caller passes an ObjectList context and a Tree request; any other
        // type fails here with a ClassCastException.
        ObjectList list = (ObjectList) context;
        Tree tree = (Tree) request;

        // Stylesheets and scripts are resolved through the source of the Settings2 instance, while
        // the two images below use the separate PathResolver held in the list.
        PathResolver settingPathResolver = (PathResolver) list.findInstance(Settings2.class).getSource();
        PathResolver pathResolver = list.findInstance(PathResolver.class);
        StringBuffer buffer = new StringBuffer();

        // The alternate orientation becomes the before image and the orientation for the current
        // screen the after image, because the plugin treats the first img in the container as
        // before and the second as after.
        Attribute before = getAlternateOrientation(tree, list);
        Attribute after = getOrientationForScreen(tree, list);

        buffer.append("<!doctype html>\n");
        buffer.append("<html lang=\"fr\">\n");

        buffer.append("<head>\n");

        buffer.append("<meta charset=\"UTF-8\">\n");
        buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

        buffer.append("<link type=\"text/css\" href=\"").append(settingPathResolver.resolve("/css/parametres.min.css",true)).append("\" rel=\"stylesheet\">\n");
        buffer.append("<link type=\"text/css\" href=\"").append(settingPathResolver.resolve("/css/reset.min.css",true)).append("\" rel=\"stylesheet\">\n");
        buffer.append("<link type=\"text/css\" href=\"").append(settingPathResolver.resolve("/css/layout.min.css",true)).append("\" rel=\"stylesheet\">\n");

        buffer.append("<link type=\"text/css\" href=\"").append(settingPathResolver.resolve("/css/twentytwenty-no-compass.min.css",true)).append("\" rel=\"stylesheet\">\n");

        // These inline head scripts are written before the ready handler below, which reads
        // beforeLabel, afterLabel, beforeAfterOrientation and beforeAfterSeparatorPosition; none
        // of those names is declared in the literal markup of this method.
        buffer.append("<script>").append(buildBeforeAfterLabelScript(tree, list)).append("</script>\n");
        buffer.append("<script>").append(buildOrientationScript(tree, list)).append("</script>\n");
        buffer.append("<script>").append(buildSeparatorScript(tree, list)).append("</script>\n");

        buffer.append("</head>\n");

        // The font size and language classes are fixed here, whereas the other pages derive them
        // from FontSizeSettings and Localizer.
        buffer.append("<body id=\"id_page_before_after\" class=\"" + "fontSize_M" + " page_before_after " + " body_fr").append("\">\n");

        buffer.append("<div class=\"twentytwenty-container\">\n");

        buffer.append("<img src=\"").append(pathResolver.resolve(before.getValue(),true)).append("\">\n");
        buffer.append("<img src=\"").append(pathResolver.resolve(after.getValue(),true)).append("\">\n");

        buffer.append("<a class=\"twentytwenty-quitter icon-zoom-out\" onclick=\"").append("javascript:jsGo.goBack();").append("\">\n");
        buffer.append("</a>\n");

        buffer.append("</div>\n");

        // jQuery has to load first because the event-move and twentytwenty plugins attach to it,
        // and twentytwenty depends on the move events, so the order of these tags matters.
        buffer.append("<script type=\"text/javascript\" src=\"").append(settingPathResolver.resolve("/js/jquery.min.js",true)).append("\"></script>\n");
        buffer.append("<script type=\"text/javascript\" src=\"").append(settingPathResolver.resolve("/js/briravio.min.js",true)).append("\"></script>\n");
        buffer.append("<script type=\"text/javascript\" src=\"").append(settingPathResolver.resolve("/js/jquery.event.move.min.js",true)).append("\"></script>\n");
        buffer.append("<script type=\"text/javascript\" src=\"").append(settingPathResolver.resolve("/js/jquery.twentytwenty.min.js",true)).append("\"></script>\n");

        buffer.append("<script>\n");
        buffer.append("        $(document).ready(function() {\n");
        buffer.append("            preventGhostClick(500);\n");
        buffer.append("            $(function() {\n");
        // Hover and click-to-move are switched off, so the slider moves only when its handle is
        // dragged, and the overlay labels stay enabled.
        buffer.append("                $(\".twentytwenty-container\").twentytwenty({\n");
        buffer.append("                    default_offset_pct: beforeAfterSeparatorPosition, \n");
        buffer.append("                    orientation: beforeAfterOrientation, \n");
        buffer.append("                    before_label: beforeLabel, \n");
        buffer.append("                    after_label: afterLabel, \n");
        buffer.append("                    no_overlay: false, \n");
        buffer.append("                    move_slider_on_hover: false, \n");
        buffer.append("                    move_with_handle_only: true, \n");
        buffer.append("                    click_to_move: false \n");
        buffer.append("                });\n");
        buffer.append("            });\n");
        buffer.append("        });\n");
        buffer.append("    </script>\n");

        buffer.append("</body>\n");

        buffer.append("</html>\n");

        return new NamedItem(buffer.toString(), request);

    }
}
