/*
 * Memoizes tree lookups by logical path in front of the next broker: a hit is returned from the
 * map, and a miss goes to the delegated lookup, whose result is stored. A null result throws
 * instead of being cached.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

import app.broker.Broker;
import app.broker.BrokerDelegate;
import app.broker.BrokerException;
import tree.Tree;

public class ResourceCache extends BrokerDelegate {

	public Map entries = new HashMap();
	public Map aliases = new HashMap();
	
	
	public ResourceCache(Broker next) {
		super(next);
	}

	
	@Override
	public Tree lookup(String logicalPath) throws BrokerException {
		
		Tree cachedTree = (Tree)entries.get(logicalPath);
		if(cachedTree != null) {
			
			return cachedTree;
		}
		else {
			
			Tree res = super.lookup(logicalPath);
			
			// the exception is generated on null result
			if(res == null)
				throw new BrokerException(2);
			entries.put(logicalPath, res);
			return res;
		}
	}
	
	public void clear() {
		
		entries.clear();
		aliases.clear();
	}
	
	/**
	 * Counts cached trees only; alias entries are not included.
	 */
	public int size() {
		
		return entries.size();
	}
}
