package com.daltevex.data.table;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.table.AbstractTableModel;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

/**
 * The key figures of every industry from Yahoo Finance's industry browser, one row per industry.
 * The browser's pages are read as XHTML: the sector list {@code <base>s_conameu.html} holds a
 * table with one row per sector, whose first cell links to the sector's page (such as
 * {@code 1conameu.html}); each sector's page holds a table with one row per industry. The first
 * row of a table holds the column headings. The base address is the system property
 * {@value #URL_PROPERTY}, by default {@value #DEFAULT_URL} (the service there has been switched
 * off; stubs/java/yahoo/YahooStandIn serves the same pages).
 * <p>
 * The columns are Sector, then the columns of the sector pages: the industry name (String) and the
 * figures (Double; "NA" is missing, "B" and the like multiply, as in {@link YahooFinanceTableModel}).
 * The pages are read in the constructor, which reports its progress, one step per sector, to the
 * monitor and stops when the monitor is cancelled.
 */
public class YahooIndustryBrowserTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /** The system property holding the base address of the industry browser. */
    public static final String URL_PROPERTY = "treemap.yahoo.industry.url";
    /**
     * The trailing slash matters. Resolving "s_conameu.html" against ".../p/" gives
     * ".../p/s_conameu.html", but against ".../p" it gives "/s_conameu.html". An overriding
     * property needs the slash too.
     */
    public static final String DEFAULT_URL = "http://biz.yahoo.com/p/";

    /**
     * Filled from the headings of the first sector page; every row array is created with this
     * length.
     */
    private final List<String> columnNames = new ArrayList<String>();
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Reads the sector list and then each sector's page.
     *
     * @throws IOException      when a page cannot be read
     * @throws ParsingException when a page is not well-formed XML
     */
    public YahooIndustryBrowserTableModel(ProgressMonitor progressMonitor) throws IOException, ParsingException {
        final URL sectorsURL = new URL(new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)), "s_conameu.html");
        final List<Element> sectors = tableRows(sectorsURL);
        // The heading row is not a sector: 10 table rows give a maximum of 9.
        progressMonitor.setMaximum(sectors.size() - 1);
        try {
            for (int i = 1; i < sectors.size() && !progressMonitor.isCanceled(); i++) {
                // Every sector row needs at least one cell, or get(0) throws
                // IndexOutOfBoundsException.
                final Element sectorCell = cells(sectors.get(i)).get(0);
                final String sector = sectorCell.getValue().trim();
                progressMonitor.setNote("Retrieving " + sector);
                final Element link = descendant(sectorCell, "a");
                if (link == null) {
                    throw new IOException("No link to the page of " + sector + " in " + sectorsURL);
                }
                // The href is resolved against the sector list's address, so a relative link such
                // as "1conameu.html" lands beside it.
                readSector(sector, new URL(sectorsURL, link.getAttributeValue("href")));
                progressMonitor.setProgress(i);
            }
        } finally {
            // A failing page propagates out of the constructor, so no partial table is returned.
            // The monitor is closed regardless.
            progressMonitor.close();
        }
    }

    private void readSector(String sector, URL url) throws IOException, ParsingException {
        final List<Element> industries = tableRows(url);
        // tableRows never returns an empty list, so a heading row is always present.
        final List<Element> headings = cells(industries.get(0));
        // Only the first sector page sets the columns. Later pages are assumed to share its
        // layout; their headings are ignored.
        if (columnNames.isEmpty()) {
            columnNames.add("Sector");
            for (Element heading : headings) {
                columnNames.add(heading.getValue().trim());
            }
        }
        for (Element industry : industries.subList(1, industries.size())) {
            final List<Element> cells = cells(industry);
            final Object[] row = new Object[columnNames.size()];
            row[0] = sector;
            // Cells beyond the column count are dropped, and missing ones stay null.
            for (int column = 1; column < row.length && column <= cells.size(); column++) {
                final String text = cells.get(column - 1).getValue().trim();
                // Column 1 is the industry name, kept as text. The rest are figures: "NA" becomes
                // null and "B" multiplies by 10^9.
                row[column] = column == 1 ? text : YahooFinanceTableModel.value(text, Double.class);
            }
            rows.add(row);
        }
    }

    /**
     * @return the rows of the page's first table, the heading row first
     */
    private static List<Element> tableRows(URL url) throws IOException, ParsingException {
        final Element root;
        try (InputStream in = url.openStream()) {
            // The page must be well-formed XML; ordinary HTML with unclosed tags throws
            // ParsingException. The URL becomes the document's base URI.
            root = new Builder().build(in, url.toExternalForm()).getRootElement();
        }
        // Only the first table in document order is read.
        final Element table = descendant(root, "table");
        if (table == null) {
            throw new IOException("No table in " + url);
        }
        final List<Element> rows = new ArrayList<Element>();
        // tr elements inside tbody or thead are found too. Rows of a table nested inside a cell
        // are not, because collect stops at each matched tr.
        collect(table, "tr", rows);
        if (rows.isEmpty()) {
            throw new IOException("No rows in " + url);
        }
        return rows;
    }

    /**
     * @return the th and td cells of the row
     */
    private static List<Element> cells(Element row) {
        final List<Element> cells = new ArrayList<Element>();
        final Elements children = row.getChildElements();
        for (int i = 0; i < children.size(); i++) {
            // Matching on the local name accepts both XHTML-namespaced and unqualified cells.
            final String name = children.get(i).getLocalName();
            if (name.equals("td") || name.equals("th")) {
                cells.add(children.get(i));
            }
        }
        return cells;
    }

    /**
     * @return the first element with the local name below the element, in document order, or null
     */
    private static Element descendant(Element element, String localName) {
        final List<Element> found = new ArrayList<Element>();
        collect(element, localName, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Depth-first in document order, and does not descend into a match, so matches nested inside a
     * match are not collected.
     */
    private static void collect(Element element, String localName, List<Element> found) {
        final Elements children = element.getChildElements();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getLocalName().equals(localName)) {
                found.add(children.get(i));
            } else {
                collect(children.get(i), localName, found);
            }
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Matches readSector: column 0 (Sector) and column 1 (industry name) hold text, and every
        // later column holds Double or null.
        return columnIndex < 2 ? String.class : Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }
}
