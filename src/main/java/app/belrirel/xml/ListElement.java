/*
 * Base element with a name and a raw Vector of children whose element type is not declared.
 */
package app.belrirel.xml;

import java.util.Vector;

public abstract class ListElement extends BaseElement
{
	public Vector children;
}
