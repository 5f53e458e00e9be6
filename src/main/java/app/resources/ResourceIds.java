/*
 * Holds three fixed int ids that other code reads by name.
 */
package app.resources;

public final class ResourceIds {
   public static final int resourceIdA = 2131230904;

   public static final int resourceIdB = 2131231094;

   public static final int resourceIdC = 2131231179;
}
