/*
 * Emits small JavaScript variable declarations for a before/after view, each from one layout
 * lookup at key 555 with a different index. It also maps the orientation value at index 3 to tree
 * children and to a score. Labels and orientation go into single-quoted string literals, while the
 * separator is written bare, so it must already be valid script such as a number. The Layout is
 * looked up in the context object list on every call, and nothing is kept between calls.
 */
package app.page;

import request.Request;
import app.layout.Layout;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import tree.Attribute;
import tree.ElementLookup;
import tree.Tree;

public abstract class OrientationScriptBase extends Slideshow implements Resolver.ScoreFunction {
	
	/**
	 * Labels come from indices 1 and 2 of the same lookup. Each declaration begins on a new line,
	 * so the result can be appended after other script.
	 */
	public String buildBeforeAfterLabelScript(Tree parameters, ObjectList context)
	{
		StringBuffer sb = new StringBuffer();
		
		final Layout layout = context.findInstance(Layout.class);
		sb.append("\nvar beforeLabel = '").append(ElementLookup.findElementKeyAt(parameters, layout, 555, 1)).append("';\n");
		sb.append("var afterLabel = '").append(ElementLookup.findElementKeyAt(parameters, layout, 555, 2)).append("';\n");
		
		return sb.toString();
	}
	
	public String buildOrientationScript(Tree parameters, ObjectList context)
	{
		StringBuffer sb = new StringBuffer();
		
		final String orientStr = ElementLookup.findElementKeyAt(parameters, context.findInstance(Layout.class), 555, 4);
		sb.append("\nvar beforeAfterOrientation = '").append(orientStr).append("';\n");
		
		return sb.toString();
	}
	
	public String buildSeparatorScript(Tree parameters, ObjectList context)
	{
		StringBuffer sb = new StringBuffer();
		
		final String separatorStr = ElementLookup.findElementKeyAt(parameters, context.findInstance(Layout.class), 555, 5);
		sb.append("\nvar beforeAfterSeparatorPosition = ").append(separatorStr).append(";\n");
		
		return sb.toString();
	}
	
	/**
	 * This method, getAlternateOrientation and score read the same lookup and must
	 * stay in step. Landscape maps to children 2, 1 and index 0, portrait to 4, 3 and 1. A null
	 * lookup result throws on equals.
	 */
	public Attribute getOrientationForScreen(Tree parameters, ObjectList context)
	{
		final String orientStr;
		final Layout layout = context.findInstance(Layout.class);
		orientStr = ElementLookup.findElementKeyAt(parameters, layout, 555, 3);
		
		// "paysage" (landscape) is also the fallback
		if (orientStr.equals("paysage")) {
			return parameters.getChildNode(2);
		} else if (orientStr.equals("portrait")) {
			return parameters.getChildNode(4);
		} else {
			return parameters.getChildNode(2);
		}
	}
	
	/**
	 * Picks the child one below the one getOrientationForScreen picks for the same value: 1
	 * instead of 2, and 3 instead of 4.
	 */
	public Attribute getAlternateOrientation(Tree parameters, ObjectList context) {
		final String orientStr;
		final Layout layout = context.findInstance(Layout.class);
		orientStr = ElementLookup.findElementKeyAt(parameters, layout, 555, 3);
		
		if (orientStr.equals("paysage")) {
			return parameters.getChildNode(1);
		} else if (orientStr.equals("portrait")) {
			return parameters.getChildNode(3);
		} else {
			return parameters.getChildNode(1);
		}
	}
	
	@Override
	public int score(Request parameters, Resolver.Context2 context) {
		final String orientStr;
		// Both arguments are cast, so score needs the request to be a Tree and the context an
		// ObjectList; any other runtime type throws ClassCastException.
		final Layout layout = ((ObjectList) context).findInstance(Layout.class);
		orientStr = ElementLookup.findElementKeyAt((Tree) parameters, layout, 555, 3);
		
		if (orientStr.equals("paysage")) {
			return 0;
		} else if (orientStr.equals("portrait")) {
			return 1;
		} else {
			return 0;
		}
	}
	
}
