package app.belrirel.xml;

import geo.shape.GeometryParsers;
import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import tree.AbstractElement;
import tree.Element;
import xml.ElementReader;

/**Base element holding an id, a key and a list of member elements*/
public abstract class AbstractNamedElement extends AbstractElement implements Serializable {
	/**
	 * items is null rather than empty when there are no members, and getChildCount then returns 0.
	 */
	public Vector items; public String key; public int id; public int getChildCount(){return items==null? 0:items.size();}
	public Element getChild(int i){return (Element)items.get(i);}
	public int getId(){return id;}
	public String getKey(){return key;}
	/**Reads attributes of this element, and does not read member elements*/
	public final void readHeader(ElementReader reader)throws ParseException2{
		reader.pushContext(this);
		key=reader.getAttribute(null,"key",null);
		// A missing id attribute gives 0.
		id=reader.getIntAttribute(null,"id",0);
		reader.popContext();
	}
	/**Reads member elements of this element*/
	public final void readItems(ElementReader reader)throws ParseException2{
		reader.pushContext(this);
		Vector list;
		// Member elements are read only if the member mapping matches at the current position;
		// otherwise items is cleared to null.
		if(!reader.getMapping(17).matches(reader)){list=null;}else{
			list=GeometryParsers.createList( reader); GeometryParsers.readGeometryMembers(list,reader);
		}
		items=list;
		reader.popContext();
	}
}
