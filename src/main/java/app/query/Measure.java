package app.query;

import binding.ParseException2;
import java.io.Serializable;
import xml.ElementReader;

/**
 * Describes a value type read from XML. readUnit takes the optional unit attribute, and readBody
 * consumes child elements in a loop, turning each recognised tag into a numeric kind code or
 * storing an Options expression or an OptionHolder filter. After the loop, resolveKind lets the
 * expression or filter override the scalar code, so kind ends between 0 and 11, or stays -1 when
 * no recognised child appeared.
 */
public class Measure implements Serializable {

    /**
     * Codes set in this class: i 0, s 1, t 2, f 3, d 4, b 5, expression 6, dt 7, m 8, h 9, day 10,
     * filter 11; -1 means unset.
     */
    public int kind;
    public String unit;
    public Options expression;
    public OptionHolder filter;

    public Measure() { kind = -1; }


    static public Measure create(ElementReader reader) {
        return new Measure();
    }

    public final void readUnit(ElementReader reader) throws ParseException2 {
        reader.push(this);

            // Null when the unit attribute is absent. ValueTypeMapper calls this before stepping
            // past the valueType start tag, and only then calls readBody.
            this.unit = reader.getOptionalAttribute(null, "unit", null);

        reader.pop();
    }

    public final void readBody(ElementReader reader) throws ParseException2 {
        reader.push(this);

        // Each pass consumes one child element, and the loop ends at the first element that no
        // scalar tag and neither unmarshaller 1 nor 2 accepts. With several scalar tags the last
        // one sets kind, so <i/> followed by <s/> leaves 1.
        for (;;) {
            if (reader.isAt(null, "i")) {
                this.asInteger(reader.parseElementText(null, "i"));
            } else {

            if (reader.isAt(null, "s")) {
                this.asString(reader.parseElementText(null, "s"));
            } else {

            if (reader.isAt(null, "t")) {
                this.asText(reader.parseElementText(null, "t"));
            } else {

            if (reader.isAt(null, "f")) {
                this.asFloat(reader.parseElementText(null, "f"));
            } else {

            if (reader.isAt(null, "d")) {
                this.asDouble(reader.parseElementText(null, "d"));
            } else {

            if (reader.isAt(null, "b")) {
                this.asBoolean(reader.parseElementText(null, "b"));
            } else {

            if (reader.isAt(null, "dt")) {
                this.asDateTime(reader.parseElementText(null, "dt"));
            } else {

            if (reader.isAt(null, "m")) {
                this.asMonth(reader.parseElementText(null, "m"));
            } else {

            if (reader.isAt(null, "day")) {
                this.asDay(reader.parseElementText(null, "day"));
            } else {

            if (reader.isAt(null, "h")) {
                this.asHour(reader.parseElementText(null, "h"));

            } else {

                // A repeated Options element overwrites expression, so only the last one is kept.
                if (reader.getUnmarshaller(1).canUnmarshal(reader)) { 
                    Options options = null;
                    if (reader.getUnmarshaller(1).canUnmarshal(reader)) { 
                        options = (Options)reader.getUnmarshaller(1).unmarshal(null, reader);
                    }
                    this.expression = options;

                } else {

                    if (reader.getUnmarshaller(2).canUnmarshal(reader)) { 
                        OptionHolder holder = null;
                        if (reader.getUnmarshaller(2).canUnmarshal(reader)) { 
                            holder = (OptionHolder)reader.getUnmarshaller(2).unmarshal(null, reader);
                        }
                        this.filter = holder;
                    }
                    else break;
                }
            }
            }
            }
            }
            }
            }
            }
            }
            }
            }
        }

        reader.pop();


        // Runs after the loop so the override sees every expression and filter read above; for
        // example, <d/> followed by an Options element yields kind 6, not 4.
        this.resolveKind();

    }

    // an expression or an option list takes precedence over the scalar kind
    public final void resolveKind() {
        // When both expression and filter are set, expression wins and kind becomes 6; with
        // neither set, the scalar code stays.
        if (this.expression != null) {
            this.kind = 6;
        }
        else
        if (this.filter != null) {
            this.kind = 11;
        }
    }

    public final void asBoolean(String value) {

        this.kind = 5;
    }

    public final void asDouble(String value) {

        this.kind = 4;
    }

    public final void asDateTime(String value) {

        this.kind = 7;
    }

    public final void asDay(String value) {

        this.kind = 10;
    }

    public final void asFloat(String value) {

        this.kind = 3;
    }

    public final void asHour(String value) {

        this.kind = 9;
    }

    public final void asInteger(String value) {

        this.kind = 0;
    }

    public final void asMonth(String value) {

        this.kind = 8;
    }

    public final void asString(String value) {

        this.kind = 1;
    }

    public final void asText(String value) {

        this.kind = 2;
    }

}
