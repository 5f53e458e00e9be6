/*
 * Subclasses supply attribute indices through abstract getters, and getNavigationUrls uses them to
 * build a two-element "next" link. Slot 0 holds a getInfoFoi URL built from the ids stored under a
 * node attribute, and slot 1 holds its label. The quiz attribute is used first; the POI-next
 * attribute is read only when no quiz link was built. The result is null when neither attribute
 * yields a link.
 */
package app.page;

import app.web.Localizer;
import tree.Node;
import tree.Text;
import tree.Tree;

public abstract class PoiNavigation extends QuizContent {
	public abstract int getPoiTypeIndex();

	public abstract int getVideoTypeIndex();

	public abstract int getAudioTypeIndex();

	public abstract int getImageTypeIndex();

	public abstract int getPoiNextIndex();

	public abstract int getQuizNextIndex();

	public String[] getNavigationUrls(Tree tree) {
		String[] navigationUrls = null;

		int quizIndex = getQuizIndex();
		if (quizIndex != -1) {
			Node node = tree.getAttribute(quizIndex);
			if (node != null && node.getChildCount() != 0) {
				Text text = node.getAttributeAt(0);
				if (text != null) {
					String linkedUrl = text.getContent();
					if (node.getChildCount() > 1) {
						for (int i = 1; i < node.getChildCount(); i++) {
							// Children "12", "34" and "56" give "12&id1=34&id2=56".
							linkedUrl += "&id" + i + "=" + node.getAttributeAt(i).getContent();
						}
					}

					navigationUrls = new String[2];

					navigationUrls[0] = "getInfoFoi?id=" + linkedUrl + "&TS=" + System.currentTimeMillis();

					quizIndex = getQuizNextIndex();
					if (quizIndex != -1) {
						// The label comes from the element at the quiz-next index, falling back to
						// "quiz.next" when empty. When that index is -1, slot 1 stays null.
						navigationUrls[1] = tree.getElement(quizIndex).getText();
						if (navigationUrls[1] == null || navigationUrls[1].length() == 0) {
							navigationUrls[1] = Localizer.translate("quiz.next");
						}
					}
				}
			}
		}

		if (navigationUrls == null) {
			int poiIndex = getPoiNextIndex();
			if (poiIndex != -1) {
				Node node = tree.getAttribute(poiIndex);
				if (node != null && node.getChildCount() != 0) {
					Text text = node.getAttributeAt(0);
					if (text != null) {
						String linkedUrl = text.getContent();
						if (node.getChildCount() > 1) {
							for (int i = 1; i < node.getChildCount(); i++) {
								linkedUrl += "&id" + i + "=" + node.getAttributeAt(i).getContent();
							}
						}

						navigationUrls = new String[2];

						navigationUrls[0] = "getInfoFoi?id=" + linkedUrl + "&TS=" + System.currentTimeMillis();
						navigationUrls[1] = Localizer.translate("poi.next");
						return navigationUrls;
					}
				}
			}
		}

		return navigationUrls;
	}

	public abstract int getQuizIndex();

	public abstract int getQuizTypeIndex();

	public abstract int getQuizResultIndex();

	public abstract int getQuizStepIndex();

	public abstract int getQuizScoreIndex();

	public abstract int getSubIndex(int i);

	public abstract int getSubNextIndex(int i);

}
