package drawablecompat;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper for accessing features in {@link Drawable}.
 */
public final class DrawableCompat {

    /**
     * Compatibility wrapper for {@link Drawable#setAutoMirrored(boolean)}.
     */
    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        DrawableStateCompat.setAutoMirrored(drawable, mirrored);
    }

    /**
     * Compatibility wrapper for {@link Drawable#isAutoMirrored()}.
     *
     * @return true if this drawable contains a state that determines whether it should be mirrored
     */
    public static boolean isAutoMirrored(Drawable drawable) {
        return DrawableStateCompat.isAutoMirrored(drawable);
    }

    /**
     * Compatibility wrapper for {@link Drawable#jumpToCurrentState()}.
     */
    @Deprecated
    public static void jumpToCurrentState(Drawable drawable) {
        // Kept deprecated, and it calls the drawable directly.
        drawable.jumpToCurrentState();
    }

    /**
     * Specifies the hotspot's location within the drawable.
     *
     * @param x The X coordinate of the center of the hotspot
     * @param y The Y coordinate of the center of the hotspot
     */
    public static void setHotspot(Drawable drawable, float x, float y) {
        DrawableApi21.setHotspot(drawable, x, y);
    }

    /**
     * Sets the bounds to which the hotspot is constrained, if they should be
     * different from the drawable bounds.
     *
     * @param left   position in pixels of the left bound
     * @param top    position in pixels of the top bound
     * @param right  position in pixels of the right bound
     * @param bottom position in pixels of the bottom bound
     */
    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        DrawableApi21.setHotspotBounds(drawable, left, top, right, bottom);
    }

    /**
     * Compatibility wrapper for {@link Drawable#setLayoutDirection(int)}.
     *
     * @param layoutDirection the resolved layout direction for the drawable
     * @return true if the layout direction change has caused the appearance of the drawable to
     * change such that it needs to be re-drawn, false otherwise
     */
    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        // The redraw flag comes straight from the drawable.
        return LayoutDirectionCompat.setLayoutDirection(drawable, layoutDirection);
    }

    /**
     * Compatibility wrapper for {@link Drawable#getLayoutDirection()}.
     */
    public static int getLayoutDirection(Drawable drawable) {
        return LayoutDirectionCompat.getLayoutDirection(drawable);
    }

    /**
     * Apply a theme to this Drawable as specified in a resource.
     *
     * @param drawable The drawable to apply the theme to.
     * @param t        The theme to apply.
     * @see Drawable#applyTheme(Resources.Theme)
     */
    public static void applyTheme(Drawable drawable, Resources.Theme t) {
        DrawableApi21.applyTheme(drawable, t);
    }

    /**
     * Returns whether the Drawable needs to perform additional inflation steps.
     *
     * @param drawable The drawable to check for a theme.
     * @return true if this Drawable has a theme and additional inflation steps
     * are required, false otherwise
     * @see Drawable#canApplyTheme()
     */
    public static boolean canApplyTheme(Drawable drawable) {
        return DrawableApi21.canApplyTheme(drawable);
    }

    /**
     * Inflate this Drawable from an XML resource optionally styled by a theme.
     *
     * @param drawable The drawable to inflate.
     * @param r        Resources used to resolve attribute values
     * @param parser   XML parser from which to inflate this Drawable
     * @param attrs    Base set of attribute values
     * @param t        Theme to apply, may be {@code null}
     * @throws XmlPullParserException
     * @throws IOException
     * @see Drawable#inflate(Resources, XmlPullParser, AttributeSet, Resources.Theme)
     */
    public static void inflate(Drawable drawable, Resources r, XmlPullParser parser,
                               AttributeSet attrs, Resources.Theme t) throws XmlPullParserException, IOException {
        // A null theme is forwarded unchanged, and parser and I/O exceptions propagate to the
        // caller as thrown.
        DrawableApi21.inflate(drawable, r, parser, attrs, t);
    }

    /**
     * Specifies a tint for {@code drawable}.
     * <p>
     * When specifying a tint, you may use a resolved color int or a theme
     * attribute reference containing a color value. If you define a custom
     * attribute in your theme with the necessary type, be sure to resolve it
     * using {@link android.content.res.TypedArray#getColor(int, int)}.
     *
     * @param drawable The drawable to tint.
     * @param tint     A tint color.
     * @see Drawable#setTint(int)
     */
    public static void setTint(Drawable drawable, int tint) {
        DrawableApi21.setTint(drawable, tint);
    }

    /**
     * Specifies a tint for {@code drawable} as a color state list.
     * <p>
     * When specifying a tint, you may use a resolved color int or a theme
     * attribute reference containing a color value. If you define a custom
     * attribute in your theme with the necessary type, be sure to resolve it
     * using {@link android.content.res.TypedArray#getColor(int, int)}.
     *
     * @param drawable The drawable to tint.
     * @param tint     A tint color state list.
     * @see Drawable#setTintList(ColorStateList)
     */
    public static void setTintList(Drawable drawable, ColorStateList tint) {
        // The list is passed through as given, including null.
        DrawableApi21.setTintList(drawable, tint);
    }

    /**
     * Specifies a tint mode for {@code drawable}.
     *
     * @param drawable The drawable to tint.
     * @param tintMode A {@link android.graphics.PorterDuff.Mode} to use for
     *                 tinting {@code drawable}, may be {@code null} to clear.
     * @see Drawable#setTintMode(PorterDuff.Mode)
     */
    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        DrawableApi21.setTintMode(drawable, tintMode);
    }

    /**
     * Get the alpha value of {@code drawable}.
     *
     * @param drawable The drawable to get result alpha value.
     */
    public static int getAlpha(Drawable drawable) {
        return DrawableStateCompat.getAlpha(drawable);
    }

    /**
     * Get the current color filter.
     *
     * @return current color filter, or null if none set
     */
    public static ColorFilter getColorFilter(Drawable drawable) {
        return DrawableApi21.getColorFilter(drawable);
    }

    /**
     * Clear the color filter for {@code drawable}.
     */
    public static void clearColorFilter(Drawable drawable) {
        // This calls the drawable directly without going through a nested helper class.
        drawable.clearColorFilter();
    }

    /**
     * Accessors for alpha, auto-mirroring and child drawables.
     */
    public static class DrawableStateCompat {
        /**
         * The index is passed to the container state unchecked.
         */
        public static Drawable getChild(DrawableContainer.DrawableContainerState state, int index) {
            return state.getChild(index);
        }

        public static Drawable getDrawable(InsetDrawable drawable) {
            return drawable.getDrawable();
        }

        public static boolean isAutoMirrored(Drawable drawable) {
            return drawable.isAutoMirrored();
        }

        public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
            drawable.setAutoMirrored(mirrored);
        }

        public static int getAlpha(Drawable drawable) {
            return drawable.getAlpha();
        }
    }

    /**
     * Accessors for the layout direction of a drawable.
     */
    public static class LayoutDirectionCompat {
        public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
            return drawable.setLayoutDirection(layoutDirection);
        }

        public static int getLayoutDirection(Drawable drawable) {
            return drawable.getLayoutDirection();
        }
    }

    /**
     * One-to-one forwarding to Drawable for the hotspot, theme, inflation, tint and color filter
     * calls exposed above.
     */
    public static class DrawableApi21 {
        public static void setHotspot(Drawable drawable, float x, float y) {
            drawable.setHotspot(x, y);
        }

        public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }

        public static void applyTheme(Drawable drawable, Resources.Theme t) {
            drawable.applyTheme(t);
        }

        public static boolean canApplyTheme(Drawable drawable) {
            return drawable.canApplyTheme();
        }

        public static void inflate(Drawable drawable, Resources r, XmlPullParser parser,
                                   AttributeSet attrs, Resources.Theme t) throws XmlPullParserException, IOException {
            drawable.inflate(r, parser, attrs, t);
        }

        public static void setTint(Drawable drawable, int tint) {
            drawable.setTint(tint);
        }

        public static void setTintList(Drawable drawable, ColorStateList tint) {
            drawable.setTintList(tint);
        }

        public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            drawable.setTintMode(tintMode);
        }

        /**
         * This is null when no color filter is set.
         */
        public static ColorFilter getColorFilter(Drawable drawable) {
            return drawable.getColorFilter();
        }
    }

    /**
     * Returns the drawable held by a {@link DrawableWrapper}, or the drawable itself
     * if it is not wrapped.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Drawable> T unwrap(Drawable drawable) {
        // Only one layer is removed. If the wrapped drawable is itself a DrawableWrapper, that
        // inner wrapper is returned. A null input is returned as null.
        if (drawable instanceof DrawableWrapper) {
            drawable = ((DrawableWrapper) drawable).getWrappedDrawable();
        }
        // This cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) drawable;
    }

    public static Drawable toDrawable(Drawable drawable) {
        // Returns the same instance, with no copy or wrapper.
        return drawable;
    }
}
