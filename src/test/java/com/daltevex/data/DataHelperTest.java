/*
 * Writes a typed table through DataHelper.saveCustom and checks the result. One test saves the
 * table as both tab-delimited and comma-separated text, loads each file back and checks that
 * column names, column classes and every cell survive. The rows include a tab and quotes inside a
 * value, surrounding spaces, nulls, a date with milliseconds and URLs. A second test checks a bare
 * output with no header line and a chosen text for missing values.
 */
package com.daltevex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.data.source.TabDelimitedDataSource;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.writer.TableModelDataModel;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataHelperTest {

    @TempDir
    Path folder;

    /**
     * names, classes and each row run in parallel, so every value in column i has type classes[i]
     * or is null.
     */
    private final String[] names = {"Company", "Market Value", "Rank", "Founded", "Webpage"};
    private final Class<?>[] classes = {String.class, Double.class, Integer.class, Date.class, URL.class};
    private final Object[][] rows;

    /**
     * The rows are built in a constructor declared to throw, because the URL constructor throws a
     * checked exception.
     */
    DataHelperTest() throws Exception {
        rows = new Object[][] {
                {"Tab\tand \"quote\"", 250.5, 1, new Date(1357038000000L), new URL("http://www.example.com/a")},
                {" padded ", null, 2, new Date(1357038000123L), null},
                {null, 3.0, null, null, new URL("http://www.example.com/b")},
        };
    }

    @Test
    void savedTabAndCommaTextReadsBackTheSameTable() throws Exception {
        final TableModelDataModel dataModel = new TableModelDataModel(new SimpleTableModel(names, classes, rows));
        final File tabFile = folder.resolve("out.txt").toFile();
        DataHelper.saveCustom(dataModel, tabFile, "\t", true, true, "");
        final File csvFile = folder.resolve("out.csv").toFile();
        DataHelper.saveCustom(dataModel, csvFile, ",", true, false, "");

        // The first line of the tab file is the header, with each column name in double quotes.
        assertEquals("\"Company\"\t\"Market Value\"\t\"Rank\"\t\"Founded\"\t\"Webpage\"",
                Files.readAllLines(tabFile.toPath(), StandardCharsets.UTF_8).get(0));
        assertHoldsRows(new TabDelimitedDataSource(tabFile).load(null));
        // DataSourceFactory picks the reader from the file itself, while the tab file is read with
        // an explicitly chosen source.
        assertHoldsRows(DataSourceFactory.getDataSource(csvFile).load(null));
    }

    @Test
    void headerAndMissingValueTextFollowTheArguments() throws Exception {
        final File file = folder.resolve("plain.txt").toFile();
        DataHelper.saveCustom(new TableModelDataModel(new SimpleTableModel(new String[] {"A", "B"}, new Class<?>[] {String.class, Integer.class},
                new Object[][] {{"x", null}})), file, ";", false, false, "NA");
        // Only the data row is written: fields are joined by ";" without quotes, the null becomes
        // NA, and the line ends with "\n".
        assertEquals("x;NA\n", Files.readString(file.toPath()));
    }

    /**
     * Checks the row count and then, for each column, its name, its class and every cell; the
     * message "row,column" locates a failing cell.
     */
    private void assertHoldsRows(TableModel table) {
        assertEquals(rows.length, table.getRowCount());
        for (int column = 0; column < names.length; column++) {
            assertEquals(names[column], table.getColumnName(column));
            assertEquals(classes[column], table.getColumnClass(column));
            for (int row = 0; row < rows.length; row++) {
                // URLs compare by text, as URL.equals would look the host up.
                final Object expected = rows[row][column];
                final Object actual = table.getValueAt(row, column);
                assertEquals(expected instanceof URL ? expected.toString() : expected, actual instanceof URL ? actual.toString() : actual, row + "," + column);
            }
        }
    }
}
