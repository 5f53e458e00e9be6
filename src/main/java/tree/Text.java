package tree;

/**
 * Holder for a string content value.
 */
public interface Text {
  public String getContent();

  default String getValue() {
    return getContent();
  }
}
