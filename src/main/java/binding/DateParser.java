package binding;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/** Reads xsd:dateTime text; without a zone, the time is taken as UTC. */
public class DateParser {
    public static Date parse(String text) throws ParseException2 {
        if (text == null) {
            return null;
        }
        try {
            TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parse(text.trim());
            ZoneOffset zone = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : ZoneOffset.UTC;
            return Date.from(LocalDateTime.from(t).toInstant(zone));
        } catch (DateTimeParseException e) {
            throw new ParseException2("Invalid dateTime value \"" + text + "\"");
        }
    }
}
