/*
 * Named element whose text is held in one public field and returned unchanged, which may be null.
 */
package app.belrirel.xml;

public abstract class TextElement extends AbstractNamedElement
{
	public String text;
	
	
	@Override
	public String getText()
	{
		return text;
	}
}
