package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import app.archive.ArchiveCacheFactory;
import app.archive.ZipArchiveCache;
import app.belrirel.xml.SyncParser;
import app.broker.Broker;
import app.broker.BrokerApi;
import app.broker.BrokerDelegate;
import app.broker.BrokerException;
import app.broker.BrokerRouter;
import app.broker.StringKey;
import app.filter.IndexFilter;
import app.filter.QueryPlan;
import app.index.Utf8FileLoader;
import app.layout.Element;
import app.layout.FontRegistry;
import app.model.NodeIterator;
import app.poi.PoiFilterProvider;
import app.query.CategoryLoader;
import app.session.SessionFactory;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import tree.Tree;

/**
 * The POI store of stubs/content in its three layouts: unpacked (FileStoreFactory), one zip
 * (SessionFactory, as push layers open it, and the plain ZipArchiveCache) and h/i archives
 * (ArchiveCacheFactory, stubs/stores, made by stubs/server/make_cam.py).
 */
public class StoresTest {

    static final Path STORE = Paths.get("stubs/content/internal/FR/pois");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Element criteria;

    @Before
    public void loaders() throws Exception {
        new SyncParser();
        new Utf8FileLoader();
        new CategoryLoader();
        criteria = FontRegistry.getInstance().loadFile(STORE + "/belrirel/LocalCriteria.xml");
    }

    /** A copy of the stubs tree under a fresh folder, as the download leaves it. */
    public static File copy(TemporaryFolder tmp, Path from, String to) throws IOException {
        File root = tmp.newFolder();
        copy(from, root.toPath().resolve(to));
        return root;
    }

    /** A copy of the stubs tree in the given folder. */
    public static void copy(Path from, Path to) throws IOException {
        for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
            Path target = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p)) Files.createDirectories(target);
            else Files.copy(p, target);
        }
    }

    Broker unpacked(Element registry) throws IOException {
        File internal = copy(tmp, STORE, "FR/pois");
        return new FileStoreFactory().createBroker("pois", internal.getPath(), tmp.newFolder().getPath(), registry, new StringKey("FR"));
    }

    BrokerApi zipped() throws IOException {
        File dir = copy(tmp, Paths.get("stubs/stores"), "");
        return new SessionFactory().create(new File(dir, "pois").getPath(), null, null);
    }

    Broker archived(Element registry) throws IOException {
        File internal = copy(tmp, Paths.get("stubs/stores/pois"), "FR/pois");
        assertEquals(true, ArchiveCacheFactory.hasArchive(internal.getPath()));
        return new ArchiveCacheFactory().createBroker("pois", internal.getPath(), tmp.newFolder().getPath(), registry, new StringKey("FR"));
    }

    static TreeSet<String> query(BrokerApi broker, IndexFilter.IndexMatcher categories) throws BrokerException {
        QueryPlan plan = broker.getRegistry().getTable();
        plan.getRoot().applyFilter(categories, true);
        TreeSet<String> ids = new TreeSet<String>();
        for (NodeIterator it = broker.query(plan).iterator(); it.hasNext(); ) ids.add(it.nextNode().getId());
        return ids;
    }

    static void refused(BrokerApi broker, String id) {
        try {
            broker.lookup(id);
            fail(id);
        } catch (BrokerException expected) {
        }
        try {
            broker.fetch(id);
            fail(id);
        } catch (BrokerException expected) {
        }
    }

    @Test
    public void eachLayoutFindsFetchesAndQueriesTheSameItems() throws Exception {
        BrokerApi zipCache = new ZipArchiveCache(new File(copy(tmp, Paths.get("stubs/stores"), ""), "pois").getPath(), null);
        for (BrokerApi store : new BrokerApi[] {unpacked(criteria), zipped(), archived(criteria), zipCache}) {
            assertEquals("Le moulin", store.lookup("42-moulin").getName());
            assertEquals(42, store.lookup("42-moulin").getLevel());
            assertEquals("L'église Notre-Dame", store.fetch("44-eglise").getName());
            assertEquals("[42-lavoir, 42-moulin]", query(store, new IndexFilter.SingleIndexMatcher(42)).toString());
            assertEquals(33, query(store, IndexFilter.ALL_MATCHER).size());
            refused(store, "42-absent");
        }
    }

    @Test
    public void aPoiFilterProviderRefusesTheItemsItsRouteDoesNotList() throws Exception {
        Broker store = unpacked(criteria);
        PoiFilterProvider provider = new PoiFilterProvider(store.lookup("46-circuit"), store);

        assertEquals("Le moulin", provider.lookup("42-moulin").getName());
        assertEquals("Le moulin", provider.fetch("42-moulin").getName());
        refused(provider, "42-lavoir");
        assertEquals("[42-moulin, 44-eglise, 46-circuit]", query(provider, IndexFilter.ALL_MATCHER).toString());
    }

    /** Records the ids asked of a store. */
    static class Seen extends BrokerDelegate {
        final List<String> ids = new ArrayList<String>();

        Seen(Broker delegate) {
            super(delegate);
        }

        @Override
        public Tree lookup(String id) throws BrokerException {
            ids.add(id);
            return super.lookup(id);
        }
    }

    @Test
    public void theRouterSendsAnIdToTheStoreOfItsCategory() throws Exception {
        FontRegistry registry = FontRegistry.getInstance();
        Seen heritage = new Seen(unpacked(registry.filter(criteria, new IndexFilter.ArrayRangeMatcher(new int[] {42, 44}), 2)));
        Seen routes = new Seen(archived(registry.filter(criteria, new IndexFilter.SingleIndexMatcher(46), 3)));
        BrokerRouter router = new BrokerRouter(criteria);
        router.addBroker(heritage);
        router.addBroker(routes);

        assertNotNull(router.lookup("42-moulin"));
        assertNotNull(router.lookup("46-circuit"));
        assertEquals("[42-moulin]", heritage.ids.toString());
        assertEquals("[46-circuit]", routes.ids.toString());
        assertEquals("Le lavoir", router.fetch("42-lavoir").getName());
        assertEquals(4, query(router, IndexFilter.ALL_MATCHER).size());
    }
}
