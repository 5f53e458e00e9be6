package app.query;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines six fixed comparison operators, each pairing a code from 0 to 5 with a short symbol, and
 * a lookup that resolves either the symbol or a spelled-out phrase to the shared instance.
 */
public class Operator implements Serializable {

    public int code;
    public String symbol;

    public Operator() { }
    public Operator(int code, String symbol) { this.code = code; this.symbol = symbol; }


    static public final Operator EQUAL_IGNORE_CASE = new Operator(5, "eqic");
    static public final Operator CONTAINS = new Operator(4, "cs");
    static public final Operator NOT_EQUAL = new Operator(3, "neq");
    static public final Operator EQUAL = new Operator(2, "eq");
    static public final Operator MORE_THAN = new Operator(1, "mt");
    static public final Operator LESS_THAN = new Operator(0, "lt");
    /**
     * Filled once from buildLookup by the static block; HashMap keys are case-sensitive, so "EQ"
     * is not found.
     */
    static public Map BY_SYMBOL;

    static public Map buildLookup() {
        Map m = new HashMap();
        {
            m.put("less than", Operator.LESS_THAN);
            m.put(Operator.LESS_THAN.symbol, Operator.LESS_THAN);
        }
        {
            m.put("more than", Operator.MORE_THAN);
            m.put(Operator.MORE_THAN.symbol, Operator.MORE_THAN);
        }
        {
            m.put("equal to", Operator.EQUAL);
            m.put(Operator.EQUAL.symbol, Operator.EQUAL);
        }
        {
            m.put("different from", Operator.NOT_EQUAL);
            m.put(Operator.NOT_EQUAL.symbol, Operator.NOT_EQUAL);
        }
        {
            m.put("contains", Operator.CONTAINS);
            m.put(Operator.CONTAINS.symbol, Operator.CONTAINS);
        }
        {
            m.put("equal ignore case to", Operator.EQUAL_IGNORE_CASE);
            m.put(Operator.EQUAL_IGNORE_CASE.symbol, Operator.EQUAL_IGNORE_CASE);
        }
        return m;
    }

    /**
     * Both key forms map to one instance: forSymbol("neq") and forSymbol("different from") return
     * NOT_EQUAL, while null or an unknown key throws IllegalArgumentException.
     */
    static public Operator forSymbol(String symbol) {
        Object op = (symbol != null)? BY_SYMBOL.get(symbol) :  null;
        if (op == null) throw new IllegalArgumentException("'" + symbol + "' is not a valid Operator");
        return (Operator)op;
    }

    public final String toString() { return symbol; }

    static {
        // This block comes after the constant declarations, and Java runs static initializers in
        // textual order, so buildLookup reads constants and symbols that are already set.
        BY_SYMBOL = buildLookup();
    }
}
