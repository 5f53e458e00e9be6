/*
 * Builds the JavaScript fragments a gallery page needs: a gallery_array object literal with each
 * slide's image URL and size, and a javascript: call that passes those entries in order to
 * initPuzzlePhotoSwipe. Both builders use the key scheme 5order_N, with N counting from 1. The
 * same slide list must therefore go to both, or the call names entries that were never written.
 * The class also picks a drop element name from a mode number, reads a title through the layout
 * lookup and makes a shuffled 1-based index order.
 */
package app.page;

import app.layout.Layout;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import tree.ElementLookup;
import tree.Tree;

public abstract class GalleryScriptBase extends Resolver.NullScorer implements Resolver {

	public String getDropElementName(int galleryMode)
	{
		// Only modes 3 and 4 have their own names; every other mode, including 5, gets
		// element_to_drop_5.
		if (galleryMode == 3)
			return "element_to_drop_3";
		else if (galleryMode == 4)
			return "element_to_drop_4";
		else 
			return "element_to_drop_5";
	}
	
	public String getGalleryTitle(Tree parameters, ObjectList context)
	{
		return ElementLookup.findElementKeyAt(parameters, context.findInstance(Layout.class), 320, 2);
	}
	
	public String buildGalleryArray(List<Slideshow.Slide> slides)
	{
		JSONObject jImageList = new JSONObject();
		
		for (int i = 0; i < slides.size(); i++)
		{
			try {
				JSONObject jImageObj = new JSONObject();
				jImageObj.put("url", slides.get(i).imageUrl);
				jImageObj.put("width", slides.get(i).width);
				jImageObj.put("height", slides.get(i).height);
				jImageList.put("5order_" + (i+1), jImageObj);
			} catch(JSONException ex) { ex.printStackTrace(); }
			
		}
		
		return "var gallery_array=" + jImageList.toString() + ";";
	}
	
	public String buildPhotoSwipeCall(List<Slideshow.Slide> slides)
	{
		// The first entry is written here and each later slide adds one more, so three slides give
		// 5order_1, 5order_2 and 5order_3.
		String callScript = "javascript:initPuzzlePhotoSwipe([gallery_array['5order_1']";
		for (int i = 1; i < slides.size(); i++)
			callScript += ", gallery_array['5order_" + (i + 1) + "']";
		
		callScript += "]);";
		
		return callScript;
	}
	
	// Random permutation of the numbers 1..numberOfImages
	public int[] createShuffledIndices(int numberOfImages)
	{
		int[] shuffledIndices = new int[numberOfImages];
		
		List<Integer> nr = new ArrayList<Integer>();
		Random rand = new Random();
		for(int i = 0; i < numberOfImages; i++)
			nr.add(i);
		
		int searchSpace = numberOfImages;
		int index;
		
		// Fills slots from the last one down, each time taking a random value not yet used. For
		// n=3, nr starts as [0,1,2]: index 2 puts 3 in slot 2, index 0 puts 1 in slot 1, and slot
		// 0 gets the 2 that is left, giving [2,1,3].
		while (searchSpace > 1) {
		    index = rand.nextInt(searchSpace);
		    shuffledIndices[searchSpace - 1] =  nr.get(index) + 1;
		    nr.remove(index);
		    searchSpace--;
		}
		shuffledIndices[0] = nr.get(0)+1;
		
		return shuffledIndices;
	}
	
}
