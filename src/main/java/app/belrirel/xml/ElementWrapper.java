/*
 * Serializable holder for one Ifoi, read by handing the reader to the mapper it returns for 36.
 */
package app.belrirel.xml;

import binding.ParseException2;
import xml.ElementReader;

import java.io.Serializable;

@SuppressWarnings( "serial" )
public class ElementWrapper implements Serializable
{
	public Ifoi content;
	
	
	public static ElementWrapper create( ElementReader c )
	{
		return new ElementWrapper();
	}
	
	
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		
		// Passing null makes that mapper create the object; the cast throws if the result is not
		// an Ifoi.
		this.content = (Ifoi) reader.getMapper( 36 ).readValue( null, reader );
		
		reader.popObject();
	}
}
