/*
 * Named element holding one boolean, read from the value attribute and returned as the text true
 * or false.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

public class BooleanElement extends AbstractNamedElement
implements tree.BooleanElement
{
	public boolean flag;
	
	
	public static BooleanElement create( ElementReader context )
	{
		return new BooleanElement();
	}
	
	
	@Override
	public String getText()
	{
		return flag? "true": "false";
	}
	
	
	@Override
	public boolean getValue()
	{
		return flag;
	}
	
	
	/**
	 * Header attributes are read before value, and this object stays pushed on the reader for the
	 * whole read.
	 */
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		flag = reader.booleanAttribute( null, "value" );
		reader.popObject();
	}
	
	
	/**
	 * Reads the child items while this object is pushed as the current object.
	 */
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.popObject();
	}
}
