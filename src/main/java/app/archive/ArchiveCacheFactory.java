/*
 * Builds archive-cache brokers: a path is joined from a base location, an optional criteria name
 * and an optional type, and the entry created loads that folder through JarArchiveCache while
 * keeping a directory handle and the criteria context.
 */
package app.archive;

import app.broker.Broker;
import app.broker.BrokerFactory;
import app.broker.BrokerGroup;
import app.broker.Context2;
import app.broker.DirectoryHandle;
import app.layout.Element;
import app.storage.Directory;

import java.io.File;

public class ArchiveCacheFactory implements BrokerFactory
{
  /**
   * Loads the archive folder at name, with criteria as its group filter; type only names the
   * Directory kept in source.
   */
  public static class BaseCacheEntry extends JarArchiveCache implements Broker
  {
    public DirectoryHandle source;
    
    public BaseCacheEntry(String name, String type, Element criteria)
    {
      super(name, criteria);
      source = new Directory(type);
    }
  }

  public static class CriteriaCacheEntry extends BaseCacheEntry implements BrokerGroup
  {
    public Context2 criteria2;
    
    public CriteriaCacheEntry(String name, String type, Element criteria, Context2 criteria2)
    {
      super(name, type, criteria);
      this.criteria2 = criteria2;
    }
  }

  public static boolean hasArchive(String type)
  {
    return JarArchiveCache.hasArchive(type);
  }
  
  @Override
  public BrokerGroup createBroker(String type, String location, String tag, Element order, Context2 criteria)
  {
    return new CriteriaCacheEntry(buildPath(type, location, criteria), tag, order, criteria);
  }

  /**
   * Location "/data", criteria named "local" and type "fonts" give "/data/local/fonts" on a "/"
   * separator; a null criteria or type drops its segment.
   */
  public String buildPath(String type, String location, Context2 criteria)
  {
    return location +
      (criteria != null ? File.separator + criteria.getName() : "") + 
      (type != null ? File.separator + type : ""); 
  }
}
