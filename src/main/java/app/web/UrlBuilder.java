/*
 * Builds a page URL from a tree and the request parameters kept in slides. It first writes pid,
 * lang, the history mode parameter and optional gb and onresume values. Then it renumbers the idN
 * values and adds the non-empty texts of the layout's first slot as ql1 parameters. Last, it
 * appends every remaining original parameter. A working copy of the parameters drops each key as
 * it is used, so no parameter appears twice.
 */
package app.web;

import app.history.HistoryStore;
import app.layout.Layout;
import app.layout.Slot;
import app.slideshow.model.ObjectList;
import tree.Node;
import tree.Text;
import tree.Tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class UrlBuilder extends BaseUrlParams {

	public String buildUrl(Tree t, ObjectList slides, String urlBase) {

		String rv = null;
		String value = null;
		int counter = 1;
		// The parameter map must be a HashMap. The removals below act on the clone, so params
		// stays readable throughout.
		Map params = slides.findInstance(Map.class);
		Map clone = (HashMap) ((HashMap) params).clone();

		Locale locale = new Locale((String) params.get("lang"));
		
		String gb=(String)params.get("gb");

		 String resumeOn=(String)params.get("onresume");

		rv = urlBase + (urlBase.indexOf("?") == -1 ? "?" : "&") + "pid="
				+ t.getId() + "&"
				+ "lang" + "="
				+ locale.getLanguage().toUpperCase(Locale.US) + "&" 
				+ HistoryStore.MODE_PARAM
				+ ( gb != null ? ("&gb=" + gb) : "" )+
				(resumeOn != null ?("&onresume="+resumeOn) : "");

		// These keys are already emitted above, or are dropped on purpose, so the final loop must
		// not append them. "h" is never written.
		clone.remove("id");
		clone.remove("pid");
		clone.remove("lang");
		clone.remove("h");
		clone.remove("gb");
		clone.remove("onresume");
		String paramKey = null;

		value = (String) params.get("id" + counter);

		// each "idN" value is passed on as "id", "id1", "id2", ...
		while (value != null && value.length() > 0) {

			// Shifts numbering down by one. id1=a and id2=b become "&id=a&id1=b", and the loop
			// stops at the first idN that is missing or empty.
			paramKey = "id" + (counter == 1 ? "" : "" + (counter - 1));
			rv += "&" + paramKey + "=" + value;
			clone.remove(paramKey);
			clone.remove("id" + counter);
			counter++;
			value = (String) params.get("id" + counter);
		}

		Layout layout = slides.findInstance(Layout.class);
		int[] belrirel = layout.getKeys();

		if (belrirel != null && belrirel.length != 0) {
			int ifoi = belrirel[0];
			// Only the first layout key is used, with the slot lookup's second argument set to 1.
			Slot slot = layout.findSlot(ifoi, 1);
			Node branch;
			Text term;
			if (slot != null) {
				branch = t.getAttribute(slot.getId());
				// Each child with non-empty text becomes ql1_<child index>, so the indexes can
				// skip. For example, an empty child 1 gives ql1_0 and ql1_2.
				for (int ii = 0; ii < branch.getChildCount(); ++ii) {

					term = branch.getAttributeAt(ii);
					if (term!=null && term.getContent() != null && term.getContent().length() != 0) {
						value = term.getContent();

						paramKey = "ql" + 1 + "_" + ii;
						rv += ((rv.indexOf("?") == -1 ? "?" : "&") + paramKey
								+ "=" + value);

						clone.remove(paramKey);
					}
				}
			}
		}

		Iterator ii = clone.keySet().iterator();

		String key, newParam;
		
		// The remaining keys come in HashMap order. Null values and the key "TS" are left out.
		while (ii.hasNext()) {
			key = (String) ii.next();
			newParam = (String) clone.get(key);
			if (newParam != null && !"TS".equals(key)) {
				rv += (rv.indexOf("?") == -1 ? "?" : "&") + key + "="
						+ newParam;
			}
		}

		return rv;
	}
}
