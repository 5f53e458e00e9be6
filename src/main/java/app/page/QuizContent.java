/*
 * Builds a randomly ordered answer list for a quiz POI and maps answer tokens to scores.
 * getQuizAnswers reads the correct answer from element 1 and the wrong answers from elements 2 and
 * 3, then puts the correct one at a random slot and fills the other slots with the wrong answers
 * in order. Results are kept in a static map keyed by POI id, so they are shared by every instance
 * and thread.
 */
package app.page;

import app.layout.Layout;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import java.util.concurrent.ConcurrentHashMap;
import tree.ElementLookup;
import tree.Tree;

public abstract class QuizContent extends PoiListRenderer {

	// reordered answers per quiz id
	public static ConcurrentHashMap<String,String[][]> answerCache = new ConcurrentHashMap<>();



	public String[][] getQuizAnswers(Tree poi, Resolver.Context2 context2) {
		// load from cache if available
		String[][] thisQuiz = answerCache.get(poi.getId());
		if (thisQuiz != null)
			return thisQuiz;

		// get good answer
		String goodAnswer = poi.getElement(1).getText();
		String[] answers = new String[2];
		boolean isOK = true;
		answers[0] = poi.getElement(2).getText();
		if(answers[0] == null || answers[0].length()==0) isOK=false;

		int size = 3;
		answers[1] = poi.getElement(3).getText();
		// A missing third answer shrinks the list to two slots, and the quiz is then never cached.
		if(answers[1] == null|| answers[1].length()==0) {
			answers[1]="";
			size=2;
			isOK=false;
		}
		// draw to reorder them
		double draw = Math.random();

		thisQuiz = new String[size][2];
		for (int i = 0, k=0; i < size; i++) {
			// Slot i takes the correct answer when the draw falls in (i/size, (i+1)/size]. For
			// example, size 3 and draw 0.5 put the correct answer at index 1, answers[0] at index
			// 0 as bad1 and answers[1] at index 2 as bad2.
			if (draw > (i) / ((double) size) && draw <= (i+1) / ((double) size)) {
				thisQuiz[i][0] = "getQuizzAnswer?id=" + poi.getId() + "&answer=good";
				thisQuiz[i][1] = goodAnswer;
			}else{
				thisQuiz[i][0] = "getQuizzAnswer?id=" + poi.getId() + "&answer=" + "bad" + (++k);
				thisQuiz[i][1] = answers[k-1];
			}
		}

		// Only quizzes with both wrong answers present are cached, so an incomplete quiz gets a
		// fresh order on every call.
		if(isOK){
			// Another thread may have cached this quiz meanwhile; its order is kept.
			String[][] existing = answerCache.putIfAbsent(poi.getId(), thisQuiz);
			if (existing != null)
				return existing;
		}
		return thisQuiz;
	}

	public int getGoodAnswerScore(String answer) {
		return answer.equalsIgnoreCase("good") ? 1 : 0;
	}

	public int getBadAnswerScore(String answer) {
		// "bad1" scores 1, and any other token scores 2.
		return answer.equalsIgnoreCase("bad1") ? 1 : 2;
	}

	public String getQuizQuestion(Tree poi, ObjectList context) {
		Layout layout = context.findInstance(Layout.class);
		String questions = ElementLookup.findElementKeyAt(poi, layout, 60, 8);
		return questions;
	}

}
