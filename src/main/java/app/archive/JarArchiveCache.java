/*
 * Serves styles and parsed header trees from a folder holding separate zip archives. Opening reads
 * style definitions from the h archive into per-group maps, limited to group ids the criteria
 * element knows, then closes it, while the i archive stays open so lookup can parse header trees
 * on demand. A query walks the plan's rows and hands each row group's cached styles that pass the
 * optional value filter, bounding-box mode filter and row predicate to that group's node filter in
 * the plan's order tree.
 */
package app.archive;

import util.BrokerMap;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.filter.QueryPlan;
import app.filter.RecordPredicate;
import app.filter.RowFilter;
import app.filter.ValueFilter;
import app.layout.Element;
import app.model.NodeFilter;
import app.model.NodeTree;
import app.registry.RegisteredComponent.ClassLoadException;

import util.IoUtils;

import geometry.BoundingBox;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tree.BinaryLoader;
import tree.Style;
import tree.TextLoader;
import tree.Tree;

public class JarArchiveCache implements BrokerApi
{
  /**
   * Depth-limited recursive walk; a subclass sets stopped to cut it short once it has its answer.
   */
  public static abstract class FileWalker
  {
    public boolean stopped = false;
  
    /**
     * levels counts folder levels still listed: walk(root, 3) lists root, root/a and root/a/b, so
     * root/a/b/file reaches onFile while a folder root/a/b/c only gets onDirectory. A plain file
     * passed in goes straight to onFile.
     */
    public final void walk(File f, int levels)
    {
      if(stopped) return;  //Kill the recursion once the result is acquired
      
      if(f.isDirectory())
      {
        onDirectory(f);
        if(levels > 0)
        {
          File[] children = f.listFiles();
          // listFiles gives null for an unreadable folder, so that branch is dropped instead of
          // failing.
          if(children == null) return;
          for(int i = 0; i < children.length; i++)
          {
            walk(children[i], levels - 1);
            if(stopped) return;  //Kill the recursion once the result is acquired
          }
        }
      }
      else onFile(f);
    }
  
    public void onDirectory(File folder) {}
    public abstract void onFile(File file);
  }
  
  /**
   * Holds the plan's row filter and fixes which of its tests is applied to a style's bounding box;
   * query picks the subclass from the filter's count.
   */
  public static abstract class JarModeFilter
  {
    public final RowFilter criteria;
    
    public JarModeFilter(RowFilter criteria)
    {
      this.criteria = criteria;
    }
    
    public abstract boolean accepts(BoundingBox value);
  }
  
  public static class JarModeZeroFilter extends JarModeFilter
  {
    public JarModeZeroFilter(RowFilter criteria)
    {
      super(criteria);
    }
    
    @Override
    public boolean accepts(BoundingBox value)
    {
      return criteria.matches(value);
    }
  }
  
  public static class JarModeTwoFilter extends JarModeFilter
  {
    public JarModeTwoFilter(RowFilter criteria)
    {
      super(criteria);
    }
    
    @Override
    public boolean accepts(BoundingBox value)
    {
      return criteria.excludes(value);
    }
  }
  
  public static class JarModeOneFilter extends JarModeFilter
  {
    public JarModeOneFilter(RowFilter criteria)
    {
      super(criteria);
    }
    
    @Override
    public boolean accepts(BoundingBox value)
    {
      return criteria.includes(value);
    }
  }
  
  /**
   * headersZip stays open after open so lookup can read it; propsZip is set only when a p archive
   * exists.
   */
  public ZipFile headersZip = null;
  public ZipFile propsZip = null;
  
  /**
   * groups maps a group id to a map of style id to Style; groupIds lists the same ids in creation
   * order, which is the order fetch scans them.
   */
  public BrokerMap groups = new BrokerMap();
  public int[] groupIds = {};
  public Element criteria = null;
  
  public JarArchiveCache(String name, Element criteria)
  {
    open(name, criteria);
  }

  /**
   * Returns null and registers nothing when criteria is null or lacks the group. Otherwise the map
   * is stored and groupIds grows by one copied slot, e.g. {3, 7} plus 9 gives {3, 7, 9}.
   */
  private Map createGroup(int groupId)
  {
    Map ret = null;
    if(criteria != null && criteria.getGroup(groupId) != null)
    {
      ret = new HashMap();
      groups.put(groupId, ret);
      int[] tmp = new int[groupIds.length + 1];
      if(groupIds.length > 0) System.arraycopy(groupIds, 0, tmp, 0, groupIds.length);
      tmp[groupIds.length] = groupId;
      groupIds = tmp;
    }
    return ret;
  }
  
  private void addGroupAll(NodeTree order, int id, Map group)
  {
    NodeFilter filter = order.index().group(id).nodes();
    Enumeration values = Collections.enumeration(group.values());
    while(values.hasMoreElements())
    {
      Style style = (Style)values.nextElement();
      filter.accepts(style);
    }
  }
  
  /**
   * "abc" becomes "abc.xml", read from the root of the headers archive.
   */
  private final String entryPath(String name)
  {
    return name + ".xml";
  }

  private void addGroup(NodeTree order, QueryPlan.Row row, int id, Map cached) throws BrokerException
  {
    RecordPredicate np = row.getPredicate();
    if(np == null)
      addGroupAll(order, id, cached);
    else
      addNamed(order, id, cached, np);
  }

  private void addNamed(NodeTree order, int id,
      Map cached, RecordPredicate np) throws BrokerException
  {
    Enumeration values = Collections.enumeration(cached.values());
    NodeFilter nodes = null;
    while(values.hasMoreElements())
    {
      Style style = (Style)values.nextElement();
      // Each test calls lookup, which parses the style's header entry; a missing entry throws and
      // ends the whole query.
      if(!np.accepts(lookup(style.getId()))) continue;
      
      // The group's node filter is requested only once a style passes.
      if(nodes == null) nodes = order.index().group(id).nodes();
      nodes.accepts(style);
    }
  }
  
  /**
   * True if h.cam or h.jar lies within three levels below type, or type is itself such a file; the
   * walk stops at the first hit.
   */
  public static boolean hasArchive(String type)
  {
    FileWalker checker = new FileWalker()
    {
      @Override
      public void onFile(File file)
      {
        if("h.cam".equals(file.getName()) || "h.jar".equals(file.getName())) stopped = true;
      }
    };
    
    File f = new File(type);
    checker.walk(f, 3);
    return checker.stopped;
  }

  @Override
  public Tree lookup(String name) throws BrokerException
  {
    try
    {
      // A folder that failed to open leaves headersZip null, so every lookup fails with code 2, as
      // does a name with no entry.
      if(headersZip == null) throw new BrokerException(2);
      ZipEntry z = headersZip.getEntry(entryPath(name));
      if(z == null) throw new BrokerException(2);
        
      BinaryLoader handler = BinaryLoader.getInstance();
      return handler.load(headersZip.getInputStream(z));
    }
    catch(ClassLoadException loadError)
    {
      throw new BrokerException(7, loadError);
    }
    catch(IOException ioError)
    {
      throw new BrokerException(2, ioError);
    }
  }

  @Override
  public NodeTree query(QueryPlan plan) throws BrokerException
  {
    NodeTree order = plan.getOrder();
    ValueFilter filter = plan.getValueFilter();
    RowFilter np = plan.getFilter();
    JarModeFilter value = null;
    // Count 0 uses matches, 1 includes and 2 excludes; any other count leaves value null, so rows
    // run as if no mode filter were set.
    if(np != null)
    {
      if(np.count() == 0) value = new JarModeZeroFilter(np);
      else if(np.count() == 2) value = new JarModeTwoFilter(np);
      else if(np.count() == 1) value = new JarModeOneFilter(np);
    }
    QueryPlan.Cursor2 iterator = plan.iterator();
    while(iterator.hasNext())
    {
      QueryPlan.Row row = iterator.currentRow();
      int id = row.getId2();
      
      Map cached = (Map)groups.get(id);
      if (cached == null || cached.size() == 0) continue;
      
      // No filters applies only the row predicate; a mode filter alone goes through addByMode; a
      // value filter goes through addMatching, which also applies any mode filter.
      if (filter == null && value == null)
        addGroup(order, row, id, cached);
      else if(filter == null)
        addByMode(order, value, row, id, cached);
      else
        addMatching(order, filter, value, row, id, cached);
    }
    return order;
  }

  @Override
  public Style fetch(String id) throws BrokerException
  {
    // "12-abc" is first looked up in group 12 alone; a prefix such as "x" throws
    // NumberFormatException, caught so the scan below still runs.
    int dash = id.indexOf("-");
    if(dash != -1)
    {
      try
      {
        Integer i = Integer.valueOf(id.substring(0, dash));
        Map groupMap = (Map)groups.get(i);
        if(groupMap != null)
        {
          Style g = (Style)groupMap.get(id);
          if(g != null) return g;
        }
      }
      catch(NumberFormatException nfe)
      {
        //Swallow but do nothing here just ensures a negative case
      }
    }
    // Every group is then searched in creation order; no match anywhere throws code 2.
    for(int i = 0; i < groupIds.length; i++)
    {
      int groupId = groupIds[i];
      Map groupMap = (Map)groups.get(groupId);
      Style g = (Style)groupMap.get(id);
      if(g != null) return g;
    }
    throw new BrokerException(2);
  }

  @Override
  public Element getRegistry()
  {
    return criteria;
  }

  /**
   * Only entries named "<digits>-..." are read, e.g. "12-abc.xml" goes to group 12; names without
   * a hyphen or with a non-digit prefix are skipped. With criteria null, createGroup returns null,
   * so nothing loads.
   */
  public void loadEntries(String name, Element criteria, ZipFile definitionsZip)
  {
    this.criteria = criteria;
    
    Enumeration<? extends ZipEntry> entries = definitionsZip.entries();
    while(entries.hasMoreElements())
    {
      ZipEntry e = entries.nextElement();
      int hypen = e.getName().indexOf("-");
      if(hypen == -1) continue;
      boolean isNumber = true;
      String groupString = e.getName().substring(0, hypen);
      for(int i = 0; i < groupString.length(); i++)
        if(!Character.isDigit(groupString.charAt(i)))
        {
          isNumber = false;
          break;
        }      
      if(!isNumber) continue;
      
      int groupId = Integer.valueOf(groupString);
      if(this.criteria != null && this.criteria.getGroup(groupId) == null) continue;
      Map cached = (Map)groups.get(groupId);
      if(cached == null) cached = createGroup(groupId);
      if(cached == null) continue;
      
      try
      {
        TextLoader tl = TextLoader.getInstance();
        Style style = tl.load(definitionsZip.getInputStream(e));
        // Styles are keyed by their own id, so a repeated id in one group replaces the earlier
        // style.
        if(style != null) cached.put(style.getId(), style);
      }
      catch(ClassLoadException loadError)
      {
        // Errors only print a stack trace, so a bad entry drops that style and loading goes on.
        loadError.printStackTrace();
      }
      catch(IOException ioError)
      {
        ioError.printStackTrace();
      }
    }    
  }

  /**
   * Tests run value filter, then mode filter, then predicate, so lookup parses header trees only
   * for styles that passed the first two.
   */
  public final void addMatching(NodeTree order, ValueFilter filter,
      JarModeFilter mode, QueryPlan.Row row, int id, Map cached) throws BrokerException
  {
    RecordPredicate np = row.getPredicate();
    Enumeration values = Collections.enumeration(cached.values());
    NodeFilter nodes = null;
    while(values.hasMoreElements())
    {
      Style style = (Style)values.nextElement();
      if(!filter.accepts(style)) continue;
      if(mode != null)
      {
        // Only visible styles face the bounding-box test; invisible ones skip it.
        if(style.isVisible())
        {
          BoundingBox boundingBox = style.getFont();
          if(!mode.accepts(boundingBox)) continue;
        }
      }
      if(np != null)
      {
        if(!np.accepts(lookup(style.getId()))) continue;
      }
      if(nodes == null) nodes = order.index().group(id).nodes();
      nodes.accepts(style);
    }
  }

  /**
   * Mode test alone, with no lookup, so nothing is thrown.
   */
  public final void addFiltered(NodeTree order, JarModeFilter mode,
      int id, Map cached)
  {
    Enumeration values = Collections.enumeration(cached.values());
    NodeFilter nodes = null;
    while(values.hasMoreElements())
    {
      Style style = (Style)values.nextElement();
      if(style.isVisible())
      {
        BoundingBox font = style.getFont();
        if(!mode.accepts(font)) continue;
      }
      if(nodes == null) nodes = order.index().group(id).nodes();
      nodes.accepts(style);
    }    
  }

  public final void addFilteredByName(NodeTree order, JarModeFilter mode,
      int id, Map cached, RecordPredicate np) throws BrokerException
  {
    Enumeration values = Collections.enumeration(cached.values());
    NodeFilter nodes = null;
    while(values.hasMoreElements())
    {
      Style style = (Style)values.nextElement();
      if(style.isVisible())
      {
        BoundingBox font = style.getFont();
        if(!mode.accepts(font)) continue;
      }
      
      if(!np.accepts(lookup(style.getId()))) continue;
      
      if(nodes == null) nodes = order.index().group(id).nodes();
      nodes.accepts(style);
    }    
  }

  public final void addByMode(NodeTree order, JarModeFilter mode, QueryPlan.Row row,
      int id, Map cached) throws BrokerException
  {
    RecordPredicate np = row.getPredicate();
    if(np == null)
      addFiltered(order, mode, id, cached);
    else
      addFilteredByName(order, mode, id, cached, np);
  }
  
  /**
   * Reads h.cam, else h.jar, inside the folder and closes it in finally after loading. If it
   * cannot be opened the IOException is swallowed before the i and p archives are tried, leaving
   * headersZip null and groups empty.
   */
  public void open(String name, Element criteria)
  {
    File folder = new File(name);
    ZipFile zf = null;
    try
    {
      File h = new File(folder, "h.cam");
      if(!h.exists()) h = new File(folder, "h.jar");
      zf = new ZipFile(h, ZipFile.OPEN_READ);
      loadEntries(name, criteria, zf);
      
      File i = new File(folder, "i.cam");
      if(!i.exists()) i = new File(folder, "i.jar");
      headersZip = new ZipFile(i, ZipFile.OPEN_READ);
      
      File p = new File(folder, "p.cam");
      if(!p.exists()) p = new File(folder, "p.jar");
      if(p.exists()) propsZip = new ZipFile(p, ZipFile.OPEN_READ);
    }
    catch(IOException oops) {}
    finally
    {
      IoUtils.closeQuietly(zf);
    }
  }
}
