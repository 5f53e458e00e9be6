/*
 * Serves records from folders under a base directory. reset runs initialize, which creates the
 * belrirel, headers and props folders and takes or loads the criteria element. It then registers a
 * cache group for each all-digit headers subfolder; loadAll fills each group from its XML files,
 * keyed by record id. query sends each plan row's group through the chosen filters into the plan's
 * NodeTree. fetch finds a cached record, and lookup reads a full document from disk.
 */
package app.storage;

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
import geometry.BoundingBox;
import tree.BinaryLoader;
import tree.Style;
import tree.TextLoader;
import tree.Tree;
import util.BrokerMap;
import app.registry.RegisteredComponent.ClassLoadException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * File-backed repository. Each group is cached in memory under its parent id and is filled from
 * the XML files in headers/<parentId>/. Single documents are read from the belrirel directory.
 */
public class FileRepository implements BrokerApi {
	public static class IncludeFilter extends BaseFilter {
		public IncludeFilter(RowFilter lockdown) {
			super(lockdown);
		}

		@Override
		public boolean accepts(BoundingBox rect) {
			return criteria.matches(rect);
		}
	}

	public static class ExcludeFilter extends BaseFilter {
		public ExcludeFilter(RowFilter boundedLockdown) {
			super(boundedLockdown);
		}

		@Override
		public boolean accepts(BoundingBox rect) {
			return criteria.excludes(rect);
		}
	}

	public static class ConstraintFilter extends BaseFilter {
		public ConstraintFilter(RowFilter singleLockdown) {
			super(singleLockdown);
		}

		@Override
		public boolean accepts(BoundingBox rect) {
			return criteria.includes(rect);
		}
	}

	/**
	 * Wraps a RowFilter as a single test on a bounding box; the subclasses differ only in which
	 * RowFilter method they call.
	 */
	public static abstract class BaseFilter {
		public final RowFilter criteria;

		public BaseFilter(RowFilter entry) {
			this.criteria = entry;
		}

		public abstract boolean accepts(BoundingBox rect);
	}

	public String belrirelDirectory = null;
	public String propsDirectory = null;
	public String headersDirectory = null;

	/**
	 * Maps each parent id to its group, which maps record ids to Style records.
	 */
	public BrokerMap cache = new BrokerMap();
	/**
	 * Parent ids in registration order; fetch scans them in this order as a fallback.
	 */
	public int[] loadedGroups = new int[0];
	public Element criteria = null;

	public FileRepository(String baseDir, Element voids) {
		reset(baseDir, voids);
	}

	/**
	 * Loads all belrirel from the specified grouping id.
	 *
	 * @param parentId int
	 * @return Map
	 */
	private Map loadGroup(int parentId) {
		Map group = null;

		// A group is created only when criteria is loaded and knows parentId. Otherwise null is
		// returned and nothing is cached, so with no criteria there are no groups.
		if (criteria != null && criteria.getParent(parentId) != null) {
			group = new HashMap();
			cache.put(parentId, group);

			// Grows the array by one and appends, so {3, 7} plus 9 becomes {3, 7, 9}.
			int[] arr = new int[loadedGroups.length + 1];
			if (loadedGroups.length > 0) {
				System.arraycopy(loadedGroups, 0, arr, 0, loadedGroups.length);
			}
			arr[loadedGroups.length] = parentId;
			loadedGroups = arr;

			try {
				// The group is already cached, so a failure to create its folder is only printed
				// and registration stands.
				File folder = new File(groupDirectory(parentId));
				if (!folder.exists()) {
					folder.mkdirs();
				}
			}
			catch (Exception ex) {
				new BrokerException(6, ex)
						.printStackTrace();
			}
		}

		return group;
	}

	private void addAll(NodeTree family, int parentId, Map group) {
		NodeFilter idx = family.index().at(parentId).nodeFilter();

		Enumeration enum_ = Collections.enumeration(group.values());

		while (enum_.hasMoreElements()) {
			idx.accepts( (Style) enum_.nextElement());
		}
	}

	/**
	 * belrirelDirectory already ends with a separator, so id "12-a" maps to "<base>/belrirel/12-a.xml".
	 * initialize must have run first.
	 */
	private final String xmlPath(String pathname) {
		String baseDir = belrirelDirectory;
		StringBuilder sb = new StringBuilder();
		sb.append(baseDir);
		sb.append(pathname);
		sb.append(".xml");
		String xmlPath = sb.toString();
		return xmlPath;
	}

	private void addMatching(NodeTree tree, QueryPlan.Row tuple, int parentId, Map group) throws
			BrokerException {
		// With no row predicate the whole group is taken; otherwise each record is checked against
		// its full document.
		RecordPredicate p = tuple.getPredicate();

		if (p == null) {
			addAll(tree, parentId, group);
		}
		else {
			addMatchingIds(tree, parentId, group, p);
		}
	}

	/**
	 * Loops thru group and add all to the ordered group for the specified ids
	 * @param tree NodeTree
	 * @param parentId int
	 * @param group Map
	 * @param p RecordPredicate
	 */
	private void addMatchingIds(NodeTree tree, int parentId, Map group, RecordPredicate p) throws
			BrokerException {
		Enumeration enum_ = Collections.enumeration(group.values());
		NodeFilter idx = null;

		while (enum_.hasMoreElements()) {
			Style nd = (Style) enum_.nextElement();

			// Each candidate reads its document from disk through lookup. The node filter is
			// fetched only once a record passes, so a group with no match never touches the tree's
			// index.
			if (p.accepts(lookup(nd.getId()))) {
				if (idx == null) {
					idx = tree.index().at(parentId).nodeFilter();
				}
				idx.accepts(nd);
			}
		}
	}

	@Override
	public Tree lookup(String id) throws BrokerException {
		Tree tree = null;
		try {
			// Loader failures become BrokerException, with different codes for class-loading and
			// I/O problems.
			tree = BinaryLoader.getInstance().loadFile(xmlPath(id));
		}
		catch (ClassLoadException ex) {
			throw new BrokerException(7, ex);
		}
		catch (IOException ex) {
			throw new BrokerException(2, ex);
		}
		return tree;
	}

	@Override
	public NodeTree query(QueryPlan d) throws BrokerException {
		NodeTree tree = d.getOrder();

		ValueFilter range = d.getValueFilter();
		RowFilter rect = d.getFilter();

		BaseFilter boundedLockdown = null;
		if (rect != null) {
			// The count picks the test: 0 uses matches, 1 uses includes and 2 uses excludes. Any
			// other count leaves no location filter.
			if (rect.count() == 0) {
				boundedLockdown = new IncludeFilter(rect);
			}
			else if (rect.count() == 2) {
				boundedLockdown = new ExcludeFilter(rect);
			}
			else if (rect.count() == 1) {
				boundedLockdown = new ConstraintFilter(rect);
			}
		}

		QueryPlan.Cursor2 it = d.iterator();

		while (it.hasNext()) {
			QueryPlan.Row row = it.currentRow();
			int parentId = row.getId2();

			Map group = (Map) cache.get(parentId);

			// A row whose group is not cached, or is empty, adds nothing.
			if (group == null || group.size() == 0) {
				continue;
			}

			// Routes by the filters present: none, location only, or a value filter with an
			// optional location filter.
			if (range == null && boundedLockdown == null) {
				addMatching(tree, row, parentId, group);
			}
			else if (range == null) {
				addBoundedOrIds(tree, boundedLockdown, row, parentId, group);
			}
			else {
				addByCriteria(tree, range, boundedLockdown, row, parentId,
							  group);
			}
		}

		return tree;
	}

	@Override
	public Style fetch(String id) throws BrokerException {
		//Check if id starts with a parentId

		Integer parentId = null;
		// An id such as 12-a names its group before the first dash, so it can go straight to group
		// 12. A prefix that is not a number falls back to the scan.
		int sepIndex = id.indexOf("-");

		if (sepIndex != -1) {
			try {
				parentId = Integer.valueOf(id.substring(0, sepIndex));
			}
			catch (NumberFormatException ex) {
				parentId = null;
			}
		}

		//If id start with parentId then retrieve directly without looping all loaded groups

		if (parentId != null) {
			Map group = (Map) cache.get(parentId.intValue());
			if (group != null) {
				Object ifoi = group.get(id);
				if (ifoi != null) {
					return (Style) ifoi;
				}
			}
		}

		//If it does not start with parentId or search by parentId fails
		//then loop all loaded group to search for the id

		for (int i = 0; i < loadedGroups.length; i++) {
			// The first registered group that holds the id wins.
			int parentId1 = loadedGroups[i];
			Map group = (Map) cache.get(parentId1);
			Object ifoi = group.get(id);
			if (ifoi != null) {
				return (Style) ifoi;
			}
		}

		throw new BrokerException(2);
	}

	@Override
	public Element getRegistry() {
		return criteria;
	}

	public void initialize(String baseDir, Element voids) {
		String filesep = File.separator;

		//Init belrirel directory
		this.belrirelDirectory = baseDir + filesep + "belrirel" + filesep;
		File folder = new File(belrirelDirectory);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		//Init headers directory
		this.headersDirectory = baseDir + filesep + "headers" + filesep;
		folder = new File(headersDirectory);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		//Init props directory
		this.propsDirectory = baseDir + filesep + "props" + filesep;
		folder = new File(propsDirectory);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		//Load criteria
		criteria = voids;

		// With no element supplied, criteria is read from the belrirel folder. A class-loading
		// error is printed, an I/O failure is ignored, and either way criteria stays null.
		if (voids == null) {
			String path = belrirelDirectory + "LocalCriteria.xml";
			try {
				criteria = FontRegistry.getInstance().loadFile(path);
			}
			catch (ClassLoadException ex) {
				ex.printStackTrace();
			}
			catch (IOException ex) {
			}
		}

		//Load all groups
		File headersFolder = new File(headersDirectory);
		String[] gpFiles = headersFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Only names made entirely of digits count as group folders. A null criteria
				// accepts any such name here, but loadGroup still needs criteria.
				for (int i = 0; i < name.length(); i++) {
					if (!Character.isDigit(name.charAt(i))) {
						return false;
					}
				}

				int id = Integer.valueOf(name).intValue();
				return criteria == null || criteria.getParent(id) != null;
			}

		});

		if (gpFiles != null) {
			for (int i = 0; i < gpFiles.length; i++) {
				int parentId = Integer.parseInt(gpFiles[i]);
				loadGroup(parentId);
			}
		}
	}

	public void reset(String baseDir, Element voids) {
		this.initialize(baseDir, voids);
		this.loadAll();
	}

	public void loadAll() {
		// Only groups registered by initialize are filled; subfolders and files without an .xml
		// suffix are skipped.
		Enumeration enum_ = cache.keys();

		while (enum_.hasMoreElements()) {
			int parentId = ( (Integer) enum_.nextElement()).intValue();
			Map group = (Map) cache.get(parentId);

			File dir = new File(groupDirectory(parentId));
			if (dir.exists()) {
				String[] xmlFiles = dir.list();
				for (int i = 0; i < xmlFiles.length; i++) {
					File xmlFile = new File(dir.getAbsolutePath() +
											File.separator + xmlFiles[i]);
					if (xmlFile.isFile() && isXmlFile(xmlFile)) {
						Exception ex = null;
						try {
							Style ifoi = null;
							ifoi = TextLoader.getInstance().loadFile(xmlFile.
									getAbsolutePath());

							if (ifoi != null) {
								// Records are keyed by their own id, so two files with the same id
								// leave only one record.
								group.put(ifoi.getId(), ifoi);
							}
						}
						catch (ClassLoadException clex) {
							ex = new Exception("Error while loading file : " +
									xmlFile.getAbsolutePath(), clex);
						}
						catch (IOException ioex) {
							ex = new Exception("Error while loading file : " +
									xmlFile.getAbsolutePath(), ioex);
						}

						// A file that fails to load is reported and skipped, and the other files
						// still load.
						if (ex != null) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	public final boolean isXmlFile(File xmlFile) {
		String sfn = xmlFile.getName();
		// The name must be longer than four characters and end in .xml in any case, so a.XML
		// passes and a bare .xml does not.
		return sfn.length() > 4 &&
				sfn.substring(sfn.length() - 4, sfn.length()).
				equalsIgnoreCase(".xml");
	}

	public final String groupDirectory(int parentId) {
		// Parent id 12 maps to headersDirectory followed by 12 and a separator.
		return headersDirectory + parentId + File.separator;
	}

	public final void addByCriteria(NodeTree tree, ValueFilter vf,
							   BaseFilter blockdown, QueryPlan.Row row,
							   int parentId, Map group) throws BrokerException {
		RecordPredicate predicate = row.getPredicate();

		Enumeration enum_ = Collections.enumeration(group.values());

		NodeFilter idx = null;

		while (enum_.hasMoreElements()) {
			Style nd = (Style) enum_.nextElement();

			//Filter by code
			if (vf.accepts(nd) == false) {
				continue;
			}

			//Filter by location
			if (blockdown != null && nd.isVisible() &&
				blockdown.accepts(nd.getFont()) == false) {
				continue;
			}

			if (predicate != null && predicate.accepts(lookup(nd.getId())) == false) {
				continue;
			}

			//Add ifoi
			if (idx == null) {
				idx = tree.index().at(parentId).nodeFilter();
			}
			idx.accepts(nd);
		}
	}

	public final void addWithinBound(NodeTree tree, BaseFilter blockdown,
								int parentId, Map group) {
		Enumeration enum_ = Collections.enumeration(group.values());

		NodeFilter idx = null;

		while (enum_.hasMoreElements()) {
			Style nd = (Style) enum_.nextElement();

			if (nd.isVisible() &&
				blockdown.accepts(nd.getFont()) ==
				false) {
				continue;
			}

			if (idx == null) {
				idx = tree.index().at(parentId).nodeFilter();
			}
			idx.accepts(nd);
		}
	}

	public final void addWithinBoundIds(NodeTree tree, BaseFilter blockdown,
								   int parentId, Map group,
								   RecordPredicate predicate) throws
			BrokerException {
		Enumeration enum_ = Collections.enumeration(group.values());

		NodeFilter idx = null;

		while (enum_.hasMoreElements()) {
			Style nd = (Style) enum_.nextElement();

			// A location failure short-circuits the predicate, so the document is read only for
			// records that pass the location test or are not visible.
			if ( (nd.isVisible() &&
				  blockdown.accepts(nd.getFont()) ==
				  false) || predicate.accepts(lookup(nd.getId())) == false) {
				continue;
			}

			if (idx == null) {
				idx = tree.index().at(parentId).nodeFilter();
			}
			idx.accepts(nd);
		}
	}

	public final void addBoundedOrIds(NodeTree tree, BaseFilter blockdown,
								 QueryPlan.Row row, int parentId, Map group) throws
			BrokerException {
		RecordPredicate predicate = row.getPredicate();

		if (predicate == null) {
			addWithinBound(tree, blockdown, parentId, group);
		}
		else {
			addWithinBoundIds(tree, blockdown, parentId, group, predicate);
		}
	}

}
