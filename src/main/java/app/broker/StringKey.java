/*
 * Wraps one string as a serializable Context2 key; getValue and getName both return it, and keys
 * with equal strings are equal and hash alike, with a null string hashing to 0.
 */
package app.broker;

import java.io.Serializable;

public class StringKey implements Context2,Serializable{
    public String value;
    
    public StringKey () {
    }
    
    public StringKey (String value) {
        this.value=value;
    }
    
    public String getValue(){
        return value;
    }

    public String getName(){
        return value;
    }

    public boolean equals (Object obj) {
        if (obj==null) return false;
        if (!(obj instanceof StringKey)) return false;
        return value.equals(((StringKey)obj).value);
    }

    public int hashCode () {
        return value==null ? 0 : value.hashCode();
    }

}
