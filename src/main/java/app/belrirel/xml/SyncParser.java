package app.belrirel.xml;

import app.registry.RegisteredComponent;
import java.io.InputStream;
import tree.Tree;

/**An belriRel parser whose parseStream calls are synchronized*/
public class SyncParser extends BelrirelReader{
	/**
	 * Synchronized on this parser, so calls on one instance run one at a time.
	 */
	public synchronized Tree parseStream (InputStream inputStream,String uriString)throws RegisteredComponent.ClassLoadException{
		return super.parseStream(inputStream,uriString);
	}
}
