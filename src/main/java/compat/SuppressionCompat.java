/*
 * Attaches one throwable to another as suppressed, through Throwable.addSuppressed when the
 * Android SDK level read at class load is at least 19 or unknown, and through the superclass
 * otherwise.
 */
package compat;

public class SuppressionCompat extends b8.a_2 {
   @Override
   public void a(Throwable cause, Throwable exception) {
      if (this.isSdkAtLeast(19)) {
         cause.addSuppressed(exception);
      } else {
         super.a(cause, exception);
      }
   }

   public final boolean isSdkAtLeast(int version) {
      Integer sdkInt = SuppressionCompat.BuildVersion.SDK_INT;
      // A null level, left when the field could not be read or was not positive, counts as new
      // enough.
      return sdkInt == null || sdkInt.intValue() >= version;
   }

   public static final class BuildVersion {
      public static final SuppressionCompat.BuildVersion INSTANCE = new SuppressionCompat.BuildVersion();
      public static final Integer SDK_INT;

      static {
         // Read through reflection so the class also loads where android.os.Build is absent
         Integer sdkInt;
         try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (value instanceof Integer) {
               sdkInt = (Integer) value;
            } else {
               sdkInt = null;
            }
         } catch (Throwable e) {
            sdkInt = null;
         }

         // Zero or negative values are treated as unknown.
         SDK_INT = sdkInt != null && sdkInt.intValue() > 0 ? sdkInt : null;
      }
   }
}
