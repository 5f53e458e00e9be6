package com.briravio.android.gles;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The interface SVG of a map mode (its buttons and warnings) as the renderer holds it: the player
 * shows or hides its elements by id. Drawing it is the native engine's part.
 */
public class InterfaceDocument implements SvgDocument {

	public final Document document;

	public InterfaceDocument(Document document) {
		this.document = document;
	}

	/** The document of an interface SVG file, or null when it can't be read. */
	public static InterfaceDocument read(String svgPath) {
		try {
			return new InterfaceDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(svgPath)));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public SvgElement getElementById(String id) {
		NodeList elements = document.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			final Element element = (Element) elements.item(i);
			if (id.equals(element.getAttribute("id"))) {
				return new SvgElement() {
					public float getX() {
						return number("x");
					}

					public float getY() {
						return number("y");
					}

					public float getZ() {
						return 0;
					}

					public float number(String name) {
						String value = element.getAttribute(name);
						return value.length() == 0 ? 0 : Float.parseFloat(value);
					}

					public void setAttribute(String attrId, String value) {
						element.setAttribute(attrId, value);
					}
				};
			}
		}
		return null;
	}
}
