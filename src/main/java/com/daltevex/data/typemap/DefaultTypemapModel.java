package com.daltevex.data.typemap;

import com.daltevex.data.type.DataFile;
import com.daltevex.data.type.DataURL;
import com.daltevex.data.type.HierarchyElement;
import com.daltevex.data.type.HtmlString;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Maps value types to the builders that turn texts back into values, as the texts are written by
 * the values' toString (numbers, booleans, URLs, the data cell types) or in data files:
 * <ul>
 * <li>Integer, Long, Short, Byte, BigInteger: an optional sign and digits only.</li>
 * <li>Double, Float, BigDecimal: a decimal number with an optional exponent, such as -1.5 or
 * 2.0E10; Double and Float also take NaN, Infinity and -Infinity.</li>
 * <li>Boolean: true or false, case ignored.</li>
 * <li>Date: yyyy-MM-dd, optionally followed by a space or "T" and HH:mm, HH:mm:ss or
 * HH:mm:ss.SSS (local time), or the form of Date.toString ("Tue Jan 01 10:00:00 CET 2013").</li>
 * <li>String as it is; URL, DataURL, DataFile, HtmlString and HierarchyElement (levels split at
 * "/") from their text.</li>
 * </ul>
 * Primitive types use the builder of their wrapper. A type without a builder gets one that
 * rejects every text.
 */
public class DefaultTypemapModel {

    /**
     * Whole-text match: no grouping, spaces or decimal point; a leading "+" is allowed.
     */
    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
    /**
     * Accepts "1.", ".5" and "1.5e-3" but not "." alone. This also keeps forms that Double.valueOf
     * would take, such as "1d" or hex, from passing.
     */
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    /**
     * NaN and Infinity are allowed only for Double and Float; BigDecimal uses DECIMAL because it
     * cannot hold them.
     */
    private static final Pattern FLOATING = Pattern.compile(DECIMAL.pattern() + "|NaN|[-+]?Infinity");
    /**
     * Accepts "2013-01-01", "2013-01-01 10:00" and "2013-01-01T10:00:00.123". STRICT rejects dates
     * such as February 30. It needs "uuuu", because strict "yyyy" would require an era.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd[[' ']['T']HH:mm[:ss[.SSS]]]")
            .withResolverStyle(ResolverStyle.STRICT);
    /**
     * Parsed with Locale.US, so day and month names must be English.
     */
    private static final String DATE_TO_STRING = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * Filled only in the constructor; getBuilder only reads it.
     */
    private final Map<Class<?>, TypeBuilder<?>> builders = new HashMap<Class<?>, TypeBuilder<?>>();

    public DefaultTypemapModel() {
        builders.put(String.class, text -> text);
        builders.put(Integer.class, text -> parse(text, INTEGER, Integer::valueOf));
        builders.put(Long.class, text -> parse(text, INTEGER, Long::valueOf));
        builders.put(Short.class, text -> parse(text, INTEGER, Short::valueOf));
        builders.put(Byte.class, text -> parse(text, INTEGER, Byte::valueOf));
        builders.put(BigInteger.class, text -> parse(text, INTEGER, BigInteger::new));
        builders.put(Double.class, text -> parse(text, FLOATING, Double::valueOf));
        builders.put(Float.class, text -> parse(text, FLOATING, Float::valueOf));
        builders.put(BigDecimal.class, text -> parse(text, DECIMAL, BigDecimal::new));
        builders.put(Boolean.class, DefaultTypemapModel::createBoolean);
        builders.put(Date.class, DefaultTypemapModel::createDate);
        builders.put(URL.class, DefaultTypemapModel::createURL);
        builders.put(DataURL.class, text -> new DataURL(createURL(text)));
        builders.put(DataFile.class, text -> new DataFile(new File(text)));
        builders.put(HtmlString.class, HtmlString::new);
        // The limit -1 keeps empty levels: "a//b" gives ["a","","b"], and "a/" gives ["a",""].
        builders.put(HierarchyElement.class, text -> new HierarchyElement(text.split(HierarchyElement.SEPARATOR, -1)));

        // Primitive types share their wrapper's builder; the value comes back boxed.
        builders.put(int.class, builders.get(Integer.class));
        builders.put(long.class, builders.get(Long.class));
        builders.put(short.class, builders.get(Short.class));
        builders.put(byte.class, builders.get(Byte.class));
        builders.put(double.class, builders.get(Double.class));
        builders.put(float.class, builders.get(Float.class));
        builders.put(boolean.class, builders.get(Boolean.class));
    }

    /**
     * @return the builder of the type; for a type without one, a builder whose create always
     *         throws InvalidValueException
     */
    @SuppressWarnings("unchecked")
    public <T> TypeBuilder<T> getBuilder(final Class<T> type) {
        final TypeBuilder<T> builder = (TypeBuilder<T>) builders.get(type);
        if (builder != null) {
            return builder;
        }
        // Returning a failing builder instead of null means callers always get a builder, and the
        // error surfaces only when a text is converted.
        return text -> {
            throw new InvalidValueException("No value of type " + type.getName() + " can be built from text");
        };
    }

    /**
     * Parses the text when it has the form of the pattern; a text of that form out of the type's
     * range is rejected too.
     */
    private static <T> T parse(String text, Pattern form, Function<String, T> parser) throws InvalidValueException {
        // The whole text must match, so leading or trailing spaces are rejected.
        if (form.matcher(text).matches()) {
            try {
                // A text can match the form and still fail: "128" for Byte throws here and is
                // reported as out of range. Double "1e400" does not throw; it gives Infinity.
                return parser.apply(text);
            } catch (NumberFormatException e) {
                throw new InvalidValueException("\"" + text + "\" is out of range", e);
            }
        }
        throw new InvalidValueException("\"" + text + "\" is not a number of the form " + form.pattern());
    }

    private static Boolean createBoolean(String text) throws InvalidValueException {
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            // The check comes first because Boolean.valueOf would turn any other text, such as
            // "yes", into false.
            return Boolean.valueOf(text);
        }
        throw new InvalidValueException("\"" + text + "\" is not true or false");
    }

    private static Date createDate(String text) throws InvalidValueException {
        try {
            // LocalDateTime is tried first; a text without a time falls back to LocalDate.
            final TemporalAccessor parsed = DATE_TIME.parseBest(text, LocalDateTime::from, LocalDate::from);
            // A date without a time means midnight.
            final LocalDateTime dateTime = parsed instanceof LocalDate ? ((LocalDate) parsed).atStartOfDay() : (LocalDateTime) parsed;
            // Read in the system default zone, so the same text gives different instants on
            // machines in different zones.
            return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeParseException e) {
            // not an ISO date; the toString form is tried next
        }
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        final SimpleDateFormat format = new SimpleDateFormat(DATE_TO_STRING, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling them
        // over.
        format.setLenient(false);
        final ParsePosition position = new ParsePosition(0);
        final Date date = format.parse(text, position);
        // Parsing with a ParsePosition returns null instead of throwing. The index check rejects
        // trailing text after a valid date.
        if (date == null || position.getIndex() != text.length()) {
            throw new InvalidValueException("\"" + text + "\" is not a date");
        }
        return date;
    }

    private static URL createURL(String text) throws InvalidValueException {
        try {
            // Only the syntax and a known protocol are checked; no connection is made.
            return new URL(text);
        } catch (MalformedURLException e) {
            throw new InvalidValueException("\"" + text + "\" is not a URL", e);
        }
    }
}
