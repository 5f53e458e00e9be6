/*
 * Looks up an element of an SVG document by its id.
 */
package com.briravio.android.gles;

public interface SvgDocument {
	public SvgElement getElementById(String id);
}
