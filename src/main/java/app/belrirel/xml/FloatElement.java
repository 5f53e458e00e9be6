/*
 * Named element holding one float from the value attribute, available both as the number and as
 * Float.toString text.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

public class FloatElement extends AbstractNamedElement implements tree.FloatElement
{
	public float number;
	
	
	public static FloatElement create( ElementReader context )
	{
		return new FloatElement();
	}
	
	
	@Override
	public float getValue()
	{
		return this.number;
	}
	
	
	@Override
	public String getText()
	{
		// Float.toString gives 1.5f as "1.5", 1.0f as "1.0" and 1.0E10f in exponent form as
		// "1.0E10".
		return Float.toString( number );
	}
	
	
	/**
	 * Header attributes are read before value while this object is pushed on the reader.
	 */
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		this.number = reader.floatAttribute( null, "value" );
		reader.popObject();
	}
	
	
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.popObject();
	}
}
