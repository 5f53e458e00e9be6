/*
 * Serializable attribute describing one resource read from XML attributes. getName returns the
 * hint, getValue returns the href, and equals compares by id, falling back to href when the id is
 * -1.
 */
package app.belrirel.xml;

import binding.ParseException2;
import tree.Attribute;
import xml.ElementReader;

import java.io.Serializable;

@SuppressWarnings( "serial" )
public class Resource implements Attribute, Serializable
{
	/**
	 * -1 means the resource has no id; equals then compares hrefs.
	 */
	public int id = -1;
	public String mimeType;
	public String href;
	public String title;
	public boolean internal = true;
	public boolean entryPoint = true;
	public boolean audio = false;
	public String hint = null;
	
	
	public static Resource create( ElementReader context )
	{
		return new Resource();
	}
	
	
	@Override
	public String getName()
	{
		return this.hint;
	}
	
	
	@Override
	public String getValue()
	{
		return this.href;
	}
	

	public final void readFrom( ElementReader reader ) throws ParseException2
	{
		reader.pushObject( this );
		// A missing id reads as the field's default of -1.
		this.id = reader.optionalIntAttribute( null, "id", -1 );
		// mimetype and href use the required form, while the other attributes fall back to the
		// same defaults as the field declarations.
		this.mimeType = reader.textAttribute( null, "mimetype" );
		this.href = reader.textAttribute( null, "href" );
		this.title = reader.optionalTextAttribute( null, "title", null );
		this.internal = reader.optionalBooleanAttribute( null, "internal", true );
		this.entryPoint = reader.optionalBooleanAttribute( null, "entryPoint", true );
		this.audio = reader.optionalBooleanAttribute( null, "audio", false );
		this.hint = reader.optionalTextAttribute( null, "hint", null );
		reader.popObject();
	}
	
	
	@Override
	public int getId()
	{
		return this.id;
	}
	
	
	@Override
	public boolean equals( Object object )
	{
		if( super.equals( object ) )
			return true;
		
		// Ids that differ always give false. For example, ids 5 and 5 give true whatever the hrefs
		// are. Two ids of -1 give true only if this href is non-null and equal to the other's, so
		// two id-less resources with null href are unequal.
		if( object instanceof Attribute )
		{
			Attribute a = (Attribute) object;
			
			// without an id, resources are equal only when their hrefs match
			if( this.getId() == a.getId() )
				return this.getId() == -1 && (this.getValue() == null || !this.getValue().equals( a.getValue() ))? false: true;
		}
		
		return false;
	}
}
