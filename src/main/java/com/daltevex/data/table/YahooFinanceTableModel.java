package com.daltevex.data.table;

import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.util.logging.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.table.AbstractTableModel;

/**
 * Quotes from Yahoo Finance's CSV quote service, one row per stock. Each symbol is requested in
 * turn, as {@code <base>/d/quotes.csv?s=<symbol>&f=snxl1c1p2vj1ry&e=.csv}; an index symbol
 * (starting with "^") is sent as "@^SYMBOL", which asks for the quotes of the index's components.
 * The base address is the system property {@value #URL_PROPERTY}, by default {@value #DEFAULT_URL}
 * (the service there has been switched off; stubs/java/yahoo/YahooStandIn serves the same
 * requests). The columns are Index (the symbol requested), Symbol, Name, Exchange (String), Last
 * Trade, Change, % Change (Double), Volume (Long), Market Capitalization, P/E Ratio and Dividend
 * Yield % (Double); "N/A" values are missing.
 * <p>
 * The quotes are read in the constructor, which reports its progress, one step per symbol, to the
 * monitor and stops when the monitor is cancelled. A failed request is reported through
 * {@link Logging}; the rows read before it stay.
 */
public class YahooFinanceTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /** The system property holding the base address of the quote service. */
    public static final String URL_PROPERTY = "treemap.yahoo.quotes.url";
    public static final String DEFAULT_URL = "http://download.finance.yahoo.com";

    /** The quote fields requested, in the order of the columns after Index. */
    private static final String TAGS = "snxl1c1p2vj1ry";
    /**
     * COLUMN_NAMES and COLUMN_CLASSES must have the same length. After Index they follow the order
     * of TAGS: read fills column n from field n - 1, ten tags for ten columns.
     */
    private static final String[] COLUMN_NAMES = {"Index", "Symbol", "Name", "Exchange", "Last Trade", "Change", "% Change",
            "Volume", "Market Capitalization", "P/E Ratio", "Dividend Yield %"};
    private static final Class<?>[] COLUMN_CLASSES = {String.class, String.class, String.class, String.class, Double.class,
            Double.class, Double.class, Long.class, Double.class, Double.class, Double.class};

    /**
     * The stock indices offered in the Yahoo Finance menu.
     */
    public enum Index {
        DOW_JONES_INDUSTRIAL_AVERAGE("Dow Jones Industrial Average", "^DJI"),
        NASDAQ_100("NASDAQ-100", "^NDX"),
        S_AND_P_500("S&P 500", "^GSPC");

        private final String name;
        private final String symbol;

        Index(String name, String symbol) {
            this.name = name;
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        /**
         * @return the index's Yahoo symbol, such as "^DJI"
         */
        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * Rows are only appended during construction, so no change events are needed.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Reads the quotes for the symbols.
     *
     * @param symbols index symbols (such as "^DJI") or stock symbols (such as "IBM")
     */
    public YahooFinanceTableModel(String[] symbols, ProgressMonitor progressMonitor) {
        final String base = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        progressMonitor.setMaximum(symbols.length);
        try {
            // Cancellation is checked only between symbols; a request that has already started
            // runs to its end.
            for (int i = 0; i < symbols.length && !progressMonitor.isCanceled(); i++) {
                progressMonitor.setNote("Retrieving " + symbols[i]);
                // For example, "^DJI" is sent as "@^DJI", which URL encoding turns into
                // "%40%5EDJI".
                final String requested = symbols[i].startsWith("^") ? "@" + symbols[i] : symbols[i];
                final URL url = new URL(base + "/d/quotes.csv?s=" + URLEncoder.encode(requested, StandardCharsets.UTF_8)
                        + "&f=" + TAGS + "&e=.csv");
                // The Index column keeps the symbol as given, without the "@".
                read(url, symbols[i]);
                // After the third of three symbols, progress reaches 3, the maximum.
                progressMonitor.setProgress(i + 1);
            }
        } catch (IOException e) {
            // Any failed request ends the loop: rows from earlier symbols stay, and later symbols
            // are not requested.
            Logging.getInstance().process(e);
        } finally {
            // Closing in finally removes the dialog even when a runtime exception escapes.
            progressMonitor.close();
        }
    }

    private void read(URL url, String index) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so they add no empty rows.
                if (!line.trim().isEmpty()) {
                    final String[] values = TokenizerFactory.getCommaDelimitedInstance().createCSVTokenizer(line).getTokenArray();
                    final Object[] row = new Object[COLUMN_NAMES.length];
                    row[0] = index;
                    // A line with fewer fields leaves the trailing cells null; extra fields are
                    // ignored. For example, 3 fields fill columns 1 to 3.
                    for (int column = 1; column < row.length && column <= values.length; column++) {
                        row[column] = value(values[column - 1], COLUMN_CLASSES[column]);
                    }
                    rows.add(row);
                }
            }
        }
    }

    /**
     * Parses a quote field: "N/A", "NA" and empty fields are missing; numbers may carry a sign, a
     * trailing "%" and a K, M, B or T multiplier (thousands to trillions).
     */
    static Object value(String text, Class<?> columnClass) {
        if (text.isEmpty() || text.equals("N/A") || text.equals("NA")) {
            return null;
        }
        if (columnClass == String.class) {
            return text;
        }
        // For example, "1.25%" becomes "1.25"; the percent sign is dropped, not divided out.
        String number = text.endsWith("%") ? text.substring(0, text.length() - 1) : text;
        double multiplier = 1;
        // K, M, B and T scale by 1000^1 through 1000^4, so "2.5B" gives 2.5E9. The match is
        // case-sensitive: "2.5b" fails to parse and becomes null.
        final int suffix = "KMBT".indexOf(number.charAt(number.length() - 1));
        if (suffix >= 0) {
            multiplier = Math.pow(1000, suffix + 1);
            number = number.substring(0, number.length() - 1);
        }
        try {
            final double value = Double.parseDouble(number) * multiplier;
            // The Object casts stop the conditional from promoting the long to double. For a Long
            // column, "1.5M" gives the Long 1500000.
            return columnClass == Long.class ? (Object) Math.round(value) : (Object) value;
        } catch (NumberFormatException e) {
            // Text that is still not a number after stripping "%" and the multiplier is treated as
            // a missing value.
            return null;
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_CLASSES[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }
}
