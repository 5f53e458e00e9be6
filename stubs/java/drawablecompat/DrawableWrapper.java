// Stand-in for androidx's WrappedDrawable (renamed here): a drawable that wraps another.
package drawablecompat;

import android.graphics.drawable.Drawable;

public interface DrawableWrapper {

    Drawable getWrappedDrawable();
}
