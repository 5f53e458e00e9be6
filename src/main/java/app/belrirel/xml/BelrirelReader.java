/*
 * Builds the element-to-object binding for this content format and turns an input stream or a file
 * into a Tree. ReaderConfig holds parallel tables of mappers, element names, class names and
 * classes. createReader hands the mapper and name tables to an ElementReader, and createWriter
 * hands the class tables to a NamespaceStack. The constructor calls initParsers, which builds the
 * config and two reader/writer pairs. load and loadFile both go through parseStream, which reads
 * with the primary reader and turns binding errors into ClassLoadException.
 */
package app.belrirel.xml;

import app.registry.RegisteredComponent.ClassLoadException;
import util.IoUtils;
import geo.shape.BoxCodec;
import geo.shape.CircleCodec;
import geo.shape.Coordinates;
import geo.shape.CylinderHandler;
import geo.shape.EllipseHandler;
import geo.shape.EllipticCylinderHandler;
import geo.shape.GeometryHandler;
import geo.shape.LineStringHandler;
import geo.shape.LinearRingHandler;
import geo.shape.MultiCircleHandler;
import geo.shape.MultiCylinderHandler;
import geo.shape.MultiEllipseHandler;
import geo.shape.MultiEllipticCylinderHandler;
import geo.shape.MultiLineStringHandler;
import geo.shape.MultiPointSerializer;
import geo.shape.MultiPolygonSerializer;
import geo.shape.PointCoordinates;
import geo.shape.PointSerializer;
import geo.shape.PolygonCoordinates;
import geo.shape.PolygonSerializer;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import binding.Mapper;
import binding.NamespaceSource;
import binding.ParseException2;
import binding.ReaderContext;
import binding.ReaderFactory;
import tree.BinaryLoader;
import tree.Tree;
import xml.ElementReader;
import xml.NamespaceStack;

public class BelrirelReader extends BinaryLoader {
    /**
     * Filled in by initParsers; of the reader and writer fields, parseStream uses only reader.
     */
    public ReaderFactory config = null;
    public ReaderContext reader = null;
    public NamespaceSource writer = null;
    public ReaderContext fallbackReader = null;
    public NamespaceSource fallbackWriter = null;

    public BelrirelReader() {
        // Passing startup true makes a configuration failure during construction clean up through
        // clearInstance rather than removeByName.
        super(null, true);
        this.initParsers(true);
    }

    @Override
    public Tree load(InputStream input) throws ClassLoadException {
        // The encoding name "UTF8" is passed as is to the reader; unlike loadFile, this method
        // does not close input itself.
        return this.parseStream(input, "UTF8");
    }

    @Override
    public Tree loadFile(String path) throws ClassLoadException, FileNotFoundException {
        FileInputStream in = null;

        Tree result;
        // The finally block closes the stream whether parsing succeeds or throws
        // ClassLoadException; if opening the file threw FileNotFoundException, in is still null
        // and that null is what IoUtils.close receives.
        try {
            in = new FileInputStream(path);
            result = this.parseStream(in, "UTF8");
        } finally {
            IoUtils.close(in);
        }

        return result;
    }

    /**
     * startup picks the cleanup after a ParseException2: true calls clearInstance, false calls
     * removeByName with this loader's getName().
     */
    public final void initParsers(boolean startup) {
        try {
            if (false) {
                throw (ParseException2) null;
            }
            // Each call replaces the config and all four reader and writer fields with new
            // instances, so readers handed out earlier keep the old ones.
            this.config = new ReaderConfig();
            this.reader = this.config.createReader();
            this.writer = this.config.createWriter();
            // fallbackReader is a separate ElementReader, but it is given the same parsers array
            // as reader, so both share the same mapper objects.
            this.fallbackReader = this.config.createReader();
            this.fallbackWriter = this.config.createWriter();
        } catch (ParseException2 ex) {
            // The failure is printed and handled by the cleanup that startup selects; it is not
            // rethrown, so the caller gets no exception from here.
            ex.printStackTrace();
            if (startup) {
                clearInstance();
            } else {
                removeByName(this.getName());
            }

        }

    }

    /**
     * The root mapper's result must be a Tree, or the cast throws ClassCastException.
     * ParseException2 becomes the cause of a ClassLoadException, the only checked exception
     * callers see.
     */
    public Tree parseStream(InputStream input, String encoding) throws ClassLoadException {
        try {
            return (Tree)this.reader.read(input, encoding);
        } catch (ParseException2 ex) {
            throw new ClassLoadException(ex);
        }
    }

    /**
     * The tables are parallel and indexed by mapper position: parsers[i], elementNames[i],
     * classNames[i] and classes[i] describe one binding. Hard-coded mapperAt indexes in
     * TopicChoice, Ifoi and IfoiHeader depend on this order: 0 is GeometryHandler, 16 BoxCodec, 17
     * TopicChoice, and 18 to 32 the topic codecs.
     */
    public static class ReaderConfig implements ReaderFactory {
        public String[] attributeNames;
        public String[] elementNames;
        public String[] extraNames;
        public String[] classNames;
        public Class[] classes;
        public String[] namespaces;
        public Mapper[] parsers;

        public ReaderConfig() {
            // Holds 48 classes in mapper order. Entries 40 to 47 pair the coordinate helper
            // mappers with geometry classes that also appear earlier in the list.
            this.classes = new Class[]{GeometryHandler.class, PointSerializer.class, CircleCodec.class, EllipseHandler.class, CylinderHandler.class, EllipticCylinderHandler.class, LineStringHandler.class, LinearRingHandler.class, MultiLineStringHandler.class, MultiPointSerializer.class, PolygonSerializer.class, MultiPolygonSerializer.class, MultiCircleHandler.class, MultiEllipseHandler.class, MultiCylinderHandler.class, MultiEllipticCylinderHandler.class, BoxCodec.class, TopicChoice.class, CategoryTopicCodec.class, STopicSerializer.class, TTopicSerializer.class, HTopicSerializer.class, MTopicSerializer.class, DayTopicCodec.class, DTopicCodec.class, DtTopicCodec.class, ITopicSerializer.class, BTopicCodec.class, FTopicCodec.class, EnumTopicCodec.class, VEnumTopicCodec.class, MenumTopicSerializer.class, MvenumTopicSerializer.class, LinkSerializer.class, QualifiedLinkSerializer.class, FragmentSerializer.class, IfoiSerializer.class, IfoiHeaderSerializer.class, FeatureMemberCodec.class, BelrirelSerializer.class, PolygonCoordinates.class, PolygonCoordinates.class, PolygonCoordinates.class, PolygonCoordinates.class, PolygonCoordinates.class, PointCoordinates.class, PointCoordinates.class, Coordinates.class};
            // One mapper instance per position. Their count, 48, is the size createReader passes
            // to ElementReader, so adding or removing a mapper means changing that number and
            // every hard-coded mapperAt index past the change.
            this.parsers = new Mapper[]{new GeometryHandler(), new PointSerializer(), new CircleCodec(), new EllipseHandler(), new CylinderHandler(), new EllipticCylinderHandler(), new LineStringHandler(), new LinearRingHandler(), new MultiLineStringHandler(), new MultiPointSerializer(), new PolygonSerializer(), new MultiPolygonSerializer(), new MultiCircleHandler(), new MultiEllipseHandler(), new MultiCylinderHandler(), new MultiEllipticCylinderHandler(), new BoxCodec(), new TopicChoice(), new CategoryTopicCodec(), new STopicSerializer(), new TTopicSerializer(), new HTopicSerializer(), new MTopicSerializer(), new DayTopicCodec(), new DTopicCodec(), new DtTopicCodec(), new ITopicSerializer(), new BTopicCodec(), new FTopicCodec(), new EnumTopicCodec(), new VEnumTopicCodec(), new MenumTopicSerializer(), new MvenumTopicSerializer(), new LinkSerializer(), new QualifiedLinkSerializer(), new FragmentSerializer(), new IfoiSerializer(), new IfoiHeaderSerializer(), new FeatureMemberCodec(), new BelrirelSerializer(), new PolygonCoordinates(), new PolygonCoordinates(), new PolygonCoordinates(), new PolygonCoordinates(), new PolygonCoordinates(), new PointCoordinates(), new PointCoordinates(), new Coordinates()};
            // Fully qualified names of the bound classes, in the same order as classes;
            // NamespaceStack receives both arrays together.
            this.classNames = new String[]{"com.briravio.portal.content.belrirel.gml.memory.Geometry", "com.briravio.portal.content.belrirel.gml.memory.Point", "com.briravio.portal.content.belrirel.gml.memory.Circle", "com.briravio.portal.content.belrirel.gml.memory.Ellipse", "com.briravio.portal.content.belrirel.gml.memory.Cylinder", "com.briravio.portal.content.belrirel.gml.memory.EllipticCylinder", "com.briravio.portal.content.belrirel.gml.memory.LineString", "com.briravio.portal.content.belrirel.gml.memory.LinearRing", "com.briravio.portal.content.belrirel.gml.memory.MultiLineString", "com.briravio.portal.content.belrirel.gml.memory.MultiPoint", "com.briravio.portal.content.belrirel.gml.memory.Polygon", "com.briravio.portal.content.belrirel.gml.memory.MultiPolygon", "com.briravio.portal.content.belrirel.gml.memory.MultiCircle", "com.briravio.portal.content.belrirel.gml.memory.MultiEllipse", "com.briravio.portal.content.belrirel.gml.memory.MultiCylinder", "com.briravio.portal.content.belrirel.gml.memory.MultiEllipticCylinder", "com.briravio.portal.content.belrirel.gml.memory.BBox", "com.briravio.portal.content.belrirel.memory.Topic", "com.briravio.portal.content.belrirel.memory.CategoryTopic", "com.briravio.portal.content.belrirel.memory.STopic", "com.briravio.portal.content.belrirel.memory.TTopic", "com.briravio.portal.content.belrirel.memory.HTopic", "com.briravio.portal.content.belrirel.memory.MTopic", "com.briravio.portal.content.belrirel.memory.DayTopic", "com.briravio.portal.content.belrirel.memory.DTopic", "com.briravio.portal.content.belrirel.memory.DtTopic", "com.briravio.portal.content.belrirel.memory.ITopic", "com.briravio.portal.content.belrirel.memory.BTopic", "com.briravio.portal.content.belrirel.memory.FTopic", "com.briravio.portal.content.belrirel.memory.ETopic", "com.briravio.portal.content.belrirel.memory.VETopic", "com.briravio.portal.content.belrirel.memory.METopic", "com.briravio.portal.content.belrirel.memory.MVETopic", "com.briravio.portal.content.belrirel.memory.Link", "com.briravio.portal.content.belrirel.memory.QualifiedLink", "com.briravio.portal.content.belrirel.memory.Fragment", "com.briravio.portal.content.belrirel.memory.Ifoi", "com.briravio.portal.content.belrirel.memory.IfoiHeader", "com.briravio.portal.content.belrirel.memory.FeatureMember", "com.briravio.portal.content.belrirel.memory.Belrirel", "com.briravio.portal.content.belrirel.gml.memory.Point", "com.briravio.portal.content.belrirel.gml.memory.Circle", "com.briravio.portal.content.belrirel.gml.memory.Ellipse", "com.briravio.portal.content.belrirel.gml.memory.Cylinder", "com.briravio.portal.content.belrirel.gml.memory.EllipticCylinder", "com.briravio.portal.content.belrirel.gml.memory.LineString", "com.briravio.portal.content.belrirel.gml.memory.LinearRing", "com.briravio.portal.content.belrirel.gml.memory.BBox"};
            // Two namespace entries: the empty default namespace and the standard XML namespace.
            this.namespaces = new String[]{"", "http://www.w3.org/XML/1998/namespace"};
            // Element names in mapper order; null marks a position with no element of its own,
            // such as 0 (GeometryHandler) and 17 (TopicChoice). For example, index 27 is "bTopic",
            // matching BTopicCodec at parsers[27], and index 30 is "venumTopic", matching
            // VEnumTopicCodec.
            this.elementNames = new String[]{null, "Point", "Circle", "Ellipse", "Cylinder", "EllipticCylinder", "LineString", "LinearRing", "MultiLineString", "MultiPoint", "Polygon", "MultiPolygon", "MultiCircle", "MultiEllipse", "MultiCylinder", "MultiEllipticCylinder", "Box", null, "categoryTopic", "sTopic", "tTopic", "hTopic", "mTopic", "dayTopic", "dTopic", "dtTopic", "iTopic", "bTopic", "fTopic", "enumTopic", "venumTopic", "menumTopic", "mvenumTopic", "link", "qualifiedLink", "fragment", "ifoi", "ifoiHeader", "featureMember", "belrirel"};
            // Every entry is null, so no mapper position has an attribute name.
            this.attributeNames = new String[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null};
            this.extraNames = null;
        }

        @Override
        public ReaderContext createReader() {
            // Each call builds a new ElementReader over the same parsers and name arrays; 48 is
            // the number of entries in parsers.
            return new ElementReader(48, this.parsers, this.attributeNames, this.elementNames, this.extraNames);
        }

        @Override
        public NamespaceSource createWriter() {
            // Each call builds a new NamespaceStack from the class-name, class and namespace
            // tables.
            return new NamespaceStack(this.classNames, this.classes, this.namespaces);
        }
    }
}
