/*
 * Defines typed comparisons of one tree element against a stored operand, plus the per-filter
 * settings that select one. Each concrete condition casts the element to the matching element
 * class and compares it with the number, threshold, expected flag, text or date held by its
 * abstract parent. OPERATORS arranges the instances into a table with one row per value type and a
 * fixed column per operator. A filter picks its operator from that table by type and column, and
 * SubFilterCondition applies it to a tree.
 */
package app.filter;

import java.util.Date;
import java.util.Locale;

import tree.BooleanElement;
import tree.DateElement;
import tree.Element;
import tree.FloatElement;
import tree.IntElement;
import tree.TimestampElement;

public class FilterCondition {
    
    /**
     * Sentinel for an unset rank; it is negative so that it cannot be taken for a valid rank of
     * zero or more.
     */
    public static int UNSET_VALUE = -2;
    
    /**
     * Single test applied to one element; callers pass an element of the kind the implementation
     * casts to.
     */
    public interface Condition {
        
        public boolean matches(Element elem);
        
    }
    
    //for INT
    static public class IntEqualsCondition extends IntCondition {

        @Override
        public boolean matches(Element elem) {
            // The element must be an IntElement or the cast throws ClassCastException; the
            // comparison is on the int value, and the operand is the inherited number.
            return ((IntElement)elem).getValue() == this.number;
        }

    }
    
    static public class IntAtMostCondition extends IntCondition {

        @Override
        public boolean matches(Element elem) {
            return ((IntElement)elem).getValue() <= this.number;
        }

    }
    
    static public class IntAtLeastCondition extends IntCondition {

        @Override
        public boolean matches(Element elem) {
            return ((IntElement)elem).getValue() >= this.number;
        }

    }
    
    
    static public class IntNotEqualsCondition extends IntCondition {

        @Override
        public boolean matches(Element elem) {
            return ((IntElement)elem).getValue() != this.number;
        }

    }
    

    //for FLOAT
    static public class FloatEqualsCondition extends FloatCondition {

        @Override
        public boolean matches(Element elem) {
            // Exact float comparison, so a value such as 0.1f + 0.2f may fail to equal a threshold
            // of 0.3f; a NaN value never matches here.
            return ((FloatElement)elem).getValue() == this.threshold;
        }
        
    }
    
    static public class FloatAtMostCondition extends FloatCondition {

        @Override
        public boolean matches(Element elem) {
            return ((FloatElement)elem).getValue() <= this.threshold;
        }
        
    }
    
    static public class FloatAtLeastCondition extends FloatCondition {

        @Override
        public boolean matches(Element elem) {
            return ((FloatElement)elem).getValue() >= this.threshold;
        }
        
    }
    
    static public class FloatNotEqualsCondition extends FloatCondition {

        @Override
        public boolean matches(Element elem) {
            // A NaN element value always matches this condition, because NaN is unequal to every
            // float.
            return ((FloatElement)elem).getValue() != this.threshold;
        }
        
    }
    
    //for TIMESTAMP
    static public class TimestampEqualsCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            // Timestamps and dates compare through compareTo with the stored date, so equality
            // means the same point in time, not the same object.
            return ((TimestampElement)elem).getDate().compareTo(this.date) == 0;
        }
        
    }
    
    static public class TimestampLessCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            // True when the element's time is strictly before the stored date; an equal time does
            // not match.
            return ((TimestampElement)elem).getDate().compareTo(this.date) < 0;
        }
        
    }
    
    static public class TimestampGreaterCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            return ((TimestampElement)elem).getDate().compareTo(this.date) > 0;
        }
        
    }
    
    static public class TimestampNotEqualsCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            return ((TimestampElement)elem).getDate().compareTo(this.date) != 0;
        }
        
    }
    
    //for DATE
    static public class DateEqualsCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            // Same comparison as the timestamp conditions, but the element must be a DateElement.
            return ((DateElement)elem).getDate().compareTo(this.date) == 0;
        }
        
    }
    
    static public class DateLessCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            return ((DateElement)elem).getDate().compareTo(this.date) < 0;
        }
        
    }
    
    static public class DateGreaterCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            return ((DateElement)elem).getDate().compareTo(this.date) > 0;
        }
        
    }
    
    static public class DateNotEqualsCondition extends DateCondition {

        @Override
        public boolean matches(Element elem) {
            return ((DateElement)elem).getDate().compareTo(this.date) != 0;
        }
        
    }
    
    
    //for BOOLEAN
    static public class BooleanEqualsCondition extends BooleanCondition {

        @Override
        public boolean matches(Element elem) {
            // Matches when the element's flag equals expected; setting expected to false turns
            // this into a test for false values.
            return ((BooleanElement)elem).getValue() == this.expected;
        }
        
    }
    
    static public class BooleanNotEqualsCondition extends BooleanCondition {

        @Override
        public boolean matches(Element elem) {
            return ((BooleanElement)elem).getValue() != this.expected;
        }
        
    }
    
    //for strings
    static public class LessThanCondition extends StringCondition {

        @Override
        public boolean matches(Element elem) {
            // Works on the text of any element type; compareTo orders by UTF-16 code units, so "B"
            // sorts before "a" and "10" before "9".
            return elem.getText().compareTo(this.text) < 0;
        }
        
    }
    
    static public class GreaterThanCondition extends StringCondition {

        @Override
        public boolean matches(Element elem) {
            return elem.getText().compareTo(this.text) > 0;
        }
        
    }
    
    static public class EqualsCondition extends StringCondition {

        @Override
        public boolean matches(Element elem) {
            // Case-sensitive, so "Abc" does not equal "abc"; EqualsIgnoreCaseCondition covers that
            // case.
            return elem.getText().equals(this.text);
        }
    
    }
    
    static public class EqualsIgnoreCaseCondition extends StringCondition {

        @Override
        public boolean matches(Element elem) {
            return elem.getText().equalsIgnoreCase(this.text);
        }
    
    }
    
    static public class NotEqualsCondition extends StringCondition {

        @Override
        public boolean matches(Element elem) {
            // Exact negation of EqualsCondition on the same text.
            return elem.getText().equals(this.text) == false;
        }
    
    }
    
    static public class ContainsCondition extends StringCondition {

        @Override
        public boolean matches(Element elem) {
            // Only the element text is lower-cased, with the US locale, so a match requires text
            // to be stored in lower case: "Hello World" contains "world" but not "World".
            return elem.getText().toLowerCase(Locale.US).indexOf(this.text) != -1;
        }
    
    }

    
    //aliases
    static public class LessThanAlias extends LessThanCondition {
        
    }
    
    /**
     * Alias classes add no behaviour; they inherit the string tests unchanged and only give the
     * OPERATORS rows distinct classes.
     */
    static public class GreaterThanAlias extends GreaterThanCondition {
        
    }
    
    static public class EqualsAliasA extends EqualsCondition {
        
    }
    
    static public class NotEqualsAliasA extends NotEqualsCondition {
        
    }
    
    static public class ContainsAliasA extends ContainsCondition {
        
    }
    
    static public class EqualsAliasB extends EqualsCondition {
        
    }
    
    static public class NotEqualsAliasB extends NotEqualsCondition {
        
    }
    
    static public class ContainsAliasB extends ContainsCondition {
        
    }
    
    static public class EqualsAliasC extends EqualsCondition {
        
    }
    
    static public class NotEqualsAliasC extends NotEqualsCondition {
        
    }
    
    static public class ContainsAliasC extends ContainsCondition {
        
    }
    
    static public class EqualsAliasD extends EqualsCondition {
        
    }
    
    static public class NotEqualsAliasD extends NotEqualsCondition {
        
    }
    
    static public class ContainsAliasD extends ContainsCondition {
        
    }
    
    //basic
    static public abstract class BaseCondition implements Condition {
        
    }
    /**
     * Operand for the int conditions; it defaults to zero until set.
     */
    static public abstract class IntCondition extends BaseCondition {
        
        public int number;
    }
    /**
     * Operand for the float conditions.
     */
    static public abstract class FloatCondition extends BaseCondition {
        
        public float threshold;
    }
    /**
     * Flag the boolean conditions compare against.
     */
    static public abstract class BooleanCondition extends BaseCondition {
        
        public boolean expected;
    }
    /**
     * Operand for the string conditions; it must be set before matching, since the comparisons
     * call methods with it as the argument.
     */
    static public abstract class StringCondition extends BaseCondition {
        
        public String text;
    }
    /**
     * Operand for the date and timestamp conditions.
     */
    static public abstract class DateCondition extends BaseCondition {
        
        public Date date;
    }
    
    /**
     * Rows are indexed by value type: 0 int, 1, 2 and 9 string, 3 float, 4 timestamp, 5 boolean,
     * 6, 8, 10 and 11 alias, 7 date. Columns keep one order: less or at most, greater or at least,
     * equals, not equals, contains, equals ignoring case. A null cell means that operator does not
     * exist for that type; for example OPERATORS[3][1] is FloatAtLeastCondition and
     * OPERATORS[5][0] is null. Each cell is one instance created when the class loads, so all
     * filters that take the same cell share its operand field.
     */
    public static final Condition[][] OPERATORS = {
        //int
        { new IntAtMostCondition(), new IntAtLeastCondition(), 
          new IntEqualsCondition(), new IntNotEqualsCondition(),
          null, null
        },
        //string
        { new LessThanCondition(), new GreaterThanCondition(), 
          new EqualsCondition(), new NotEqualsCondition(),
          new ContainsCondition(), new EqualsIgnoreCaseCondition()
        },
        //string
        { new LessThanCondition(), new GreaterThanCondition(), 
          new EqualsCondition(), new NotEqualsCondition(),
          new ContainsCondition(), new EqualsIgnoreCaseCondition()
        },
        //float
        { new FloatAtMostCondition(), new FloatAtLeastCondition(), 
          new FloatEqualsCondition(), new FloatNotEqualsCondition(),
          null, null
        },
        //timestamp
        { new TimestampLessCondition(), new TimestampGreaterCondition(), 
          new TimestampEqualsCondition(), new TimestampNotEqualsCondition(),
          null, null
        },
        //boolean
        { null, null, 
          new BooleanEqualsCondition(), new BooleanNotEqualsCondition(),
          null, null
        },
        //alias
        { null, null, 
          new EqualsAliasA(), new NotEqualsAliasA(),
          new ContainsAliasA(), null
        },
        //date
        { new DateLessCondition(), new DateGreaterCondition(), 
          new DateEqualsCondition(), new DateNotEqualsCondition(),
          null, null
        },
        //alias
        { new LessThanAlias(), new GreaterThanAlias(), 
          new EqualsAliasD(), new NotEqualsAliasD(),
          new ContainsAliasD(), null
        },
        //string
        { new LessThanCondition(), new GreaterThanCondition(), 
          new EqualsCondition(), new NotEqualsCondition(),
          new ContainsCondition(), new EqualsIgnoreCaseCondition()
        },
        //alias
        { null, null, 
          new EqualsAliasB(), new NotEqualsAliasB(),
          new ContainsAliasB(), null
        },
        //alias
        { null, null, 
          new EqualsAliasC(), new NotEqualsAliasC(),
          new ContainsAliasC(), null
        },
    };

    /**
     * Row index into OPERATORS; the default 6 selects an alias row, which offers only equals, not
     * equals and contains.
     */
    public int type = 6;
    public String key = null;

    
    /**
     * Starts at UNSET_VALUE (-2) until a rank is assigned.
     */
    public int rank = UNSET_VALUE;
    
    public int level = 1;
    
    public String alias = null;
    
    /**
     * Stays null until an operator is chosen; SubFilterCondition rejects every tree while it is
     * null.
     */
    public Condition operator = null;

}
