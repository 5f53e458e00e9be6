/*
 * Named element holding one date-time from the value attribute, parsed and printed in GMT in the
 * pattern yyyy-MM-dd'T'HH:mm:ss.
 */
package app.belrirel.xml;

import binding.ParseException2;
import tree.DateElement;
import xml.ElementReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A single date-time value
 * 
 * yyyy-MM-dd'T'HH:mm:ss
 * Ex: 2015-08-21T14:10:00
 * 
 */
public class DateTimeElement extends AbstractNamedElement implements DateElement
{
	/**
	 * Both parsing and formatting use this zone, so 2015-08-21T14:10:00 read in and printed out
	 * gives the same text.
	 */
	public static final TimeZone GMT_ZONE = TimeZone.getTimeZone( "GMT" );
	
	public Date date;
	
	
	public static DateTimeElement create( ElementReader context )
	{
		return new DateTimeElement();
	}
	
	
	/**
	 * Tries three formats in turn and returns the first that parses: the pattern above, the
	 * locale's default date-time format, then a plain date, which yields midnight GMT. If all
	 * three fail, it prints the last error and returns null.
	 */
	public static Date parseDateTime( String s )
	{
		// format yyyy-MM-dd'T'HH:mm:ss
		SimpleDateFormat dateformat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
		dateformat.setTimeZone(GMT_ZONE);
		try
		{
			return dateformat.parse( s );
		}
		catch( ParseException e1 )
		{
		}
		
		// default date-time format
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		dateFormat.setTimeZone(GMT_ZONE);
		try
		{
			return dateFormat.parse( s );
		}
		catch( ParseException e2 )
		{
		}
		
		// format yyyy-MM-dd
		SimpleDateFormat df3 = new SimpleDateFormat( "yyyy-MM-dd" );
		df3.setTimeZone(GMT_ZONE);
		try
		{
			return df3.parse( s );
		}
		catch( ParseException e3 )
		{
			e3.printStackTrace();
		}
		
		return null;
	}


	@Override
	public Date getDate() {
		return this.date;
	}
	
	
	@Override
	public String getText()
	{
		if( this.date == null )
			return "";
		
		SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
		f.setTimeZone(GMT_ZONE);
		
		return f.format( date );
	}
	
	
	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readHeader( reader );
		// A null result leaves date null, which getText turns into empty text.
		this.date = parseDateTime( reader.textAttribute( null, "value" ) );
		reader.popObject();
	}
	
	
	public final void writeTo( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		readItems( reader );
		reader.popObject();
	}
}
