/*
 * Stream opener that also turns a path into a resolved string.
 */
package resource;

public interface PathResolver extends StreamOpener
{
	String resolve(String path, boolean firstAccess);
}
