package cache;

import app.broker.BrokerException;
import app.page.Slideshow;
import app.thumbnail.BitmapThumbCache;
import media.SwfFile;
import tree.Attribute;
import tree.Style;
import tree.Tree;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * The players' thumbnail cache: one 120x90 JPEG per item, made from the image that the item's
 * fragment 1 (its thumbnail slot) names under NC/, or the first picture of the slide show there,
 * e.g. "/FR/img/a.png" gives thumbs120x90/FR/img/a.png. Items without such an image, or whose
 * thumbnail exists, get no entry.
 */
public class DefaultThumbCache
extends BitmapThumbCache {
    public static final int WIDTH = 120;
    public static final int HEIGHT = 90;

    @Override
    public ThumbEntry createEntry(Style item) {
        Tree tree;
        try {
            tree = this.database.lookup(item.getId());
        }
        catch (BrokerException e) {
            return null;
        }
        Attribute node = tree == null ? null : tree.getChildNode(1);
        String path = node == null ? null : node.getValue();
        // a slide show's first picture, which the list pages look up (PoiListRenderer.getImageUrl)
        if ("diaporama.swf".equals(path)) {
            SwfFile slideShow = this.decoder.getMedia(path);
            List<Slideshow.Slide> slides = slideShow.decode(node.getName()) ? Slideshow.buildSlides(slideShow) : null;
            path = slides == null ? null : slides.get(0).imageUrl;
        }
        if (path == null || !path.toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
            return null;
        }
        File file = new File(this.getThumbDir() + path);
        return file.exists() ? null : new BitmapEntry(item.getId(), file, path, false);
    }

    @Override
    public void collectKeys(HashSet<String> keys) {
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }
}
