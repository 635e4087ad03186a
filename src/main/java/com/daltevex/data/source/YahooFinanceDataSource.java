package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.YahooFinanceTableModel;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Quotes for index or stock symbols from Yahoo Finance, read anew on every load into a
 * {@link YahooFinanceTableModel}, with a progress monitor over the parent component.
 */
public class YahooFinanceDataSource implements DataSource {

    private final String[] symbols;

    /**
     * @param symbols index symbols (such as "^DJI") or stock symbols
     */
    public YahooFinanceDataSource(String[] symbols) {
        // The array is copied, so later changes to the caller's array do not change the symbols
        // that are loaded or saved.
        this.symbols = symbols.clone();
    }

    /**
     * @return the quotes; a failed request is reported by the table model, which keeps the rows
     *         read before it
     */
    @Override
    public TableModel load(Component parent) throws IOException, SQLException {
        // The monitor's maximum is one step per symbol. The table model sets the same maximum
        // again before it reads.
        return new YahooFinanceTableModel(symbols, new ProgressMonitor(parent, "Retrieving quotes", "", 0, symbols.length));
    }

    @Override
    public DataSource getOriginalDataSource() {
        return this;
    }

    /**
     * Appends the symbols, separated by spaces.
     */
    @Override
    public void save(Element element) {
        final Element dataSource = DataSourceFactory.createDataSourceElement(DataSourceFactory.YAHOO_FINANCE_TYPE, null, null);
        // The attribute holds the symbols with one space between them, so a symbol must not
        // contain a space. An empty array gives an empty attribute.
        dataSource.addAttribute(new Attribute("symbols", String.join(" ", symbols)));
        element.appendChild(dataSource);
    }

    /**
     * @return null: quotes hold no settings
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }
}
