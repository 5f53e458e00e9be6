/*
 * Plain mutable holder for a primary and a secondary path resolver; either may be null, and the
 * setters do no checks.
 */
package app.file;

import resource.PathResolver;

public class RootHolder implements RootSource
{
	public PathResolver primary;
	public PathResolver secondary;

	@Override
	public void setPrimary(PathResolver primary)
	{
		this.primary = primary;
	}

	@Override
	public PathResolver getSecondary()
	{
		return this.secondary;
	}

	@Override
	public PathResolver getPrimary()
	{
		return this.primary;
	}

	@Override
	public void setSecondary(PathResolver secondary)
	{
		this.secondary = secondary;
	}

}
