/*
 * Text element whose text comes from the value attribute, read after the header attributes;
 * writeTo reads its child items.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

public class LinkElement extends TextElement
{
	public static LinkElement create( ElementReader context )
	{
		return new LinkElement();
	}
	
	
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		// Uses textAttribute, whereas StringElement reads the same attribute in optional form.
		text = reader.textAttribute( null, "value" );
		reader.popObject();
	}
	
	
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.popObject();
	}
}
