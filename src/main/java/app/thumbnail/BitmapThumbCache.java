/*
 * An abstract thumbnail cache whose entries turn a source image into a fixed-size JPEG thumbnail.
 * The progress callbacks from ThumbnailCache do nothing, and getTimestamp always gives 0.
 * BitmapEntry.load runs on the cache's worker thread. It reads the cache's width, height and
 * cacheRoot, which initialize and start3 must have set before the worker starts. It decodes the
 * image, scales it so it covers the thumbnail size, crops the centre and writes the result to the
 * entry's file. On success it sets done, and failures grows on every attempt.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BitmapThumbCache
extends ThumbnailCache {
    /**
     * Passed to Bitmap.compress as the 0-100 quality. It is read on each write, so a change
     * affects only thumbnails written afterwards.
     */
    public static int JPEG_QUALITY = 85;

    @Override
    public void onComplete(int worknoteCount, long timestamp) {
    }

    @Override
    public void onProcess(String key, long startTime) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void setTotal(int total) {
    }

    @Override
    public long getTimestamp() {
        // scanEntries stores this value as the cache timestamp and passes it on to onComplete, so
        // this subclass always reports 0.
        return 0L;
    }

    public class BitmapEntry
    extends ThumbnailCache.ThumbEntry {
        public BitmapEntry(String key, File file, String path, boolean draft) {
            super(key, file, path);
        }

        /**
         * Takes file and path from the copy, under a new key, with usage reset to 1.
         */
        public BitmapEntry(BitmapEntry copy, String key) {
            super(copy, key);
        }

        @Override
        public void load() {
            // With no source path there is nothing to render, so the entry is marked done and the
            // worker drops it from its map.
            if (this.path == null) {
                this.done = true;
            } else {
                Bitmap loadbmp = null;
                Bitmap resizedbmp = null;
                Bitmap croppedbmp = null;
                try {
                    String absPath = BitmapThumbCache.this.cacheRoot + this.path;
                    // path is appended to cacheRoot as it is. A missing source counts one failure
                    // and returns before any bitmap exists, and done stays false, so the worker
                    // moves the entry to failedEntries.
                    if (!new File(absPath).exists()) {
                        ++this.failures;
                        return;
                    }
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    loadbmp = BitmapFactory.decodeFile(absPath, opts);
                    // decodeFile returns null when the file cannot be decoded. This is handled
                    // like a missing file.
                    if (loadbmp == null) {
                        ++this.failures;
                        return;
                    }
                    int currentWidth = opts.outWidth;
                    int currentHeight = opts.outHeight;
                    Rect rect;
                    // scale to cover the thumbnail size, then crop the centre
                    if (currentWidth * BitmapThumbCache.this.height / currentHeight >= BitmapThumbCache.this.width) {
                        resizedbmp = Bitmap.createScaledBitmap(loadbmp, currentWidth * BitmapThumbCache.this.height / currentHeight, BitmapThumbCache.this.height, true);
                        int offsetX = (resizedbmp.getWidth() - BitmapThumbCache.this.width) / 2;
                        rect = new Rect(offsetX, 0, offsetX + BitmapThumbCache.this.width, BitmapThumbCache.this.height);
                    } else {
                        resizedbmp = Bitmap.createScaledBitmap(loadbmp, BitmapThumbCache.this.width, currentHeight * BitmapThumbCache.this.width / currentWidth, true);
                        int offsetY = (resizedbmp.getHeight() - BitmapThumbCache.this.height) / 2;
                        rect = new Rect(0, offsetY, BitmapThumbCache.this.width, offsetY + BitmapThumbCache.this.height);
                    }
                    // The target is exactly width x height and uses the scaled bitmap's config.
                    // Drawing at the negative crop offset shifts the wanted region to the origin.
                    croppedbmp = Bitmap.createBitmap(rect.right - rect.left, rect.bottom - rect.top, resizedbmp.getConfig());
                    Canvas canvas = new Canvas(croppedbmp);
                    canvas.drawBitmap(resizedbmp, - (float)rect.left, - (float)rect.top, null);
                    try {
                        this.file.getParentFile().mkdirs();
                        this.file.createNewFile();
                        FileOutputStream out = new FileOutputStream(this.file);
                        try {
                            croppedbmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                        } finally {
                            out.close();
                        }
                        // Reached only when the compress call and the close ran without throwing.
                        // Any IOException leaves done false, so the worker retries the entry
                        // later.
                        this.done = true;
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        System.err.println("error while creating " + this.file.getAbsolutePath() + " file");
                        e.printStackTrace();
                    }
                }
                catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                // All three bitmaps are released whether or not the write succeeded, so a failed
                // attempt does not keep its pixel memory.
                if (loadbmp != null) {
                    loadbmp.recycle();
                }
                if (resizedbmp != null) {
                    resizedbmp.recycle();
                }
                if (croppedbmp != null) {
                    croppedbmp.recycle();
                }
                System.gc();
            }
            // counted on every attempt; the worker checks done first
            ++this.failures;
        }
    }
}
