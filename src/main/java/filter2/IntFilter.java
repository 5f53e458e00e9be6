/*
 * Name filter that can also accept or reject an integer value.
 */
package filter2;

public interface IntFilter extends NameFilter
{
	boolean accept(int value);
}
