package binding;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date values of topics: an xsd:date first, then an xsd:dateTime. */
public class DiaporamaUtils {
    /** A yyyy-MM-dd date, at midnight in the default time zone. */
    public static Date parseDate(String text) throws ParseException2 {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        ParsePosition end = new ParsePosition(0);
        Date date = text == null ? null : format.parse(text.trim(), end);
        if (date == null || end.getIndex() != text.trim().length()) {
            throw new ParseException2("Invalid date value \"" + text + "\"");
        }
        return date;
    }

    public static Date parseFallbackDate(String text) throws ParseException2 {
        if (text == null) {
            throw new ParseException2("Missing date value");
        }
        return DateParser.parse(text);
    }
}
