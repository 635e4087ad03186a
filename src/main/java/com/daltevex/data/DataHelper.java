package com.daltevex.data;

import com.daltevex.data.writer.TableModelDataModel;
import com.daltevex.util.logging.Logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes data models to delimited text files.
 */
public class DataHelper {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DataHelper() {
    }

    /**
     * Writes the data model to a UTF-8 text file, one line per row (lines end with "\n"), the cells
     * separated by the separator (such as "\t" or ","). Numbers and booleans are written with
     * toString, dates as yyyy-MM-dd HH:mm:ss (with .SSS added when the milliseconds are not zero),
     * missing values as the missingValue text, and all other values with toString as text. Text,
     * and the column names of the header line, are put in double quotes (doubling the quotes
     * inside) when quoteText is set, and otherwise only when they hold the separator, a quote or a
     * line break, or start or end with white space. The file reads back through
     * TabDelimitedDataSource. Errors are reported through {@link Logging}, not thrown.
     *
     * @param writeHeader whether the first line holds the column names
     */
    public static void saveCustom(TableModelDataModel dataModel, File file, String separator, boolean writeHeader, boolean quoteText, String missingValue) {
        // The file is written as UTF-8 whatever the platform default is. The writer is closed even
        // when a write fails.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            // Both formats are made per call because SimpleDateFormat keeps state and must not be
            // shared between threads.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
            final SimpleDateFormat millisecondsFormat = new SimpleDateFormat(DATE_PATTERN + ".SSS");
            if (writeHeader) {
                for (int column = 0; column < dataModel.getColumnCount(); column++) {
                    if (column > 0) {
                        writer.write(separator);
                    }
                    writer.write(text(dataModel.getColumnName(column), separator, quoteText));
                }
                // The line end is always "\n", not the platform separator, so the file is the same
                // on every system.
                writer.write('\n');
            }
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                for (int column = 0; column < dataModel.getColumnCount(); column++) {
                    if (column > 0) {
                        writer.write(separator);
                    }
                    final Object value = dataModel.getValueAt(row, column);
                    if (value == null) {
                        // The missingValue text is written exactly as given and is never quoted.
                        writer.write(missingValue);
                    } else if (value instanceof Number || value instanceof Boolean) {
                        writer.write(value.toString());
                    } else if (value instanceof Date) {
                        final Date date = (Date) value;
                        // Whole seconds use the short form: 1000 ms gives "...:01", but 1500 ms
                        // gives "...:01.500". A date before 1970 with milliseconds has a negative,
                        // non-zero remainder, so it also gets the long form.
                        writer.write((date.getTime() % 1000 == 0 ? dateFormat : millisecondsFormat).format(date));
                    } else {
                        writer.write(text(value.toString(), separator, quoteText));
                    }
                }
                writer.write('\n');
            }
        } catch (IOException e) {
            // The error is only logged and the caller gets no signal. A file cut short by the
            // error stays on disk.
            Logging.getInstance().process(e);
        }
    }

    /**
     * Leading and trailing white space is quoted because the reading tokenizer trims it outside
     * quotes. For example, with ",", the text a,b becomes "a,b" and say "hi" becomes "say ""hi""".
     */
    private static String text(String text, String separator, boolean quoteText) {
        if (quoteText || text.contains(separator) || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0
                || !text.equals(text.trim())) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }
}
