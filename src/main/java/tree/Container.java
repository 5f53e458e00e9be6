/*
 * Marks an element as a container, adding no members.
 */
package tree;

public interface Container extends Element {}
