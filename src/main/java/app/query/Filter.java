/*
 * Models a filter rule bound from XML through an ElementReader. readRule takes id, optional and
 * the tids pair list from the element's attributes. readOperators reads the child content in
 * order: an optional name element that is skipped, a Measure, then an operators element whose
 * entries are collected into a Vector. getValue answers lookups through the pair mapping inherited
 * from PairMapping, and OPERATOR_TABLE is a static table of Operator rows built once when the
 * class loads.
 */
package app.query;

import app.layout.Mapping;
import binding.ParseException2;
import java.io.Serializable;
import java.util.Vector;
import xml.ElementReader;

public class Filter extends PairMapping implements Mapping, Serializable {

    /**
     * Set by readOperators; stays null until that method runs.
     */
    public Measure measure;
    /**
     * Raw Vector filled by CategoryReaders.readOperators from the entries of the operators
     * element.
     */
    public Vector operators;

    /**
     * Twelve rows, indexes 0 to 11, each holding the shared Operator constants rather than new
     * instances, so == against Operator.EQUAL and the others matches.
     */
    static public final Operator[][] OPERATOR_TABLE;

    static public Filter create(ElementReader reader) {
        return new Filter();
    }

    /**
     * Delegates to the inherited findValue, so results depend on the pairs loaded by parsePairs in
     * readRule.
     */
    @Override
    public int getValue(int src) {
        return findValue(src);
    }

    /**
     * Reads attributes only: id is read as an int, optional defaults to false, and a missing tids
     * attribute passes null to parsePairs. push and pop stay paired around the reads.
     */
    public final void readRule(ElementReader reader) throws ParseException2 {
        reader.push(this);

            this.id = reader.getIntAttribute(null, "id");
            this.optional = reader.getBooleanAttribute(null, "optional", false);
            this.parsePairs(reader.getOptionalAttribute(null, "tids", null));

        reader.pop();
    }

    public final void readOperators(ElementReader reader) throws ParseException2 {
        reader.push(this);


                // When a name element is present its content is skipped, not stored.
                if (reader.isAt(null, "name")) {
                    reader.skipElement(null, "name");
                }
                // The result is cast to Measure, so reader.getUnmarshaller(3) must yield a Measure or this
                // throws ClassCastException.
                this.measure = (Measure)reader.getUnmarshaller(3).unmarshal(null, reader);
                // The Measure is read before this point because the operators element follows it,
                // so these calls follow the element order.
                reader.parsePastStartTag(null, "operators");
                // A fresh Vector is filled and then replaces any earlier operators list, even on a
                // repeated call.
                Vector list = CategoryReaders.createList(reader);
                CategoryReaders.readOperators(list, reader);
                this.operators = list;



            reader.parsePastEndTag(null, "operators");

        reader.pop();
    }


    static {
        // Rows 1, 2 and 9 allow all six operators; rows 0, 3, 4 and 7 allow less than, more than,
        // equal and not equal; row 8 adds contains to those four; row 5 allows only equal and not
        // equal; rows 6, 10 and 11 allow equal, not equal and contains.
        Operator[][] table = new Operator[12][];
        {
            Operator[] row = new Operator[4];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            table[0] = row;
        }
        {
            Operator[] row = new Operator[6];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            row[4] = Operator.CONTAINS;
            row[5] = Operator.EQUAL_IGNORE_CASE;
            table[1] = row;
        }
        {
            Operator[] row = new Operator[6];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            row[4] = Operator.CONTAINS;
            row[5] = Operator.EQUAL_IGNORE_CASE;
            table[2] = row;
        }
        {
            Operator[] row = new Operator[4];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            table[3] = row;
        }
        {
            Operator[] row = new Operator[4];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            table[4] = row;
        }
        {
            Operator[] row = new Operator[2];
            row[0] = Operator.EQUAL;
            row[1] = Operator.NOT_EQUAL;
            table[5] = row;
        }
        {
            Operator[] row = new Operator[3];
            row[0] = Operator.EQUAL;
            row[1] = Operator.NOT_EQUAL;
            row[2] = Operator.CONTAINS;
            table[6] = row;
        }
        {
            Operator[] row = new Operator[4];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            table[7] = row;
        }
        {
            Operator[] row = new Operator[5];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            row[4] = Operator.CONTAINS;
            table[8] = row;
        }
        {
            Operator[] row = new Operator[6];
            row[0] = Operator.LESS_THAN;
            row[1] = Operator.MORE_THAN;
            row[2] = Operator.EQUAL;
            row[3] = Operator.NOT_EQUAL;
            row[4] = Operator.CONTAINS;
            row[5] = Operator.EQUAL_IGNORE_CASE;
            table[9] = row;
        }
        {
            Operator[] row = new Operator[3];
            row[0] = Operator.EQUAL;
            row[1] = Operator.NOT_EQUAL;
            row[2] = Operator.CONTAINS;
            table[10] = row;
        }
        {
            Operator[] row = new Operator[3];
            row[0] = Operator.EQUAL;
            row[1] = Operator.NOT_EQUAL;
            row[2] = Operator.CONTAINS;
            table[11] = row;
        }
        OPERATOR_TABLE = table;
    }
}
