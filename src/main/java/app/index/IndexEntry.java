package app.index;

/**
 * One line of an update index: a file's path relative to the content root ("/" separated), its
 * checksum and its size in bytes.
 */
public class IndexEntry {
    public String name;
    public long crc;
    public long size;

    public IndexEntry(String name, long crc, long size) {
        this.name = name;
        this.crc = crc;
        this.size = size;
    }
}
