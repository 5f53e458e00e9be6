/*
 * Final cache from any key object to a drawable, constructible only within this package.
 */
package binder;

import android.graphics.drawable.Drawable;

import app.collect.BoundedCache;

/**
 * Cache of drawables.
 */

public final class DrawableCache extends BoundedCache<Object, Drawable>
{
	protected DrawableCache()
	{
		super(0);
	}
}
