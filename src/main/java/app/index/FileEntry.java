package app.index;

import java.util.HashMap;
import java.util.Map;

/**
 * An index file taking part in an update: its name, its local path, the URL it is fetched from,
 * where it was downloaded to, and the entries read from its remote and local copies.
 */
public class FileEntry {
    public String name;
    public String path;
    public String url;
    public String downloadPath;
    public Map<String, IndexEntry> remoteEntries = new HashMap<String, IndexEntry>();
    public Map<String, IndexEntry> localEntries = new HashMap<String, IndexEntry>();

    public FileEntry(String name, String path, String url) {
        this.name = name;
        this.path = path;
        this.url = url;
    }

    /**
     * Two entries for the same index file (same name and local path) are the same entry.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileEntry))
            return false;
        FileEntry other = (FileEntry) o;
        return name.equals(other.name) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + path.hashCode();
    }
}
