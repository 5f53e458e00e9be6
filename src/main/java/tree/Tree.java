/*
 * Declares a bounded, serializable request tree with attributes, children, elements, geometry,
 * style and descriptive text. Several default methods are plain aliases: getNode forwards to
 * getAttribute, while getLabel, getRouteId and getText all return getDescription. An
 * implementation that overrides getDescription therefore changes all three.
 */
package tree;

import java.io.Serializable;

import geometry.Bounded;
import geometry.Geometry;

import request.Request;

public interface Tree extends Bounded, Request, Serializable {
  public Node getAttributes(int index);
  /** The attribute list with the given id. */
  default Node getNode(int id) {
    return getAttribute(id);
  }
  public int getChildCount();
  public Geometry getProperties();
  public Style getStyle();
  public int getVersion();
  public Element getElement(int idKey);
  public boolean isRoot();
  public int getLevel();
  public String getId();
  public Element getChild(int index);
  public Node getAttribute(int index);
  public Attribute getChildNode(int deep);
  public String getName();
  public String getDescription();
  /** The item's text (a route's subtitle, a quiz question): its description. */
  default String getLabel() {
    return getDescription();
  }
  /**
   * A route id is the description unless an implementation overrides this.
   */
  default String getRouteId() {
    return getDescription();
  }
  /**
   * Also satisfies callers that want plain text by returning the description.
   */
  default String getText() {
    return getDescription();
  }
}
