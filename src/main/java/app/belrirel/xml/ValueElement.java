/*
 * Text element whose text is the body of a nested value child rather than an attribute.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

public class ValueElement extends TextElement
{
	public static ValueElement create( ElementReader context )
	{
		return new ValueElement();
	}
	
	
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		reader.popObject();
	}
	
	
	/**
	 * Child items are read first and then the value child, so this order must match the order in
	 * the XML; the value body becomes text.
	 */
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.pastStartTag( null, "value" );
		this.text = reader.readText();
		reader.pastEndTag( null, "value" );
		reader.popObject();
	}
}
