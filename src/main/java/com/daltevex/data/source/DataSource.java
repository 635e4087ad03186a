package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.table.TableModel;

import nu.xom.Document;
import nu.xom.Element;

/**
 * A source of tabular data (file, URL, directory, database, mailbox, web service). It loads into
 * a table with one row per leaf item, unique column names, and column classes that say how each
 * column is used (numbers, dates, text and the cell types of com.daltevex.data.type); null cells
 * are missing values.
 */
public interface DataSource {

    /**
     * Reads the data anew.
     *
     * @param parent the component to report to, or null
     * @return the table, or null when nothing was loaded
     * @throws IOException  when the data cannot be read
     * @throws SQLException when a database query fails
     */
    TableModel load(Component parent) throws IOException, SQLException;

    /**
     * @return the source to read again on reload (the source itself for the simple sources)
     */
    DataSource getOriginalDataSource();

    /**
     * Appends a DataSource element describing this source (its type and where it reads from) to
     * the settings element.
     */
    void save(Element element);

    /**
     * @return the settings stored with the data for the application, as read by the last load, or
     *         null when there are none
     */
    Document getDocument(ApplicationModel applicationModel);
}
