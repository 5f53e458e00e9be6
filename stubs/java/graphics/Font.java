package graphics;

/** Stand-in: another spelling of Processing's font class (see x8.a_2). */
public class Font extends x8.a_2 {
  public Font(float size) {
    super(size);
  }
}
