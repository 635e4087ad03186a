/*
 * Starts a local HTTP server on a free port that answers from a companies CSV file. Both table
 * models are pointed at it through system properties, and the tests check the quote table and the
 * industry table built from its replies. The server and properties are set once before all tests
 * and removed after them, so both tests share one server.
 */
package com.daltevex.data.table;

import com.sun.net.httpserver.HttpServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Paths;

import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yahoo.YahooStandIn;

class YahooTableModelsTest {

    private static HttpServer server;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server address.
        server = YahooStandIn.start(0, Paths.get("stubs/yahoo/companies.csv"));
        final String base = "http://localhost:" + server.getAddress().getPort();
        // The models take their base URL from these properties; the industry model uses a /p/ path
        // on the same server.
        System.setProperty(YahooFinanceTableModel.URL_PROPERTY, base);
        System.setProperty(YahooIndustryBrowserTableModel.URL_PROPERTY, base + "/p/");
    }

    @AfterAll
    static void stopStandIn() {
        server.stop(0);
        // Clearing the properties keeps later tests in the same JVM from reaching the stopped
        // server.
        System.clearProperty(YahooFinanceTableModel.URL_PROPERTY);
        System.clearProperty(YahooIndustryBrowserTableModel.URL_PROPERTY);
    }

    /** A monitor that never pops up, so no display is needed. */
    private static ProgressMonitor monitor() {
        final ProgressMonitor monitor = new ProgressMonitor(null, "", "", 0, 1);
        monitor.setMillisToDecideToPopup(Integer.MAX_VALUE);
        return monitor;
    }

    /**
     * Returns the first row whose given column equals value, or fails the test if none does. Rows
     * are found by symbol because their order is not asserted.
     */
    private static int row(TableModel table, int column, String value) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (value.equals(table.getValueAt(row, column))) {
                return row;
            }
        }
        throw new AssertionError(value + " not found");
    }

    @Test
    void quotesTheComponentsOfAnIndexAndSingleStocks() {
        final TableModel table = new YahooFinanceTableModel(new String[]{"^DJI", "XOM"}, monitor());

        // 27 component rows for the index plus one row for the single stock.
        assertEquals(27 + 1, table.getRowCount());
        // Column 1 holds the symbol and column 0 the requested name it came under: ^DJI for a
        // component, the symbol itself for a single stock.
        final int apple = row(table, 1, "AAPL");
        assertEquals("^DJI", table.getValueAt(apple, 0));
        assertEquals(2.30, (Double) table.getValueAt(apple, 5), 1e-9);
        assertEquals(1.23, (Double) table.getValueAt(apple, 6), 1e-9);
        assertEquals(52000000L, table.getValueAt(apple, 7));
        // A delta of 1 allows for rounding in a value near 10^12.
        assertEquals(2.95e12, (Double) table.getValueAt(apple, 8), 1);
        // A field missing from the reply comes back as null.
        assertNull(table.getValueAt(row(table, 1, "BA"), 9));
        assertEquals("XOM", table.getValueAt(row(table, 1, "XOM"), 0));
    }

    @Test
    void listsEveryIndustryWithItsSector() throws Exception {
        final TableModel table = new YahooIndustryBrowserTableModel(monitor());

        // 28 industries. Column 0 holds the sector and column 1 the industry name.
        assertEquals(28, table.getRowCount());
        assertEquals("Market Cap", table.getColumnName(3));
        final int restaurants = row(table, 1, "Restaurants");
        assertEquals("Services", table.getValueAt(restaurants, 0));
        assertEquals(312.58e9, (Double) table.getValueAt(restaurants, 3), 1);
        assertEquals(26.23, (Double) table.getValueAt(restaurants, 4), 1e-9);
        // An industry without that value gives null rather than zero.
        assertNull(table.getValueAt(row(table, 1, "Aerospace/Defense Products & Services"), 4));
    }
}
