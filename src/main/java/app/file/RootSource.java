/*
 * Contract for getting and setting a primary and a secondary path resolver.
 */
package app.file;

import resource.PathResolver;

public interface RootSource
{
	public void setPrimary(PathResolver resolver);
	public PathResolver getSecondary();
	public PathResolver getPrimary();
	public void setSecondary(PathResolver resolver);
}
