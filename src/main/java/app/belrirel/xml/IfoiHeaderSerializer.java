/*
 * Maps an ifoiHeader XML element onto an IfoiHeader. Attributes are read at the start tag and
 * children between the start and end tags, and the object is returned whether it was passed in or
 * created.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class IfoiHeaderSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		if( object == null )
			object = IfoiHeader.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "ifoiHeader" );
		((IfoiHeader) object).readAttributes( reader );
		reader.pastStartTag( null, "ifoiHeader" );
		((IfoiHeader) object).readChildren( reader );
		reader.pastEndTag( null, "ifoiHeader" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		// Passes null as the namespace, as every tag call in this class does.
		return context.isAt( null, "ifoiHeader" );
	}
}
