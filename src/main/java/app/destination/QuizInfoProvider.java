/*
 * Handles POI quiz questions: it builds each item's shuffled answer choices and caches them in a
 * static map shared by all instances and threads. It also returns the feedback text for a
 * submitted answer, records good or bad answers when a stats recorder is present, and builds info
 * and list URLs. Answers travel as the strings "good", "bad1" and "bad2", which getQuizAnswers
 * writes into each choice URL and recordQuizAnswer reads back. Under layout key 60, slots 1 to 3
 * hold answer texts, slot 4 the good feedback, and slots 5 and 7 the bad feedback.
 */
package app.destination;

import app.layout.Layout;
import app.poi.PoiKeys;
import app.portal.PortalContext;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;
import app.stats.QuizStatsRecorder;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import tree.Attribute;
import tree.ElementLookup;
import tree.Node;
import tree.Text;
import tree.Tree;

public abstract class QuizInfoProvider extends PoiHelper {
	/**
	 * Keyed by item id. The first order stored for an id is the one returned afterwards, so answer
	 * positions stay the same between requests.
	 */
	public static ConcurrentHashMap<String, String[][]> quizAnswersCache = new ConcurrentHashMap<String, String[][]>();
	
	public String recordQuizAnswer(String answer, Tree item, ObjectList context) {
		Layout layout = context.findInstance(Layout.class);
		QuizStatsRecorder recorder = context.findInstance(QuizStatsRecorder.class);
		PortalContext pctx = context.findInstance(PortalContext.class);

		String origin = (String) pctx.getAttribute(PoiKeys.sourceKey);
		// Answers with no source attribute are recorded with origin "G".
		origin = (origin == null)? "G" : origin;
		
		if(isGoodAnswer(answer) == 1) {
			String goodAnswer = ElementLookup.findElementKeyAt(item, layout, 60, 4);
			
			if(recorder != null)
				recorder.record(item.getId(), "QAG", origin, item.getName());
			
			return goodAnswer;
		}
		else {
			String badAnswer;
			int slot = getAnswerSlot(answer);
			
			// "bad1", in any case, reads slot 5. Any other bad answer reads slot 7, falling back
			// to slot 5 when slot 7 is missing or empty.
			if(slot == 1) {
				badAnswer = ElementLookup.findElementKeyAt(item, layout, 60, 5);
			} 
			else {
				badAnswer = ElementLookup.findElementKeyAt(item, layout, 60, 7);
				
				if (badAnswer == null || badAnswer.length() == 0) {
					badAnswer = ElementLookup.findElementKeyAt(item, layout, 60, 5);
				}
			}
			
			if(recorder != null)
				recorder.record(item.getId(), "QAB", origin, item.getName());
			
			return badAnswer;
		}
	}

	public String[][] getQuizAnswers(Tree item, Context2 context) {
		String[][] answers = quizAnswersCache.get(item.getId());
		
		if(answers != null) {
			return answers;
		}
	
		// Build an array of alternative answers.
		// items[i][0] = URL (with cache-killing timestamp)
		// items[i][1] = alternative text
		ObjectList objList = (ObjectList) context;
		Layout layout = objList.findInstance(Layout.class);
		
		// 1st alternative = good one
		String goodAnswer = ElementLookup.findElementKeyAt(item, layout, 60, 1);
		
		// Other alternatives
		String[] badAnswers = new String[2];
		badAnswers[0] = ElementLookup.findElementKeyAt(item, layout, 60, 2);
		int alternativesCount = 3;
		String secondBadAnswer = ElementLookup.findElementKeyAt(item, layout, 60, 3);

		// An empty or missing third text reduces the quiz to two choices, one good and one bad.
		if (secondBadAnswer != null && secondBadAnswer.length() != 0) {
			badAnswers[1] = secondBadAnswer;
		}
		else {
			alternativesCount = 2;	
		}
		
		double rand = Math.random();
		int badAnsIndex = 0;
		answers = new String[alternativesCount][2];
		
		// The good answer goes to the slot whose interval (index/count, (index+1)/count] holds
		// rand. Example: with 3 choices and rand 0.5, slot 0 gets bad1, slot 1 gets good (0.333 to
		// 0.667), and slot 2 gets bad2.
		for (int index = 0; index < alternativesCount; index++) {
			double count = alternativesCount;
			
			// The good answer goes to the slot whose share of the unit interval holds the random value
			if ((rand > index / count) && (rand <= (index + 1) / count)) {
				answers[index][0] = "getQuizzAnswer?id=" + item.getId() + "&TS=" + new Date().getTime() + "&answer=good";
				answers[index][1] = goodAnswer;
			}
			else {
				// Bad answers are numbered in slot order, skipping the good slot, so the URL's
				// "bad1" or "bad2" matches the text placed beside it.
				answers[index][0] = "getQuizzAnswer?id=" + item.getId() + "&TS=" + new Date().getTime() + "&answer=bad" + (badAnsIndex + 1);
				answers[index][1] = badAnswers[badAnsIndex];
				++badAnsIndex;
			}
		}

		// Another thread may have cached this quiz meanwhile; its order is kept.
		String[][] existing = quizAnswersCache.putIfAbsent(item.getId(), answers);
		// putIfAbsent keeps the first stored array, so concurrent callers for the same item all
		// get one order.
		return existing != null ? existing : answers;
	}

	public int getQuizAnswerCode(String answer) {
		return isGoodAnswer(answer) == 1 ? 8 : 9;
	}
	
	public int getAnswerSlot(String answer) {
		// Only "bad1" in any case maps to slot 1. Every other string, including "bad2", maps to 2.
		return answer.equalsIgnoreCase("bad1")? 1 : 2;
	}

	public String buildListUrl() {
		StringBuffer listUrlBuf = new StringBuffer();
		
		listUrlBuf.append("./" +  "getMapIFoiList");
		// The base holds no "?", so the result is always "./getMapIFoiList?TS=" followed by the
		// current milliseconds.
		listUrlBuf.append((listUrlBuf.indexOf("?") != -1)? "&" : "?");
		listUrlBuf.append("TS=" + System.currentTimeMillis());
		
		return listUrlBuf.toString();
	}

	/**
	 * Maps choice 0 to field 6, choice 1 to field 4, and every other choice to field 2.
	 */
	public int getAnswerFieldId(int choiceNum) {
		switch (choiceNum) {
			case 0:
				return 6;
				
			case 1:
				return 4;
				
			case 2:
			default:
				return 2;
		}
	}

	public int getOptionalFieldId(Tree item, int choiceNum) {
		Attribute attrib = item.getChildNode(getAnswerFieldId(choiceNum));
		// Returns the attribute's id only when the child node for that choice has a non-empty
		// value. Otherwise it returns -1.
		return ((attrib != null) && (attrib.getValue() != null) && (attrib.getValue().length() != 0))? attrib.getId() : -1;
	}	
	
	public String getInfoUrl(Tree item) {
		String infoUrl = buildInfoUrl(item);
			
		// Items without info ids link back to the list URL instead.
		if (infoUrl != null)
			return infoUrl;
		else 
			return buildListUrl();
	}

	/**
	 * Maps choice 0 to field 5, choice 1 to field 3, and every other choice to field 1.
	 */
	public int getAltFieldId(int choiceNum) {
		switch (choiceNum) {
			case 0:
				return 5;
				
			case 1:
				return 3;
				
			case 2:
			default:
				return 1;
		}
	}
	
	public String buildInfoUrl(Tree item) {
		StringBuffer infoUrlBuf = new StringBuffer();
		Node infoUrl = item.getAttribute(1);
		
		// A missing attribute 1, or one with no children, gives null, which getInfoUrl replaces
		// with the list URL.
		if ((infoUrl == null) || (infoUrl.getChildCount() <= 0)) {
			return null;
		}
		
		infoUrlBuf.append("getInfoFoi?id=");
		
		Text url = infoUrl.getAttributeAt(0);
		if (url != null) {
			infoUrlBuf.append(url.getContent());
			
			if (infoUrl.getChildCount() > 1) {
				// Example: children "12" and "34" give "getInfoFoi?id=12&id1=34". When the first
				// child is null, the result is just "getInfoFoi?id=".
				for (int i = 1; i < infoUrl.getChildCount(); i++) {
					infoUrlBuf.append("&" + "id" + i + "=" + infoUrl.getAttributeAt(i).getContent());
				}
			}
		}
		
		return infoUrlBuf.toString();
	}	
	
	public int isGoodAnswer(String answer) {
		return answer.equalsIgnoreCase("good")? 1 : 0;
	}
	
	public boolean isQuizReplayEnabled(ObjectList context) {
		Settings2 settings = context.findInstance(Settings2.class);
		String replay = settings.getProperty("quiz.replay");
		// Only the exact value "1" turns replay on. A missing property or any other value leaves
		// it off.
		boolean enabled = replay != null && "1".equals(replay);
		return enabled;
	}	
}
