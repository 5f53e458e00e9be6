package xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull reader of the bindings, on XmlPullParser. Every move to or past a start tag keeps that
 * element's attributes, and attribute reads use them, so they may follow the start tag or come
 * after it. startElement and enterElement mean "to" in some bindings and "past" in others: they
 * move past the start tag, and a following move past the same start tag does nothing. Namespaces
 * are not compared; the content is unqualified.
 */
public class ElementReader implements ReaderContext {
    public Mapper[] mappers;
    public String[] elementNames;
    public XmlPullParser parser;
    public ArrayList stack = new ArrayList();
    /** The attributes of the last start tag reached, by name. */
    public HashMap attributes = new HashMap();
    public String element;
    /** The start tag just moved past, until the reader moves on. */
    public String consumed;

    /**
     * The mapper for the root element is the one whose position in elementNames holds its name;
     * the arrays may be shorter than count. Namespaces are not compared, so count, namespaces and
     * extraNames are not kept.
     */
    public ElementReader(int count, Mapper[] mappers, String[] namespaces, String[] elementNames, String[] extraNames) {
        this.mappers = mappers;
        this.elementNames = elementNames;
    }

    // Documents -----------------------------------------------------------------------------

    @Override
    public Object read(InputStream in, String encoding) throws ParseException2 {
        return open(in, encoding, null);
    }

    @Override
    public Object unmarshalDocument(InputStream in, String encoding) throws ParseException2 {
        return open(in, encoding, null);
    }

    @Override
    public Object parse(InputStream in, String encoding) throws ParseException2 {
        return open(in, encoding, null);
    }

    @Override
    public Object readDocument(Reader in) throws ParseException2 {
        return open(null, null, in);
    }

    private Object open(InputStream in, String encoding, Reader reader) throws ParseException2 {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            if (reader != null) {
                parser.setInput(reader);
            } else {
                parser.setInput(in, encoding);
            }
        } catch (XmlPullParserException e) {
            throw new ParseException2(e.getMessage());
        }
        stack.clear();
        consumed = null;
        return readElement();
    }

    /** Reads the next element with the mapper that its name selects. */
    public Object readElement() throws ParseException2 {
        if (tag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            for (int i = 0; elementNames != null && i < elementNames.length && i < mappers.length; i++) {
                if (name.equals(elementNames[i])) {
                    return mappers[i].read(null, this);
                }
            }
        }
        throw new ParseException2(errorMessage());
    }

    // Moves ------------------------------------------------------------------------------------

    /** Skips text up to the next start tag, end tag or document end, and returns its type. */
    public int tag() throws ParseException2 {
        try {
            int type = parser.getEventType();
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_TAG && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next();
            }
            return type;
        } catch (XmlPullParserException | IOException e) {
            throw new ParseException2(e.getMessage());
        }
    }

    private int step() throws ParseException2 {
        try {
            return parser.next();
        } catch (XmlPullParserException | IOException e) {
            throw new ParseException2(e.getMessage());
        }
    }

    @Override
    public boolean isAt(String ns, String name) throws ParseException2 {
        return tag() == XmlPullParser.START_TAG && name.equals(parser.getName());
    }

    @Override
    public boolean hasElement(String ns, String name) throws ParseException2 {
        return isAt(ns, name);
    }

    @Override
    public boolean isAtElement(String ns, String name) throws ParseException2 {
        return isAt(ns, name);
    }

    /** Whether the enclosing element ends next. */
    public boolean atEnd() throws ParseException2 {
        return tag() != XmlPullParser.START_TAG;
    }

    /** Moves to the start tag of the named element; its attributes become readable. */
    public void toStartTag(String ns, String name) throws ParseException2 {
        consumed = null;
        if (!isAt(ns, name)) {
            throw new ParseException2("Expected <" + name + ">: " + errorMessage());
        }
        attributes.clear();
        element = name;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }

    /** Moves past the start tag of the named element, unless that was the last move. */
    public void pastStartTag(String ns, String name) throws ParseException2 {
        if (name.equals(consumed)) {
            consumed = null;
            return;
        }
        toStartTag(ns, name);
        step();
        consumed = name;
    }

    public void pastEndTag(String ns, String name) throws ParseException2 {
        consumed = null;
        if (tag() != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
            throw new ParseException2("Expected </" + name + ">: " + errorMessage());
        }
        step();
    }

    /** Moves past the whole named element. */
    public void skipElement(String ns, String name) throws ParseException2 {
        toStartTag(ns, name);
        for (int depth = 1; depth > 0; ) {
            int type = step();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new ParseException2("Unclosed <" + name + ">");
            }
        }
        step();
        consumed = null;
    }

    public void requireStart(String ns, String name) throws ParseException2 { toStartTag(ns, name); }
    public void openElement(String ns, String name) throws ParseException2 { toStartTag(ns, name); }
    public void parseToStartTag(String ns, String name) throws ParseException2 { toStartTag(ns, name); }
    public void readStartTag(String ns, String name) throws ParseException2 { toStartTag(ns, name); }
    public void moveToStartTag(String ns, String name) throws ParseException2 { toStartTag(ns, name); }

    public void beginContent(String ns, String name) throws ParseException2 { pastStartTag(ns, name); }
    public void parsePastStartTag(String ns, String name) throws ParseException2 { pastStartTag(ns, name); }
    public void startContent(String ns, String name) throws ParseException2 { pastStartTag(ns, name); }
    public void enterContent(String ns, String name) throws ParseException2 { pastStartTag(ns, name); }
    public void skipStartTag(String ns, String name) throws ParseException2 { pastStartTag(ns, name); }
    public void startElement(String ns, String name) throws ParseException2 { pastStartTag(ns, name); }
    public void enterElement(String ns, String name) throws ParseException2 { pastStartTag(ns, name); }

    public void closeElement(String ns, String name) throws ParseException2 { pastEndTag(ns, name); }
    public void endElement(String ns, String name) throws ParseException2 { pastEndTag(ns, name); }
    public void parsePastEndTag(String ns, String name) throws ParseException2 { pastEndTag(ns, name); }
    public void exitElement(String ns, String name) throws ParseException2 { pastEndTag(ns, name); }
    public void leaveElement(String ns, String name) throws ParseException2 { pastEndTag(ns, name); }
    public void skipEndTag(String ns, String name) throws ParseException2 { pastEndTag(ns, name); }

    // Text -------------------------------------------------------------------------------------

    /** The text up to the next tag. */
    public String readText() throws ParseException2 {
        consumed = null;
        StringBuilder text = new StringBuilder();
        try {
            while (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new ParseException2(e.getMessage());
        }
        return text.toString();
    }

    /** The text of the whole named element. */
    public String parseElementText(String ns, String name) throws ParseException2 {
        pastStartTag(ns, name);
        String text = readText();
        pastEndTag(ns, name);
        return text;
    }

    public String readValue(String ns, String name) throws ParseException2 { return parseElementText(ns, name); }
    public String elementText(String ns, String name) throws ParseException2 { return parseElementText(ns, name); }
    public String readRequiredString(String ns, String name) throws ParseException2 { return parseElementText(ns, name); }

    public String readOptionalString(String ns, String name, String dflt) throws ParseException2 {
        return isAt(ns, name) ? parseElementText(ns, name) : dflt;
    }

    // Attributes -------------------------------------------------------------------------------

    public String textAttribute(String ns, String name) throws ParseException2 {
        String value = (String) attributes.get(name);
        if (value == null) {
            throw new ParseException2("Missing required attribute \"" + name + "\" of <" + element + ">");
        }
        return value;
    }

    public String optionalTextAttribute(String ns, String name, String dflt) {
        String value = (String) attributes.get(name);
        return value == null ? dflt : value;
    }

    public int getIntAttribute(String ns, String name) throws ParseException2 {
        String value = textAttribute(ns, name);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw invalid("int", value, name);
        }
    }

    public int getIntAttribute(String ns, String name, int dflt) throws ParseException2 {
        return attributes.get(name) == null ? dflt : getIntAttribute(ns, name);
    }

    public boolean booleanAttribute(String ns, String name) throws ParseException2 {
        String value = textAttribute(ns, name).trim();
        if (value.equals("true") || value.equals("1")) {
            return true;
        }
        if (value.equals("false") || value.equals("0")) {
            return false;
        }
        throw invalid("boolean", value, name);
    }

    public boolean optionalBooleanAttribute(String ns, String name, boolean dflt) throws ParseException2 {
        return attributes.get(name) == null ? dflt : booleanAttribute(ns, name);
    }

    public double attributeDouble(String ns, String name) throws ParseException2 {
        String value = textAttribute(ns, name);
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw invalid("number", value, name);
        }
    }

    public float floatAttribute(String ns, String name) throws ParseException2 {
        String value = textAttribute(ns, name);
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw invalid("number", value, name);
        }
    }

    private ParseException2 invalid(String kind, String value, String name) {
        return new ParseException2("Invalid " + kind + " \"" + value + "\" in attribute \"" + name + "\" of <" + element + ">");
    }

    public float readFloat(String ns, String name) throws ParseException2 { return floatAttribute(ns, name); }

    public String readString(String ns, String name) throws ParseException2 { return textAttribute(ns, name); }
    public String readAttribute(String ns, String name) throws ParseException2 { return textAttribute(ns, name); }
    public String getAttribute(String ns, String name) throws ParseException2 { return textAttribute(ns, name); }
    public String attributeText(String ns, String name) throws ParseException2 { return textAttribute(ns, name); }

    public String getAttribute(String ns, String name, String dflt) { return optionalTextAttribute(ns, name, dflt); }
    public String getOptionalAttribute(String ns, String name, String dflt) { return optionalTextAttribute(ns, name, dflt); }
    public String readStringOrDefault(String ns, String name, String dflt) { return optionalTextAttribute(ns, name, dflt); }
    public String readString(String ns, String name, String dflt) { return optionalTextAttribute(ns, name, dflt); }

    public int readInt(String ns, String name) throws ParseException2 { return getIntAttribute(ns, name); }
    public int attributeInt(String ns, String name) throws ParseException2 { return getIntAttribute(ns, name); }

    public int optionalIntAttribute(String ns, String name, int dflt) throws ParseException2 { return getIntAttribute(ns, name, dflt); }
    public int readIntOrDefault(String ns, String name, int dflt) throws ParseException2 { return getIntAttribute(ns, name, dflt); }
    public int attributeIntOrDefault(String ns, String name, int dflt) throws ParseException2 { return getIntAttribute(ns, name, dflt); }

    public boolean readBoolean(String ns, String name) throws ParseException2 { return booleanAttribute(ns, name); }
    public boolean attributeBoolean(String ns, String name) throws ParseException2 { return booleanAttribute(ns, name); }

    public boolean readBooleanOrDefault(String ns, String name, boolean dflt) throws ParseException2 { return optionalBooleanAttribute(ns, name, dflt); }
    public boolean getBooleanAttribute(String ns, String name, boolean dflt) throws ParseException2 { return optionalBooleanAttribute(ns, name, dflt); }

    // Object stack -----------------------------------------------------------------------------

    public void pushObject(Object object) {
        stack.add(object);
    }

    public void popObject() {
        stack.remove(stack.size() - 1);
    }

    @Override
    public int getStackDepth() {
        return stack.size();
    }

    @Override
    public Object getStackObject(int fromTop) {
        return stack.get(stack.size() - 1 - fromTop);
    }

    public void pushContext(Object object) { pushObject(object); }
    public void beginObject(Object object) { pushObject(object); }
    public void begin(Object object) { pushObject(object); }
    public void push(Object object) { pushObject(object); }

    public void popContext() { popObject(); }
    public void endObject() { popObject(); }
    public void end() { popObject(); }
    public void pop() { popObject(); }

    // Mapper table -----------------------------------------------------------------------------

    @Override
    public Mapper getMapper(int index) {
        return mappers[index];
    }

    @Override
    public Mapper mapperAt(int index) { return getMapper(index); }
    public Mapper mappingFor(int index) { return getMapper(index); }
    public Mapper getUnmarshaller(int index) { return getMapper(index); }
    public Mapper handlerAt(int index) { return getMapper(index); }

    public Mapping getMapping(int index) {
        return (Mapping) getMapper(index);
    }

    /** Names the position that the reader stands at. */
    public String errorMessage() {
        int type;
        try {
            type = tag();
        } catch (ParseException2 e) {
            return e.getMessage();
        }
        String at = type == XmlPullParser.START_TAG ? "<" + parser.getName() + ">"
                : type == XmlPullParser.END_TAG ? "</" + parser.getName() + ">" : "end of document";
        return "unexpected " + at + " at line " + parser.getLineNumber();
    }
}
