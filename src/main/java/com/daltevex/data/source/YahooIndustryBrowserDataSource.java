package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.YahooIndustryBrowserTableModel;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * The key figures of every industry from Yahoo Finance's industry browser, read anew on every
 * load into a {@link YahooIndustryBrowserTableModel}, with a progress monitor over the parent
 * component.
 */
public class YahooIndustryBrowserDataSource implements DataSource {

    /**
     * @throws IOException when a page cannot be read or is not well-formed
     */
    @Override
    public TableModel load(Component parent) throws IOException, SQLException {
        try {
            // The maximum of 1 holds only until the table model sets it to the number of sectors,
            // once it has read the sector list.
            return new YahooIndustryBrowserTableModel(new ProgressMonitor(parent, "Retrieving industries", "", 0, 1));
        } catch (ParsingException e) {
            // Wrapping the ParsingException keeps load within its declared exceptions. The cause
            // stays attached.
            throw new IOException("The industry browser sent a page that is not well-formed: " + e.getMessage(), e);
        }
    }

    @Override
    public DataSource getOriginalDataSource() {
        return this;
    }

    @Override
    public void save(Element element) {
        // There are no attributes: this source has no settings, so its type alone restores it.
        element.appendChild(DataSourceFactory.createDataSourceElement(DataSourceFactory.YAHOO_INDUSTRY_BROWSER_TYPE, null, null));
    }

    /**
     * @return null: the industry browser holds no settings
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }
}
