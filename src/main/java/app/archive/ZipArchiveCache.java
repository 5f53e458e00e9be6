/*
 * Serves styles and parsed header trees from one zip named after a folder: "dir/fonts" opens
 * "dir/fonts.cam". Opening runs init, which sets the entry prefixes, loads criteria from the
 * archive when none is given and registers the allowed groups found under "headers/<id>/", then
 * verify, which fills each registered group's map with its style entries. Queries and fetch work
 * on those maps, while header trees are parsed on demand from entries under prefix, so the zip
 * stays open.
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
import app.layout.FontRegistry;
import app.model.NodeFilter;
import app.model.NodeTree;
import app.registry.RegisteredComponent.ClassLoadException;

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

public class ZipArchiveCache implements BrokerApi
{
  /**
   * Holds the plan's row filter; query picks the subclass from its count: 0 uses matches, 1
   * includes, 2 excludes.
   */
  public static abstract class ModeFilter
  {
    public final RowFilter criteria;
    
    public ModeFilter(RowFilter criteria)
    {
      this.criteria = criteria;
    }
    
    public abstract boolean accepts(BoundingBox value);
  }
  
  public static class ModeZeroFilter extends ModeFilter
  {
    public ModeZeroFilter(RowFilter criteria)
    {
      super(criteria);
    }
    
    @Override
    public boolean accepts(BoundingBox value)
    {
      return criteria.matches(value);
    }
  }
  
  public static class ModeTwoFilter extends ModeFilter
  {
    public ModeTwoFilter(RowFilter criteria)
    {
      super(criteria);
    }
    
    @Override
    public boolean accepts(BoundingBox value)
    {
      return criteria.excludes(value);
    }
  }
  
  public static class ModeOneFilter extends ModeFilter
  {
    public ModeOneFilter(RowFilter criteria)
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
   * Set only by init; entryPath and verify read them, so they stay null until init runs.
   */
  public String prefix = null;
  public String headerDir = null;
  public String propsDir = null;
  
  public ZipFile zipFile = null;
  
  /**
   * Maps a group id to a map of style id to Style; groupIds keeps creation order for fetch's
   * fallback scan.
   */
  public BrokerMap groups = new BrokerMap();
  public int[] groupIds = {};
  public Element criteria = null;
  
  public ZipArchiveCache(String name, Element criteria)
  {
    open(name, criteria);
  }

  /**
   * Looks beside the folder, not inside it: "dir/fonts" is found as "dir/fonts.cam" or else
   * "dir/fonts.jar".
   */
  public static boolean hasArchive(String name)
  {
    File folder = new File(name);
    File zip = new File(folder.getParentFile(), folder.getName() + ".cam");
    if(!zip.exists()) zip = new File(folder.getParentFile(), folder.getName() + ".jar");
    return zip.exists();
  }

  @Override
  public Tree lookup(String name) throws BrokerException
  {
    // No open archive, or no entry under prefix for this name, fails with code 2; a load error
    // becomes code 7.
    ZipFile zf = zipFile;
    if (zf == null)
      throw new BrokerException(2);
    try
    {
      ZipEntry z = zf.getEntry(entryPath(name));
      if(z == null) throw new BrokerException(2);
        
      BinaryLoader handler = BinaryLoader.getInstance();
      return handler.load(zipFile.getInputStream(z));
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
    ModeFilter value = null;
    // Counts other than 0, 1 and 2 leave value null, so such a row filter counts as absent.
    if(np != null)
    {
      if(np.count() == 0) value = new ModeZeroFilter(np);
      else if(np.count() == 2) value = new ModeTwoFilter(np);
      else if(np.count() == 1) value = new ModeOneFilter(np);
    }
    QueryPlan.Cursor2 iterator = plan.iterator();
    while(iterator.hasNext())
    {
      QueryPlan.Row row = iterator.currentRow();
      int id = row.getId2();
      
      Map cached = (Map)groups.get(id);
      // Groups registered by init that verify gave no styles are skipped.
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
    // For "12-abc" group 12 is tried first; a prefix such as "x" throws NumberFormatException,
    // caught so the scan below still runs.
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
   * Prefixes are set before the early return on a null archive, and groups are only registered
   * here; their styles are filled in later by verify.
   */
  public void init(String name, Element criteria)
  {
    prefix = "belrirel/";
    headerDir = "headers/";
    propsDir = "props/";
    
    this.criteria = criteria;
    ZipFile zf = zipFile;
    if (zf == null)
      return;
    // Without criteria passed in, "belrirel/LocalCriteria.xml" is loaded from the archive. A load
    // error is printed and an IO error ignored, so criteria may stay null.
    if(criteria == null)
    {
      String fontDescName = prefix + "LocalCriteria.xml";
      try
      {
        ZipEntry fd = zf.getEntry(fontDescName);
        if(fd != null)
        {
          criteria = FontRegistry.getInstance().loadStream(zipFile.getInputStream(fd), fontDescName.hashCode());
          this.criteria = criteria;
        }
      }
      catch(ClassLoadException loadError)
      {
        loadError.printStackTrace();
      }
      catch(IOException ioError)
      {
        //Swallow
      }
    }
    Enumeration<? extends ZipEntry> entries = zf.entries();
    while(entries.hasMoreElements())
    {
      ZipEntry e = entries.nextElement();
      // "headers/12/abc.xml" leaves "12/abc.xml" and group text "12"; entries outside headers/,
      // without a further slash or with a non-digit group are skipped.
      if(!e.getName().startsWith(headerDir)) continue;
      
      String fontName = e.getName().substring(headerDir.length());
      int dash = fontName.indexOf("/");
      if(dash == -1) continue;
      boolean isNumber = true;
      String groupString = fontName.substring(0, dash);
      for(int i = 0; i < groupString.length(); i++)
        if(!Character.isDigit(groupString.charAt(i)))
        {
          isNumber = false;
          break;
        }      
      if(!isNumber) continue;
      
      int groupId = Integer.valueOf(groupString);
      // With criteria set, unknown groups are skipped; with none, createGroup registers nothing,
      // so no group exists.
      if(this.criteria != null && this.criteria.getGroup(groupId) == null) continue;
      Map cached = (Map)groups.get(groupId);
      // A group already registered is left alone, so its many entries register it once.
      if(cached != null) continue;
      createGroup(groupId);
    }
  }
  
  /**
   * Returns null when criteria is null or lacks the group; otherwise stores an empty map and
   * appends the id, e.g. groupIds {3, 7} plus 9 becomes {3, 7, 9}.
   */
  public final Map createGroup(int groupId)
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

  /**
   * Loads every "headers/<group>/<name>.xml" entry into its group; entries of groups that init did
   * not register are skipped. FilteredXmlLoader does the same through its name filter.
   */
  public void verify()
  {
    if(zipFile == null) return;
    Enumeration<? extends ZipEntry> entries = zipFile.entries();
    while(entries.hasMoreElements())
    {
      ZipEntry e = entries.nextElement();
      String name = e.getName();
      if(e.isDirectory() || !name.startsWith(headerDir) || !name.endsWith(".xml")) continue;
      Map group = null;
      // The trailing slash keeps "headers/12/x.xml" out of group 1, since "headers/1/" is not its
      // prefix.
      for(int i = 0; i < groupIds.length; i++)
        if(name.startsWith(headerDir + groupIds[i] + "/")) group = (Map)groups.get(groupIds[i]);
      if(group == null) continue;
      try
      {
        Style style = TextLoader.getInstance().load(zipFile.getInputStream(e));
        // Styles are keyed by their own id, so a repeated id replaces the earlier one; errors only
        // print, and loading goes on.
        if(style != null) group.put(style.getId(), style);
      }
      catch(ClassLoadException loadError)
      {
        loadError.printStackTrace();
      }
      catch(IOException ioError)
      {
        ioError.printStackTrace();
      }
    }
  }
  
  /**
   * Hands every style of a non-empty group to its node filter, requested up front.
   */
  public final void addGroupAll(NodeTree order, int id, Map group)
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
   * For example "abc" becomes "belrirel/abc.xml".
   */
  public final String entryPath(String name)
  {
    return prefix + name + ".xml";
  }

  /**
   * Tests run value filter, then mode filter for visible styles only, then the predicate, so
   * lookup parses a header tree only for styles that passed the first two.
   */
  public final void addMatching(NodeTree order, ValueFilter filter,
      ModeFilter mode, QueryPlan.Row row, int id, Map group) throws BrokerException
  {
    RecordPredicate np = row.getPredicate();
    Enumeration values = Collections.enumeration(group.values());
    NodeFilter nodes = null;
    while(values.hasMoreElements())
    {
      Style style = (Style)values.nextElement();
      if(!filter.accepts(style)) continue;
      if(mode != null)
      {
        if(style.isVisible())
        {
          BoundingBox boundingBox = style.getFont();
          if(!mode.accepts(boundingBox)) continue;
        }
      }
      if(np != null)
      {
        // lookup throws code 2 for a style with no header entry, which ends the whole query.
        if(!np.accepts(lookup(style.getId()))) continue;
      }
      if(nodes == null) nodes = order.index().group(id).nodes();
      nodes.accepts(style);
    }
  }
  
  /**
   * Without a row predicate the whole group goes in; otherwise addNamed keeps styles whose header
   * tree the predicate accepts.
   */
  public final void addGroup(NodeTree order, QueryPlan.Row row, int id, Map cached) throws BrokerException
  {
    RecordPredicate np = row.getPredicate();
    if(np == null)
      addGroupAll(order, id, cached);
    else
      addNamed(order, id, cached, np);
  }

  public final void addNamed(NodeTree order, int id,
      Map cached, RecordPredicate np) throws BrokerException
  {
    Enumeration values = Collections.enumeration(cached.values());
    NodeFilter nodes = null;
    while(values.hasMoreElements())
    {
      Style style = (Style)values.nextElement();
      if(!np.accepts(lookup(style.getId()))) continue;
      
      if(nodes == null) nodes = order.index().group(id).nodes();
      nodes.accepts(style);
    }
  }

  /**
   * Invisible styles skip the bounding-box test and are passed on; no lookup is made, so nothing
   * is thrown.
   */
  public final void addFiltered(NodeTree order, ModeFilter mode,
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

  /**
   * Mode test first, predicate second, so only styles that pass the box test are parsed.
   */
  public final void addFilteredByName(NodeTree order, ModeFilter mode,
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

  public final void addByMode(NodeTree order, ModeFilter mode, QueryPlan.Row row,
      int id, Map cached) throws BrokerException
  {
    RecordPredicate np = row.getPredicate();
    if(np == null)
      addFiltered(order, mode, id, cached);
    else
      addFilteredByName(order, mode, id, cached, np);
  }
  
  /**
   * Only "<folder>.cam" is opened here. An IOException is swallowed, leaving zipFile null; init
   * then sets prefixes and criteria and returns, and verify returns at once.
   */
  public void open(String name, Element criteria)
  {
    File folder = new File(name);
    try
    {
      File h = new File(folder.getParentFile(), folder.getName() + ".cam");
      zipFile = new ZipFile(h, ZipFile.OPEN_READ);
    }
    catch(IOException oops) {}
    // init must run before verify, which fills only groups init registered and reads the headerDir
    // it sets.
    init(name, criteria);
    verify();
  }
}
