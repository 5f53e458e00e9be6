/*
 * Serves files under a root directory as read-only descriptors and maps common file extensions to
 * MIME types. The subclass supplies the root once. openFile joins the root and the URI path, tries
 * one fallback name when that file is missing, and passes the result through requireInsideRoot
 * before opening it. Insert, update and delete throw and query returns null, so only file access
 * and type lookup do anything.
 */
package com.briravio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * This provider is used to access local resources on the file system.
 */
public abstract class ALocalFileContentProvider extends ContentProvider {

    /**
     * Static, so the root resolved by the first openFile call is shared by all instances in the
     * process and is not read again.
     */
    public static String rootDirectory;

    public abstract String getRootDirectory();

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(final Uri uri) {

        // Matching uses the lower-cased path, so "/img/Logo.PNG" yields "image/png"; any unlisted
        // extension gets null.
        if (uri.getPath().toLowerCase().endsWith(".svg")) {
            return "image/svg+xml";
        }
        if (uri.getPath().toLowerCase().endsWith(".css")) {
            return "text/css";
        }
        if (uri.getPath().toLowerCase().endsWith(".js")) {
            return "text/javascript";
        }
        if (uri.getPath().toLowerCase().endsWith(".jpg") || uri.getPath().toLowerCase().endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (uri.getPath().toLowerCase().endsWith(".png")) {
            return "image/png";
        }
        if (uri.getPath().toLowerCase().endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (uri.getPath().toLowerCase().endsWith(".mp4")) {
            return "video/mp4";
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        return null;
    }
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        if (rootDirectory == null)  {
            rootDirectory = getRootDirectory();
        }
        // Example: root "/data/app" and URI path "/fr/page.html" give "/data/app/fr/page.html".
        File file = new File(rootDirectory + uri.getPath());
        if (!file.exists()) {
            // try changing accepted file extensions
            if (file.getName().endsWith(".min.css")) {
                file = new File(rootDirectory + uri.getPath().replace(".min.css", ".css"));
            }
            else if (file.getName().endsWith(".min.js")) {
                file = new File(rootDirectory + uri.getPath().replace(".min.js", ".js"));
            }
            else if (file.getName().endsWith(".css")) {
                file = new File(rootDirectory + uri.getPath().replace(".css", ".min.css"));
            }
            else if (file.getName().endsWith(".js")) {
                file = new File(rootDirectory + uri.getPath().replace(".js", ".min.js"));
            }
            /* Lower-case a two-letter upper-case parent directory */
            else {
                final List<String> paths = uri.getPathSegments();
                // Requires at least three segments, so the candidate directory is never the first
                // one; e.g. "/content/FR/page.html" becomes "/content/fr/page.html".
                if (paths.size() > 2) {
                    final String languageDir = paths.get(paths.size() - 2);
                    if ((languageDir.length() == 2) && (languageDir.toUpperCase().equals(languageDir))) {
                        file = new File(rootDirectory + uri.getPath().replace("/" + languageDir + "/", "/" + languageDir.toLowerCase() + "/"));
                    }
                }
            }
            // if it does not exist, try the URI path on its own, without the root directory
            if (!file.exists()) {
                // This candidate ignores the root; requireInsideRoot then throws unless its
                // canonical path still lies inside the root.
                final File fileWithoutPrefix = new File(uri.getPath());
                if (fileWithoutPrefix.exists()) {
                    file = fileWithoutPrefix;
                }
            }
        }
        return ParcelFileDescriptor.open(requireInsideRoot(file), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so "/root/../etc/x" is
     * rejected. The added separator keeps "/rootx/a" from matching root "/root". An IOException
     * while resolving also ends in FileNotFoundException.
     */
    private static File requireInsideRoot(final File file) throws FileNotFoundException {
        try {
            final String base = new File(rootDirectory).getCanonicalPath();
            final String path = file.getCanonicalPath();
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (path.equals(base) || path.startsWith(prefix)) {
                return file;
            }
        } catch (IOException e) {
            // handled below
        }
        throw new FileNotFoundException(file.getPath());
    }
}
