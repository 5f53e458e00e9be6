/*
 * Base element for an enumerated value: the value attribute becomes its text and the enumName
 * attribute its name.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

public class EnumElement extends BaseElement
{
	public static EnumElement create( ElementReader context )
	{
		return new EnumElement();
	}

	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		// Both use textAttribute rather than the optional form, so the reader decides what a
		// missing attribute does.
		this.text = reader.textAttribute( null, "value" );
		this.name = reader.textAttribute( null, "enumName" );
		reader.popObject();
	}
	
	
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.popObject();
	}
}
