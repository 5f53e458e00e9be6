package app.index;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads update indexes: UTF-8 lines "name,crc,size", name relative to the content root with "/"
 * separators. Blank lines are skipped. A published index is read
 * strictly (a malformed line is an error); the download list that UpdateTask writes while it
 * works may end in a line cut short, which a lenient read skips.
 */
public class IndexCodec {

    public Map<String, IndexEntry> read(FileEntry source, InputStream in, boolean strict) throws IOException {
        Map<String, IndexEntry> entries = new HashMap<String, IndexEntry>();
        readInto(source, in, strict, entries);
        return entries;
    }

    public void readInto(FileEntry source, InputStream in, boolean strict, Map<String, IndexEntry> entries) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder buf = new StringBuilder();
        String line;
        while ((line = readLine(reader, buf)) != null) {
            boolean cut = !line.endsWith("\n") && !line.endsWith("\r");
            line = line.trim();
            if (line.length() == 0)
                continue;
            if (cut && !strict)
                continue;
            int sizeAt = line.lastIndexOf(',');
            int crcAt = sizeAt > 0 ? line.lastIndexOf(',', sizeAt - 1) : -1;
            try {
                if (crcAt <= 0)
                    throw new NumberFormatException(line);
                IndexEntry entry = new IndexEntry(line.substring(0, crcAt), Long.parseLong(line.substring(crcAt + 1, sizeAt)),
                        Long.parseLong(line.substring(sizeAt + 1)));
                entries.put(entry.name, entry);
            }
            catch (NumberFormatException e) {
                if (strict)
                    throw new IOException("bad index line in " + (source != null ? source.name : "index") + ": " + line);
            }
        }
    }

    /** Reads one line with its terminator kept, or returns null at end of input. */
    private static String readLine(BufferedReader reader, StringBuilder buf) throws IOException {
        buf.setLength(0);
        int c;
        while ((c = reader.read()) != -1) {
            buf.append((char) c);
            if (c == '\n' || c == '\r')
                break;
        }
        return buf.length() == 0 ? null : buf.toString();
    }

    /**
     * Sorts the entries: only remote -> toCreate, in both with another crc or size -> toUpdate,
     * only local -> toDelete.
     */
    public void compare(Map<String, IndexEntry> remote, Map<String, IndexEntry> local, ArrayList<IndexEntry> toCreate,
            ArrayList<IndexEntry> toDelete, ArrayList<IndexEntry> toUpdate) throws IOException {
        for (IndexEntry entry : remote.values()) {
            IndexEntry old = local.get(entry.name);
            if (old == null)
                toCreate.add(entry);
            else if (old.crc != entry.crc || old.size != entry.size)
                toUpdate.add(entry);
        }
        for (IndexEntry entry : local.values()) {
            if (!remote.containsKey(entry.name))
                toDelete.add(entry);
        }
    }
}
