/*
 * Maps an ifoi XML element onto an Ifoi, the type that ElementWrapper stores. Attributes come from
 * the start tag, and children from between it and the end tag.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class IfoiSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		// A supplied object is filled in place rather than replaced, so a caller can reuse an
		// existing Ifoi.
		if( object == null )
			object = Ifoi.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "ifoi" );
		((Ifoi) object).readAttributes( reader );
		reader.pastStartTag( null, "ifoi" );
		((Ifoi) object).readChildren( reader );
		reader.pastEndTag( null, "ifoi" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		return context.isAt( null, "ifoi" );
	}
}
