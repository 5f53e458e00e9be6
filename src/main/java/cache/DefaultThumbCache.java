package cache;

import app.broker.BrokerException;
import app.thumbnail.BitmapThumbCache;
import tree.Attribute;
import tree.Style;
import tree.Tree;

import java.io.File;
import java.util.HashSet;

/**
 * The players' thumbnail cache: one 120x90 JPEG per item, made from the image that the item's
 * fragment 1 (its thumbnail slot) names under NC/, e.g. "/FR/img/a.png" gives
 * thumbs120x90/FR/img/a.png. Items without such an image, or whose thumbnail exists, get no entry.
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
