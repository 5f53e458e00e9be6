package app.belrirel.xml;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import geo.shape.GeometryParsers;
import binding.ParseException2;
import tree.Node;
import tree.NodeIterator;
import tree.Text;
import xml.ElementReader;

/**A node holding an id, a key and a value, with attribute texts and child nodes*/
public class KeyValueEntry implements Node,Serializable {
    /**The identifier of this node, -1 if none*/
    public int id=-1;
    static public KeyValueEntry create(ElementReader reader){return new KeyValueEntry();}
    /**Searches the given nodes, then their children, for the node with the given id*/
    public static Node findById(int id, List nodes){
        // An id of -1 means no id, so nothing is searched; a null or empty list also gives null.
        if (id==-1 || nodes==null || nodes.size()==0){return null;}
        // All nodes at this level are checked first, so a direct match wins over a deeper node
        // with the same id.
        for (int i=0; i < nodes.size(); i++){
            //depth-0:
            Node n=(Node)nodes.get(i); if (n.getId()==id){
                return n;
            }
        }
        // For a KeyValueEntry, getChildAt calls findById on its children, so this pass continues
        // down through all descendants.
        for (int i=0; i < nodes.size(); i++){
            //depth-1:
            Node n=((Node)nodes.get(i)).getChildAt(id); if (n!=null){
                return n;
            }
        }
        return null;
    }
    /**The attribute assigned to this instance as @key*/
    public String key;
    /**The text assigned to this instance*/
    public String value;
    /**Returns the value of this entry*/
    public String getValue(){return value;}
    /**@see Text#getKey()*/
    public String getKey(){return key;}
    /**
     * Identical objects are equal; otherwise the other node must have the same id.
     */
    @Override public boolean equals(Object o){
    	if (super.equals(o)){return true;}
    	if (o instanceof Node){
    		Node n=(Node)o;
    		if (getId()==n.getId()){
    			// With a shared id of -1, the keys must also match, and a null key never matches.
    			return getId()!=-1 || getKey() != null && getKey().equals(n.getKey());
    		}
    	}
    	return false;
    }
    /**@see Node#getId()*/
    public int getId(){return id;}
    public Text getAttributeAt(int i){return (Text)attributes.get(i);}
    /**Returns the number of attribute texts*/
    public int getChildCount(){return attributes==null? 0:attributes.size();}
    /**Returns the known element identified by id, or null*/
    public Node getChildAt(int id){return findById( id, children);}
    /**Attribute texts and child nodes read from member elements*/
    public Vector attributes,children;
    /**Reads attributes of this element, without processing content*/
    public final void read(ElementReader reader)throws ParseException2{
        reader.pushContext( this);
        // After read, a missing id attribute gives -1.
        id=reader.getIntAttribute(null, "id", -1);
        key=reader.getAttribute(null, "key", null);
        value=reader.getAttribute(null, "value", null);
        reader.popContext();
    }
    /**Reads member elements of this element*/
    public final void readLists(ElementReader reader)throws ParseException2{
        reader.pushContext( this);
        // Each list stays null when its member element is absent at the current position.
        boolean hasAttributes=reader.getMapping(33).matches(reader);
        Vector childList=null;
        Vector attributeList;
        if (!hasAttributes){
            attributeList=null;
        } else {
            attributeList=GeometryParsers.createList(reader);
            GeometryParsers.readCurveMembers(attributeList,reader);
        }
        attributes=attributeList;
        // Checked after the attribute members, so child members must follow them in the input.
        if (reader.getMapping(34).matches(reader)){
            childList=GeometryParsers.createList(reader);
            GeometryParsers.readSurfaceMembers(childList,reader);
        }
        children=childList;
        reader.popContext();
    }
    public NodeIterator iterator(){return new NodeIterator(this);}
}
