/*
 * SVG element exposing x, y, z coordinates and setting attributes by name.
 */
package com.briravio.android.gles;

public interface SvgElement {
	public float getX();
	public float getY();
	public float getZ();
	
	public void setAttribute(String attrId, String value);
}
