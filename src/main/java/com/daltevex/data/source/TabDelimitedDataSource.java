package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.InvalidValueException;
import com.daltevex.data.typemap.TypeBuilder;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableModel;

import nu.xom.Document;
import nu.xom.Element;

/**
 * Reads delimited UTF-8 text (tab-delimited, or comma-separated with the comma tokenizer) whose
 * first line holds the column names, one row per further line. Values follow the rules of
 * {@link TokenizerFactory}; a quoted value may span lines. Blank lines are skipped.
 * <ul>
 * <li>An empty value is missing (null). A line with fewer values than columns has missing values
 * at its end; values beyond the header get columns named "Column n" (n counting from 1).</li>
 * <li>Column names are made unique: an empty name becomes "Column n", a repeated one gets " (2)",
 * " (3)"... appended.</li>
 * <li>Each column gets the first of these classes that every value of the column has (see
 * {@link DefaultTypemapModel} for the forms): Integer, Long, Double, Boolean, Date, URL; else
 * String. A column without values is String.</li>
 * </ul>
 */
public class TabDelimitedDataSource implements DataSource {

    /**
     * Order counts, since the first class that parses every value wins: a column of 1, 2, 3 is
     * Integer, not Long or Double, and one value above 2147483647 moves it to Long.
     */
    private static final Class<?>[] INFERRED_CLASSES = {Integer.class, Long.class, Double.class, Boolean.class, Date.class, URL.class};

    private final File file;
    private final URL url;
    private final TokenizerFactory tokenizerFactory;

    /**
     * Reads the file as tab-delimited text.
     */
    public TabDelimitedDataSource(File file) {
        this(file, TokenizerFactory.getTabDelimitedInstance());
    }

    public TabDelimitedDataSource(File file, TokenizerFactory tokenizerFactory) {
        this(file, null, tokenizerFactory);
    }

    public TabDelimitedDataSource(URL url, TokenizerFactory tokenizerFactory) {
        this(null, url, tokenizerFactory);
    }

    private TabDelimitedDataSource(File file, URL url, TokenizerFactory tokenizerFactory) {
        this.file = file;
        this.url = url;
        this.tokenizerFactory = tokenizerFactory;
    }

    /**
     * @throws IOException when the text cannot be read or has no header line
     */
    @Override
    public TableModel load(Component parent) throws IOException, SQLException {
        try (InputStream in = file != null ? new FileInputStream(file) : url.openStream()) {
            // Always UTF-8, whatever the platform's default charset.
            return read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public DataSource getOriginalDataSource() {
        return this;
    }

    @Override
    public void save(Element element) {
        // Any delimiter but a tab is saved as CSV.
        element.appendChild(DataSourceFactory.createDataSourceElement(
                tokenizerFactory.getDelimiter() == '\t' ? DataSourceFactory.TAB_DELIMITED_TYPE : DataSourceFactory.CSV_TYPE, file, url));
    }

    /**
     * @return null: delimited text holds no settings
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }

    private TableModel read(BufferedReader reader) throws IOException {
        String[] header = null;
        final List<String[]> lines = new ArrayList<String[]>();
        int columnCount = 0;
        String record;
        while ((record = readRecord(reader)) != null) {
            // A byte order mark is stripped only before the header; later lines keep a leading
            // U+FEFF in their first value.
            if (header == null && record.startsWith("\uFEFF")) {
                record = record.substring(1);
            }
            // trim removes tabs too, so a line of only tabs, all of whose values are empty, is
            // skipped like a blank one.
            if (!record.trim().isEmpty()) {
                final String[] values = tokenizerFactory.createCSVTokenizer(record).getTokenArray();
                // The widest line, header or data, sets the column count, so header.length may be
                // smaller.
                columnCount = Math.max(columnCount, values.length);
                if (header == null) {
                    header = values;
                } else {
                    lines.add(values);
                }
            }
        }
        if (header == null) {
            throw new IOException("The text has no header line: " + (file != null ? file : url));
        }

        final String[] columnNames = new String[columnCount];
        final Class<?>[] columnClasses = new Class<?>[columnCount];
        // Rows are sized to the column count, so short lines leave nulls at their ends.
        final Object[][] rows = new Object[lines.size()][columnCount];
        final Set<String> usedNames = new HashSet<String>();
        final DefaultTypemapModel typemapModel = new DefaultTypemapModel();
        for (int column = 0; column < columnCount; column++) {
            // Names are made unique in column order: a header of "Column 2" and "" gives "Column
            // 2" and "Column 2 (2)".
            columnNames[column] = uniqueName(column < header.length ? header[column] : "", column, usedNames);
            final String[] texts = new String[lines.size()];
            for (int row = 0; row < texts.length; row++) {
                final String[] values = lines.get(row);
                // Empty and absent values both become null.
                texts[row] = column < values.length && !values[column].isEmpty() ? values[column] : null;
            }
            columnClasses[column] = inferColumn(texts, typemapModel, rows, column);
        }
        return new SimpleTableModel(columnNames, columnClasses, rows);
    }

    /**
     * Reads one line, and the following ones while a quote is open.
     *
     * @return the record, or null at the end of the text
     */
    private static String readRecord(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        final StringBuilder record = new StringBuilder(line);
        int quotes = countQuotes(line);
        // An odd count means an open quote. A doubled quote adds 2 and leaves the parity as it
        // was. A quote never closed joins all remaining lines into one record.
        while (quotes % 2 == 1 && (line = reader.readLine()) != null) {
            // Lines are joined with '\n' whatever line end the text had, since readLine drops it.
            record.append('\n').append(line);
            quotes += countQuotes(line);
        }
        return record.toString();
    }

    private static int countQuotes(String line) {
        int count = 0;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '"') {
                count++;
            }
        }
        return count;
    }

    private static String uniqueName(String name, int column, Set<String> usedNames) {
        final String base = name.isEmpty() ? "Column " + (column + 1) : name;
        String unique = base;
        for (int n = 2; usedNames.contains(unique); n++) {
            unique = base + " (" + n + ")";
        }
        usedNames.add(unique);
        return unique;
    }

    /**
     * Stores the column's values, built in the inferred class, into the rows.
     *
     * @param texts the column's texts, null for missing values
     * @return the inferred class
     */
    private static Class<?> inferColumn(String[] texts, DefaultTypemapModel typemapModel, Object[][] rows, int column) {
        boolean hasValues = false;
        for (String text : texts) {
            hasValues |= text != null;
        }
        if (hasValues) {
            for (Class<?> columnClass : INFERRED_CLASSES) {
                final TypeBuilder<?> builder = typemapModel.getBuilder(columnClass);
                try {
                    // Values go into a scratch array and are copied only once the whole column
                    // parses, so a failed class leaves nothing in the rows.
                    final Object[] values = new Object[texts.length];
                    for (int row = 0; row < texts.length; row++) {
                        if (texts[row] != null) {
                            values[row] = builder.create(texts[row]);
                        }
                    }
                    for (int row = 0; row < texts.length; row++) {
                        rows[row][column] = values[row];
                    }
                    return columnClass;
                } catch (InvalidValueException e) {
                    // a value of another class: the next class is tried
                }
            }
        }
        // Also reached when no class fits every value; the texts are stored as they are, null
        // where missing.
        for (int row = 0; row < texts.length; row++) {
            rows[row][column] = texts[row];
        }
        return String.class;
    }
}
