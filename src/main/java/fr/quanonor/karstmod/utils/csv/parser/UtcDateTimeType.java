/*
 * Parses date-time cells as UTC ZonedDateTime values, trying several candidate patterns in order.
 * The formatter is chosen on the first non-blank cell and then cached, so later cells and format
 * all use that pattern until reset clears it. Because format reads the cached formatter, a
 * successful parse must come first.
 */
package fr.quanonor.karstmod.utils.csv.parser;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Objects;

public class UtcDateTimeType implements IColumnType<ZonedDateTime> {

    private static final ZoneId UTC = ZoneId.of("UTC");
    /**
     * Tried in the given order, and the first pattern that parses the cell wins.
     */
    private final String[] fPatterns;
    private DateTimeFormatter fFormatter;

    public UtcDateTimeType(String... pPatterns) {
        if (Objects.isNull(pPatterns))
            throw new IllegalArgumentException("patterns cannot be null");
        if (pPatterns.length == 0)
            throw new IllegalArgumentException("patterns cannot be empty");
        fPatterns = pPatterns;
    }

    @Override
    public ZonedDateTime parse(String pValue) throws DataParseException {
        if (pValue.isBlank())
            return null;
        try {
            // If no pattern fits, the last pattern's formatter stays set, the parse below throws,
            // and that formatter remains cached for later cells.
            if (fFormatter == null) {
                for (String pattern : fPatterns) {
                    fFormatter = DateTimeFormatter.ofPattern(pattern).withZone(UTC);
                    try {
                        // TODO: don't parse twice 
                        fFormatter.parse(pValue.trim());
                        break;
                    } catch (DateTimeParseException e) {
                        // ignore
                    }
                }
            }
            TemporalAccessor temporalAccessor = fFormatter.parse(pValue.trim());
            // Year, month and day are required, while missing time fields default to zero, so a
            // date-only pattern such as yyyy-MM-dd yields midnight UTC.
            return ZonedDateTime.of(temporalAccessor.get(ChronoField.YEAR),
                    temporalAccessor.get(ChronoField.MONTH_OF_YEAR),
                    temporalAccessor.get(ChronoField.DAY_OF_MONTH),
                    temporalAccessor.isSupported(ChronoField.HOUR_OF_DAY)
                            ? temporalAccessor.get(ChronoField.HOUR_OF_DAY)
                            : 0,
                    temporalAccessor.isSupported(ChronoField.MINUTE_OF_HOUR)
                            ? temporalAccessor.get(ChronoField.MINUTE_OF_HOUR)
                            : 0,
                    temporalAccessor.isSupported(ChronoField.SECOND_OF_MINUTE)
                            ? temporalAccessor.get(ChronoField.SECOND_OF_MINUTE)
                            : 0,
                    temporalAccessor.isSupported(ChronoField.NANO_OF_SECOND)
                            ? temporalAccessor.get(ChronoField.NANO_OF_SECOND)
                            : 0,
                    UTC
            );
        } catch (Exception pE) {
            // Any failure, including a pattern without year, month or day, becomes a
            // DataParseException.
            throw new DataParseException("bad datetime format for input " + pValue);
        }
    }

    @Override
    public String format(ZonedDateTime pValue) {
        if (pValue == null)
            return "";
        return fFormatter.format(pValue);
    }

    public DateTimeFormatter getFormatter() {
        return fFormatter;
    }

    @Override
    public void reset() {
        // The next parse picks a pattern again from the first non-blank cell it sees.
        fFormatter = null;
    }

}
