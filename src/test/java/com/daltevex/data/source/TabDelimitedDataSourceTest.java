/*
 * Writes small tab- and comma-separated files into a temporary folder and loads them through the
 * factory. It checks column class inference, empty and missing values, CSV quoting, header naming,
 * and the error on blank text. write fixes UTF-8, so the byte order mark and text do not depend on
 * the platform charset.
 */
package com.daltevex.data.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabDelimitedDataSourceTest {

    @TempDir
    Path folder;

    private File write(String name, String text) throws IOException {
        return Files.writeString(folder.resolve(name), text, StandardCharsets.UTF_8).toFile();
    }

    @Test
    void tabTextGetsInferredClassesAndMissingValues() throws Exception {
        // Big exceeds int range (3000000000 > 2147483647), so it becomes Long. Code mixes x1 and
        // 7, so it stays String. The blank line between rows is skipped.
        final File file = write("data.txt", "Name\tCount\tValue\tBig\tDate\tLink\tFlag\tCode\n"
                + "a\t1\t2.5\t3000000000\t2013-01-02\thttp://example.com/a\ttrue\tx1\n"
                + "\n"
                + "b\t\t-1e3\t1\t2013-01-02 10:20:30\thttp://example.com/b\tFALSE\t7\n"
                + "c\t3\n");
        final TableModel table = DataSourceFactory.getDataSource(file).load(null);

        // Three data rows, because the blank line is not counted.
        assertEquals(3, table.getRowCount());
        final Class<?>[] classes = {String.class, Integer.class, Double.class, Long.class, Date.class, URL.class, Boolean.class, String.class};
        for (int column = 0; column < classes.length; column++) {
            assertEquals(classes[column], table.getColumnClass(column), table.getColumnName(column));
        }
        assertEquals(1, table.getValueAt(0, 1));
        // Two adjacent tabs give an empty field, which loads as null in an Integer column.
        assertNull(table.getValueAt(1, 1), "empty value");
        assertEquals(-1000.0, table.getValueAt(1, 2));
        assertEquals(3000000000L, table.getValueAt(0, 3));
        // A column mixing a date-only and a date-time value still infers Date. The time is
        // compared in the system time zone, the same zone date() uses.
        assertEquals(date(2013, 1, 2, 10, 20, 30), table.getValueAt(1, 4));
        assertEquals(Boolean.FALSE, table.getValueAt(1, 6));
        assertEquals("7", table.getValueAt(1, 7), "a number in a text column stays text");
        // The short line has missing values at its end.
        assertEquals(3, table.getValueAt(2, 1));
        assertNull(table.getValueAt(2, 2));
        assertNull(table.getValueAt(2, 7));
    }

    @Test
    void csvHonoursQuotesAndMakesNamesUnique() throws Exception {
        final File file = write("data.csv", "\uFEFFName,Value,Name,\n"
                + "\"Smith, John\",\"1.5\",\"say \"\"hi\"\"\"\n"
                + "\"two\nlines\",2,x,y,extra\n");
        final TableModel table = DataSourceFactory.getDataSource(file).load(null);

        assertEquals(5, table.getColumnCount());
        assertEquals("Name", table.getColumnName(0));
        assertEquals("Name (2)", table.getColumnName(2));
        assertEquals("Column 4", table.getColumnName(3));
        assertEquals("Column 5", table.getColumnName(4), "a value beyond the header gets a column");
        assertEquals(2, table.getRowCount());
        assertEquals("Smith, John", table.getValueAt(0, 0));
        // Quoted 1.5 and bare 2 both parse as numbers, so quoting does not force a column to text.
        assertEquals(Double.class, table.getColumnClass(1));
        assertEquals(2.0, table.getValueAt(1, 1));
        assertEquals("say \"hi\"", table.getValueAt(0, 2));
        assertEquals("two\nlines", table.getValueAt(1, 0));
        // Row 0 has only three fields, so its fifth column is null.
        assertNull(table.getValueAt(0, 4));
        assertEquals("extra", table.getValueAt(1, 4));
    }

    @Test
    void emptyTextIsAnError() throws Exception {
        // Only a blank line and a line of one space, so there is no header and load throws.
        final File file = write("empty.txt", "\n \n");
        assertThrows(IOException.class, () -> new TabDelimitedDataSource(file).load(null));
    }

    /**
     * Builds a Date from local fields in the system zone, so expectations match times read as
     * local.
     */
    static Date date(int year, int month, int day, int hour, int minute, int second) {
        return Date.from(LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toInstant());
    }
}
