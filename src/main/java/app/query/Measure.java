package app.query;

import java.io.Serializable;

public class Measure implements Serializable {

    public int kind;
    public String unit;
    public Options expression;
    public OptionHolder filter;

    /**
     * -1 means no kind has been read. readBody sets a value from 0 to 11.
     */
    public Measure() { kind = -1; }


    static public Measure create(u8.b_2 reader) {
        return new Measure();
    }

    public final void readUnit(u8.b_2 reader) throws t8.f_2 {
        reader.N(this);

            // Null when the entry is absent.
            this.unit = reader.o(null, "unit", null);

        reader.M();
    }

    public final void readBody(u8.b_2 reader) throws t8.f_2 {
        reader.N(this);

        // Repeats until no known entry matches. Each scalar entry overwrites kind, so with "i"
        // then "s" the kind ends as 1.
        for (;;) {
            if (reader.b(null, "i")) {
                this.asInteger(reader.F(null, "i"));
            } else {

            if (reader.b(null, "s")) {
                this.asString(reader.F(null, "s"));
            } else {

            if (reader.b(null, "t")) {
                this.asText(reader.F(null, "t"));
            } else {

            if (reader.b(null, "f")) {
                this.asFloat(reader.F(null, "f"));
            } else {

            if (reader.b(null, "d")) {
                this.asDouble(reader.F(null, "d"));
            } else {

            if (reader.b(null, "b")) {
                this.asBoolean(reader.F(null, "b"));
            } else {

            if (reader.b(null, "dt")) {
                this.asDateTime(reader.F(null, "dt"));
            } else {

            if (reader.b(null, "m")) {
                this.asMonth(reader.F(null, "m"));
            } else {

            if (reader.b(null, "day")) {
                this.asDay(reader.F(null, "day"));
            } else {

            if (reader.b(null, "h")) {
                this.asHour(reader.F(null, "h"));

            } else {

                // When neither an expression nor an option list matches, the else below ends the
                // loop.
                if (reader.c(1).b(reader)) { 
                    Options options = null;
                    if (reader.c(1).b(reader)) { 
                        options = (Options)reader.c(1).a(null, reader);
                    }
                    this.expression = options;

                } else {

                    if (reader.c(2).b(reader)) { 
                        OptionHolder holder = null;
                        if (reader.c(2).b(reader)) { 
                            holder = (OptionHolder)reader.c(2).a(null, reader);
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

        reader.M();


        // This runs only after every entry is read, so an expression or option list overrides a
        // scalar kind even when the scalar came later. If neither is present, kind keeps the last
        // scalar value or -1.
        this.resolveKind();

    }

    // an expression or an option list takes precedence over the scalar kind
    public final void resolveKind() {
        // When both are present, the expression wins: kind is 6, not 11.
        if (this.expression != null) {
            this.kind = 6;
        }
        else
        if (this.filter != null) {
            this.kind = 11;
        }
    }

    /**
     * The value itself is not stored; the as* methods only record kind: 0 integer, 1 string, 2
     * text, 3 float, 4 double, 5 boolean, 7 date-time, 8 month, 9 hour, 10 day.
     */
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
