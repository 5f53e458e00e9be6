/*
 * Holds fixed int arrays and small int index constants that other code reads by name; nothing here
 * computes or changes them.
 */
package app.resources;

public final class StyleableIds {
   /**
    * final fixes only each array reference, so the elements stay writable and every reader sees
    * the same shared array.
    */
   public static final int[] styleableAttrsA = new int[] {16843173, 16843551, 16844359, 2130903082, 2130903553};

   public static final int[] styleableAttrsB = new int[] {2130903460, 2130903461, 2130903462, 2130903463, 2130903464, 2130903465, 2130903466};

   public static final int[] styleableAttrsC = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130903458, 2130903467, 2130903468, 2130903469, 2130904038};

   public static final int[] styleableAttrsD = new int[] {16842755, 16842960, 16842961};

   /**
    * H holds D's first and last entries, in the same order.
    */
   public static final int[] styleableAttrsH = new int[] {16842755, 16842961};

   public static final int[] styleableAttrsK = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

   public static final int[] styleableAttrsL = new int[] {16843173, 16844052};

   public static final int indexZero = 0;

   public static final int indexOne = 1;

   public static final int indexTwo = 2;

   public static final int altIndexZero = 0;

   public static final int altIndexOne = 1;
}
