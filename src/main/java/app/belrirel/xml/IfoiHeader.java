/*
 * Summary style of an Ifoi that exposes its id, name, category id, bounding box, geoloc flag and
 * local flag through the Style getters. It is either built by Ifoi.getStyle from that item's
 * fields or read from the element reader through readAttributes and readChildren.
 */
package app.belrirel.xml;

import geometry.BoundingBox;
import geometry.Geometry;
import geo.shape.Box;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import binding.ParseException2;
import tree.Style;
import tree.Tree;
import xml.ElementReader;

public class IfoiHeader implements Style, Serializable {
    public String fid;
    public boolean geoloc;
    public String version;
    public String name;
    public int catId;
    public Box boundedBy;
    /**
     * Held weakly, so the header does not keep its Ifoi reachable; the no-argument constructor
     * used when reading leaves it null.
     */
    public WeakReference parentRef = null;
    public boolean local = true;

    public IfoiHeader() {
    }

    public IfoiHeader(String fid, boolean geoloc, String version, int catId, String name, Box boundedBy, Geometry footprint, Tree parent) {
        this.fid = fid;
        this.geoloc = geoloc;
        this.version = version;
        this.catId = catId;
        this.name = name;
        this.boundedBy = boundedBy;
        // With no box given, a geolocated header derives one from the footprint. Ifoi.getStyle
        // passes null as footprint whenever geoloc is false, so this path only runs with the
        // footprint it was given.
        if (boundedBy == null && geoloc) {
            this.boundedBy = (Box)footprint.getBoundingBox();
        }

        this.parentRef = new WeakReference(parent);
    }

    public static IfoiHeader create(ElementReader reader) {
        return new IfoiHeader();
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
    public int getWeight() {
        // The category id, either copied from Ifoi.getLevel or read from the catId attribute.
        return this.catId;
    }

    @Override
    public BoundingBox getFont() {
        return this.boundedBy;
    }

    @Override
    public boolean isVisible() {
        return this.geoloc;
    }

    @Override
    public boolean isEnabled() {
        return this.local;
    }

    public final void readChildren(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        // Position 16 of the mapper table is BoxCodec in ReaderConfig; when it does not match the
        // current element, boundedBy becomes null.
        this.boundedBy = (Box)(reader.mapperAt(16).matches(reader) ? reader.mapperAt(16).parse(null, reader) : null);
        reader.endObject();
    }

    public final void readAttributes(ElementReader reader) throws ParseException2 {
        reader.beginObject(this);
        this.fid = reader.readString(null, "fid");
        this.geoloc = reader.readBoolean(null, "geoloc");
        this.version = reader.readString(null, "version");
        this.name = reader.readString(null, "name");
        this.catId = reader.readInt(null, "catId");
        // local defaults to true when the attribute is missing, the same as the field's initial
        // value.
        this.local = reader.readBooleanOrDefault(null, "local", true);
        reader.endObject();
    }
}
