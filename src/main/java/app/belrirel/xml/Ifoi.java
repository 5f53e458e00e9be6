/*
 * Represents one information item as a tree node: readAttributes and readChildren fill it from the
 * element reader, and the AbstractTree overrides expose the result. Topics serve as children and
 * links as attributes, while nativeContent is searched by id. The footprint and bounding box come
 * into play when geoloc is set. getLevel derives a category id from the topics and caches it in
 * catId, and getStyle builds an IfoiHeader once from the current fields and then keeps returning
 * it.
 */
package app.belrirel.xml;

import geo.shape.AbstractGeometry;
import geo.shape.Box;
import geo.shape.GeometryParsers;
import geometry.BoundingBox;
import geometry.Geometry;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;
import binding.DateParser;
import binding.ParseException2;
import tree.AbstractTree;
import tree.Attribute;
import tree.Container;
import tree.Element;
import tree.Node;
import tree.Style;
import xml.ElementReader;

public class Ifoi extends AbstractTree implements Serializable {
    public String fid;
    /**
     * -1 means not yet known and makes getLevel compute and cache the id; setCategoryId maps 0 to
     * -1, but a new instance starts at 0, which getLevel returns unchanged.
     */
    public int catId;
    public String description;
    public String name;
    public Box boundedBy;
    public AbstractGeometry footprint;
    public boolean geoloc = false;
    public String version;
    public String lang;
    public Vector topics;
    public Vector links;
    public Vector nativeContent;
    public Date beginDate;
    public Date endDate;
    /**
     * Built lazily by getStyle and never rebuilt, so later changes to fid, name or boundedBy do
     * not reach it.
     */
    public IfoiHeader header = null;

    public static Ifoi create(ElementReader reader) {
        return new Ifoi();
    }

    @Override
    public boolean isRoot() {
        // The root flag is the geoloc flag, so only geolocated items report as roots.
        return this.geoloc;
    }

    @Override
    public Style getStyle() {
        if (this.header == null) {
            // The header copies the fields as they are now and gets the footprint only when geoloc
            // is set; the getLevel call here can compute and cache catId as a side effect.
            this.header = new IfoiHeader(this.fid, this.geoloc, this.version, this.getLevel(), this.name, this.boundedBy, this.geoloc ? this.footprint : null, this);
        }

        return this.header;
    }

    @Override
    public Geometry getProperties() {
        return this.footprint;
    }

    @Override
    public int getChildCount() {
        // Null topics count as zero children; getChild has no such guard, so its index must stay
        // below this count.
        return this.topics == null ? 0 : this.topics.size();
    }

    @Override
    public Element getChild(int index) {
        return (Element)this.topics.get(index);
    }

    @Override
    public Node getAttribute(int index) {
        // Lookup by id is passed to KeyValueEntry over links, unlike getAttributes, which indexes
        // links by position.
        return KeyValueEntry.findById(index, this.links);
    }

    @Override
    public Attribute getChildNode(int id) {
        // An id of -1, or a missing or empty nativeContent list, gives null without searching.
        // Otherwise the first Attribute in list order whose getId equals id is returned, and every
        // element must be an Attribute for the cast to succeed.
        if (id != -1 && this.nativeContent != null && this.nativeContent.size() != 0) {
            for(int i = 0; i < this.nativeContent.size(); ++i) {
                Attribute attr = (Attribute)this.nativeContent.get(i);
                if (attr.getId() == id) {
                    return attr;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    public Node getAttributes(int index) {
        // Null links give null, but an index outside a non-null list still throws.
        return this.links == null ? null : (Node)this.links.get(index);
    }

    @Override
    public int getVersion() {
        // Reports the number of links, or 0 when none were read.
        return this.links == null ? 0 : this.links.size();
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    // Returns the id of the deepest category node under the first category topic, caching it in catId.
    @Override
    public int getLevel() {
        if (this.catId != -1) {
            return this.catId;
        } else {
            int n = this.getChildCount();
            Element category = null;
            int i = 0;

            while(true) {
                while(i < n) {
                    Element node = this.getChild(i);
                    // A topic qualifies when it is a Container or its key is "category"; topics
                    // that are neither are skipped.
                    if (!(node instanceof Container) && !"category".equals(node.getKey())) {
                        ++i;
                    } else {
                        // If the first qualifying topic has no qualifying child, its own id is the
                        // result. For example, topics [x, c1] where c1 has no category child give
                        // c1's id, cached in catId.
                        Element childCategory = this.findCategoryChild(node);
                        if (childCategory == null) {
                            this.catId = node.getId();
                            return node.getId();
                        }

                        category = childCategory;
                        break;
                    }
                }

                // Descends through the first qualifying child at each level until a node has none.
                // For example, c1 -> c2 -> c3 yields c3's id.
                while(category != null) {
                    Element node = category;
                    category = this.findCategoryChild(node);
                    if (category == null) {
                        this.catId = node.getId();
                        return node.getId();
                    }
                }

                // With no qualifying topic the result is -1, which is not cached, so each later
                // call scans the topics again.
                return -1;
            }
        }
    }

    @Override
    public String getId() {
        return this.fid;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public BoundingBox getBoundingBox() {
        if (this.boundedBy == null && this.geoloc) {
            // Derived from the footprint once and then cached; this needs footprint to be set
            // whenever geoloc is true and no box was read.
            this.boundedBy = (Box)this.footprint.getBoundingBox();
        }

        return this.boundedBy;
    }

    public final Element findCategoryChild(Element parent) {
        // Returns the first child by index that is a Container or keyed "category"; later
        // qualifying siblings are never looked at.
        for(int i = 0; i < parent.getChildCount(); ++i) {
            Element child = parent.getChild(i);
            if (child instanceof Container || "category".equals(child.getKey())) {
                return child;
            }
        }

        return null;
    }

    public void setCategoryId(int catId) {
        // 0 counts as unset and is stored as -1 so getLevel will compute the id; any other value,
        // negatives included, is stored as given.
        this.catId = catId == 0 ? -1 : catId;
    }

    public final void readChildren(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        // Parts are read in a fixed sequence: description, name, boundedBy, footprint, topics,
        // links, nativeContent, duration. Of these, only description, name and topics are read
        // without a hasElement check.
        this.description = reader.readOptionalString(null, "description", null);
        this.name = reader.readRequiredString(null, "name");
        Box box;
        if (reader.hasElement(null, "boundedBy")) {
            reader.beginContent(null, "boundedBy");
            // The box is created, then filled through writeBox on the same reader before the
            // closing tag is consumed.
            box = Box.createFromReader(reader);
            box.writeBox(reader);
            this.boundedBy = box;
            reader.closeElement(null, "boundedBy");
        }

        if (reader.hasElement(null, "footprint")) {
            reader.beginContent(null, "footprint");
            // Position 0 of the mapper table, GeometryHandler in ReaderConfig, parses the
            // footprint; its result must be an AbstractGeometry or the cast throws.
            this.footprint = (AbstractGeometry)reader.mapperAt(0).parse(null, reader);
            reader.closeElement(null, "footprint");
        }

        // There is no hasElement check here, so a topics element is required.
        reader.beginContent(null, "topics");
        Vector topicList = GeometryParsers.createList(reader);
        // Each list uses its own GeometryParsers member reader: readGeometryMembers for topics,
        // readSurfaceMembers for links and readSolidMembers for nativeContent.
        GeometryParsers.readGeometryMembers(topicList, reader);
        this.topics = topicList;
        reader.closeElement(null, "topics");
        if (reader.hasElement(null, "links")) {
            reader.beginContent(null, "links");
            Vector linkList = GeometryParsers.createList(reader);
            GeometryParsers.readSurfaceMembers(linkList, reader);
            this.links = linkList;
            reader.closeElement(null, "links");
        }

        if (reader.hasElement(null, "nativeContent")) {
            reader.beginContent(null, "nativeContent");
            Vector nativeList = GeometryParsers.createList(reader);
            GeometryParsers.readSolidMembers(nativeList, reader);
            this.nativeContent = nativeList;
            reader.closeElement(null, "nativeContent");
        }

        if (reader.hasElement(null, "duration")) {
            reader.beginContent(null, "duration");
            // Either date may be missing, in which case null is passed to DateParser.parse and its
            // result is stored.
            this.beginDate = DateParser.parse(reader.readOptionalString(null, "beginDate", null));
            this.endDate = DateParser.parse(reader.readOptionalString(null, "endDate", null));
            reader.closeElement(null, "duration");
        }

        reader.endObject();
    }

    public final void readAttributes(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        this.fid = reader.readString(null, "fid");
        // A missing catId reads as 0, which setCategoryId stores as -1 so that getLevel derives
        // the id from the topics.
        this.setCategoryId(reader.readIntOrDefault(null, "catId", 0));
        this.geoloc = reader.readBoolean(null, "geoloc");
        this.version = reader.readStringOrDefault(null, "version", null);
        this.lang = reader.readStringOrDefault(null, "lang", null);
        reader.endObject();
    }
}
