/*
 * Maps an mvenumTopic XML element onto a MultiEnumTopic. readFields runs while the start tag is
 * current and writeFields after it; then the end tag is passed and the object returned.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MvenumTopicSerializer implements Mapper, Mapping
{
	@Override
	public final Object readValue( Object object, ReaderContext context ) throws ParseException2
	{
		// A null object means a fresh MultiEnumTopic is created. Otherwise the caller's instance
		// is filled, and it must be a MultiEnumTopic or the cast throws.
		if( object == null )
			object = MultiEnumTopic.create( (ElementReader) context );
		
		ElementReader reader = (ElementReader) context;
		
		reader.toStartTag( null, "mvenumTopic" );
		((MultiEnumTopic) object).readFields( reader );
		reader.pastStartTag( null, "mvenumTopic" );
		((MultiEnumTopic) object).writeFields( reader );
		reader.pastEndTag( null, "mvenumTopic" );
		
		return object;
	}
	
	
	@Override
	public final boolean readMatches( ReaderContext context ) throws ParseException2
	{
		return context.isAt( null, "mvenumTopic" );
	}
}
