/*
 * Minimal set of string keys with membership, add and remove.
 */
package app.keys;

public interface StringSet {
    
    public boolean contains(String key);
    
    public void add(String key);
    
    public boolean remove(String key);

}
