package x8;

/**
 * Stand-in for Processing's font class (renamed), also under the name graphics.Font. Nothing is
 * drawn, so a font is its size; text metrics follow from it.
 */
public class a_2 {
  public final float size;

  public a_2(float size) {
    this.size = size;
  }
}
