/*
 * Named element holding one optional string from the value attribute, returned as its text;
 * writeTo reads its child items.
 */
package app.belrirel.xml;

import binding.ParseException2;
import tree.Container;
import xml.ElementReader;

public class StringElement extends AbstractNamedElement implements Container
{
	public String value;
	
	
	public static StringElement create( ElementReader context )
	{
		return new StringElement();
	}
	
	
	@Override
	public String getText()
	{
		return this.value;
	}
	
	
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		// If the value attribute is missing, value stays null, so getText returns null rather than
		// an empty string.
		this.value = reader.optionalTextAttribute( null, "value", null );
		reader.popObject();
	}
	
	
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.popObject();
	}
}
