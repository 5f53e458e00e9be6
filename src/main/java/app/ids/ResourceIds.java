/*
 * Integer identifier constants; because they are compile-time constants, their values are inlined
 * where used.
 */
package app.ids;

public final class ResourceIds {

    public static final int drawableId = 2130903743;
    public static final int layoutId = 2130903082;
    public static final int stringId = 2130903553;
}
