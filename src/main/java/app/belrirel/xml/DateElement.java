/*
 * Named element holding one date, parsed from the value attribute and returned as yyyy-MM-dd text.
 */
package app.belrirel.xml;

import binding.DiaporamaUtils;
import binding.ParseException2;
import tree.TimestampElement;
import xml.ElementReader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A single date value
 * 
 */
public class DateElement extends AbstractNamedElement implements TimestampElement
{
	public Date date;
	
	
	public static DateElement create( ElementReader context )
	{
		return new DateElement();
	}
	
	
	/**
	 * Tries the primary parser first and calls the fallback parser only when the first throws
	 * ParseException2. If the fallback also fails, its exception goes to the caller.
	 */
	public static Date parseDate( String s ) throws ParseException2
	{
		try
		{
			return DiaporamaUtils.parseDate( s );
		}
		catch( ParseException2 e )
		{
			return DiaporamaUtils.parseFallbackDate( s );
		}
	}


	@Override
	public Date getDate() {
		return this.date;
	}
	
	
	@Override
	public String getText()
	{
		// An unset date gives empty text instead of reaching the formatter with null.
		if( this.date == null )
			return "";
		
		// No time zone is set, so the default zone applies, unlike DateTimeElement's GMT; the
		// printed day can depend on the device's zone.
		SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd" );
		
		return f.format( date );
	}
	
	
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		this.date = parseDate( reader.textAttribute( null, "value" ) );
		reader.popObject();
	}
	
	
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.popObject();
	}
}
