/*
 * Builds a scheduled feature from a parsed document tree. The constructor takes the identifier
 * from the tree, then parseDocument copies in the version, category names, converted geometry and
 * recurrence rules. Each of these parts is optional and is skipped when absent.
 */
package app.schedule2;

import geometry.Geometry;

import tree.Element;
import tree.Node;
import tree.Tree;

import java.util.StringTokenizer;

public class DocumentFeature extends ScheduledFeature {

	public DocumentFeature(Tree doc) {
		super(doc.getId());
		this.parseDocument(doc);
	}

	/**
	 *
	 * @param doc Tree
	 */
	public void parseDocument(Tree doc) {
		if (doc != null) {
			Element elem = doc.getElement(1);
			if (elem != null) {
				// The text of element 1 must be a decimal integer, or Integer.parseInt throws out
				// of the constructor.
				super.updateVersion(Integer.parseInt(elem.getText()));
			}

			Node grp = doc.getAttribute(1);

			if (grp != null && grp.getChildCount() > 0) {
				int len = grp.getChildCount();
				String[] names = new String[len];
				for (int i = 0; i < len; i++) {
					names[i] = grp.getAttributeAt(i).getValue();
				}
				super.setCategories(names);
			}

			Geometry geom = doc.getProperties();
			if (geom != null) {
				super.setGeometry(GeometryConverter.convert(geom));
			}

			elem = doc.getElement(2);
			if (elem != null && elem.getText() != null &&
				elem.getText().length() > 0) {
				String data = elem.getText();
				if (data != null && data.length() > 0) {
					// Specs are separated by semicolons. A spec that is malformed inside throws
					// IllegalArgumentException, while a null result is skipped.
					StringTokenizer tk = new StringTokenizer(data,
							";");
					while (tk.hasMoreElements()) {
						String spec = tk.nextToken();
						if (spec != null && spec.length() > 0) {
							RecurrenceRule st = RecurrenceRule.parse(spec);
							if (st != null) {
								super.addPeriod(st);
							}
						}
					}
				}
			}
		}
	}

}
