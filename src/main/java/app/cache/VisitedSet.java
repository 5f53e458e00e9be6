/*
 * Keeps two separate string stores. add and contains work on the keys of markers, while
 * addContentVisited fills visitedContent and remove only reports whether a normalized uri is in
 * visitedContent, changing neither store. extras is not used by these methods.
 */
package app.cache;

import app.keys.StringSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VisitedSet implements StringSet{

	public Map markers = new HashMap();
	public Set<String> visitedContent=new HashSet<String>();
	public  Map extras = new HashMap();
	

	public boolean contains(String content) {
		return markers.containsKey(content);
	}

	public void addContentVisited(String content){
		visitedContent.add(content);
	}
	
	public void add(String content) {
		markers.put(content, "");
		
	}
	
	
	public boolean remove(String uri) {
		// camera content uris are compared from their "/NC/" part on
		if(uri.startsWith("content://cam")){
			int index=uri.indexOf("/NC/");
			if(index!=-1)
			uri=uri.substring(index+3);
		}
			return visitedContent.contains(uri);
	
	}

}
