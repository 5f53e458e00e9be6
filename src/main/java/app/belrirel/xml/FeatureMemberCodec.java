/*
 * Unwraps featureMember elements into ElementWrapper objects; matches tests the reader position.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class FeatureMemberCodec implements Mapper,Mapping {
	public final boolean matches(ReaderContext rc)throws ParseException2 {
		return rc.isAt(null,"featureMember");
	}
	/**Reads a featureMember element*/
	public final Object read(Object v,ReaderContext r)throws ParseException2{
		ElementWrapper t=(ElementWrapper)(v==null?ElementWrapper.create((ElementReader)r):v);
		ElementReader re=((ElementReader)r);
		// Here the start tag is consumed first, then readFrom alone reads the content; there is no
		// requireStart check or writeTo call.
		re.startElement(null,"featureMember");
		t.readFrom(re);
		re.endElement(null,"featureMember");
		return t;
	}
}
