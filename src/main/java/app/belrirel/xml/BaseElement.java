/*
 * Text element with an extra name field; EnumElement fills it from enumName.
 */
package app.belrirel.xml;

public abstract class BaseElement extends TextElement
{
	public String name;
}
