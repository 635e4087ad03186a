package com.daltevex.data.source;

import com.daltevex.data.format.FileURLDataFormat;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.DaltevexTreeMapFileFilter;
import com.daltevex.util.file.filter.DirectoryFileFilter;
import com.daltevex.util.file.filter.ExtensionFileFilter;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nu.xom.Attribute;
import nu.xom.Element;

/**
 * The known file and URL data formats, in the order they are offered and tried:
 * <ol>
 * <li>"TreeMap": .mtm archives ({@link TreeMapDataSource});</li>
 * <li>"TabDelimited": tab-delimited text, .txt, .tab or .tsv ({@link TabDelimitedDataSource});</li>
 * <li>"CSV": comma-separated text, .csv (TabDelimitedDataSource with the comma tokenizer).</li>
 * </ol>
 * It picks the data source for a file or URL by the chosen file filter, a format name or the
 * extension. A directory is always read by a {@link DirectoryDataSource}. Where nothing matches,
 * the data is read as tab-delimited text.
 */
public class DataSourceFactory {

    /**
     * The element that data sources append to the settings to describe themselves, with the
     * attribute "type" and, when they read from one, "file" (the path) or "url".
     */
    public static final String DATA_SOURCE_ELEMENT = "DataSource";

    /**
     * These types are written into the "type" attribute of saved settings, so renaming one stops
     * older settings from matching.
     */
    public static final String TREEMAP_TYPE = "TreeMap";
    public static final String TAB_DELIMITED_TYPE = "TabDelimited";
    public static final String CSV_TYPE = "CSV";
    public static final String DIRECTORY_TYPE = "Directory";
    // The types of the sources that read no file or URL, opened by their own actions.
    public static final String JDBC_TYPE = "JDBC";
    public static final String IMAP_TYPE = "IMAP";
    public static final String YAHOO_FINANCE_TYPE = "YahooFinance";
    public static final String YAHOO_INDUSTRY_BROWSER_TYPE = "YahooIndustryBrowser";

    /**
     * The filter's equals decides which format a filter chosen in a file dialog maps to.
     */
    private static final FileURLDataFormat TREEMAP_FORMAT = new FileURLDataFormat(TREEMAP_TYPE, new DaltevexTreeMapFileFilter()) {
        @Override
        public DataSource getDataSource(File file) {
            return new TreeMapDataSource(file);
        }

        @Override
        public DataSource getDataSource(URL url) {
            return new TreeMapDataSource(url);
        }
    };

    private static final FileURLDataFormat TAB_DELIMITED_FORMAT = new FileURLDataFormat(TAB_DELIMITED_TYPE,
            new ExtensionFileFilter("Tab-delimited Text", "txt", "tab", "tsv")) {
        @Override
        public DataSource getDataSource(File file) {
            return new TabDelimitedDataSource(file, TokenizerFactory.getTabDelimitedInstance());
        }

        @Override
        public DataSource getDataSource(URL url) {
            return new TabDelimitedDataSource(url, TokenizerFactory.getTabDelimitedInstance());
        }
    };

    private static final FileURLDataFormat CSV_FORMAT = new FileURLDataFormat(CSV_TYPE,
            new ExtensionFileFilter("Comma-separated Values", "csv")) {
        @Override
        public DataSource getDataSource(File file) {
            return new TabDelimitedDataSource(file, TokenizerFactory.getCommaDelimitedInstance());
        }

        @Override
        public DataSource getDataSource(URL url) {
            return new TabDelimitedDataSource(url, TokenizerFactory.getCommaDelimitedInstance());
        }
    };

    /**
     * These lists are filled only in the static block and handed out only as unmodifiable views.
     */
    private static final List<FileURLDataFormat> DATA_FORMATS = new ArrayList<FileURLDataFormat>();
    private static final List<AbstractFileFilter> FILE_FILTERS = new ArrayList<AbstractFileFilter>();

    static {
        // Every file or URL format is registered here, in the order of the Open dialog.
        DATA_FORMATS.add(TREEMAP_FORMAT);
        // Order matters: lookups return the first format that matches, so an extension claimed
        // twice goes to the earlier format.
        DATA_FORMATS.add(TAB_DELIMITED_FORMAT);
        DATA_FORMATS.add(CSV_FORMAT);

        // The filters are collected in the same order, so index i of getFileFilters matches index
        // i of getDataFormats.
        for (FileURLDataFormat format : DATA_FORMATS) {
            FILE_FILTERS.add(format.getFileFilter());
        }
    }

    private DataSourceFactory() {
    }

    public static FileURLDataFormat getTreeMapDataFormat() {
        return TREEMAP_FORMAT;
    }

    public static FileURLDataFormat getTabDelimitedDataFormat() {
        return TAB_DELIMITED_FORMAT;
    }

    /**
     * @return the formats, unmodifiable
     */
    public static List<FileURLDataFormat> getDataFormats() {
        // This is a view over the list, not a copy.
        return Collections.unmodifiableList(DATA_FORMATS);
    }

    /**
     * @return the file filters of the formats, in the same order, unmodifiable
     */
    public static List<AbstractFileFilter> getFileFilters() {
        return Collections.unmodifiableList(FILE_FILTERS);
    }

    /**
     * @param name a format type (such as "TreeMap"), a filter name or an extension, case ignored
     * @return the file filter of the format so named, or null when there is none
     */
    public static AbstractFileFilter getFileFilter(String name) {
        final FileURLDataFormat format = findFormat(name);
        return format != null ? format.getFileFilter() : null;
    }

    /**
     * Picks the format by the file's extension (a directory gives a DirectoryDataSource).
     */
    public static DataSource getDataSource(File file) {
        return getDataSource(file, null);
    }

    /**
     * Picks the format whose filter equals the given one (as chosen in a file dialog), else the
     * format of the file's extension. A directory, or the DirectoryFileFilter, gives a
     * DirectoryDataSource.
     */
    public static DataSource getDataSource(File file, FileFilter fileFilter) {
        // The directory test comes first, so a directory named "x.csv" is still listed as a
        // directory.
        if (file.isDirectory() || fileFilter instanceof DirectoryFileFilter) {
            return new DirectoryDataSource(file);
        }
        // A null or unknown filter matches no format (equals(null) is false), so the extension
        // decides.
        FileURLDataFormat format = findFormat(fileFilter);
        if (format == null) {
            // This is never null because the extension lookup falls back to tab-delimited text.
            format = findFormatByExtension(file.getName());
        }
        return format.getDataSource(file);
    }

    /**
     * Picks the format whose filter equals the given one, else the format of the extension of the
     * URL's path.
     */
    public static DataSource getDataSource(URL url, FileFilter fileFilter) {
        FileURLDataFormat format = findFormat(fileFilter);
        if (format == null) {
            format = findFormatByExtension(url.getPath());
        }
        return format.getDataSource(url);
    }

    /**
     * Picks the format named by a type (such as "TreeMap"), filter name or extension, else the
     * format of the extension of the URL's path.
     */
    public static DataSource getDataSource(URL url, String format) {
        // A null or unknown name matches nothing, so the URL's extension decides.
        FileURLDataFormat dataFormat = findFormat(format);
        if (dataFormat == null) {
            dataFormat = findFormatByExtension(url.getPath());
        }
        return dataFormat.getDataSource(url);
    }

    /**
     * Creates the element with which a data source describes itself in the settings.
     *
     * @param file the file read, or null
     * @param url  the URL read, or null
     */
    static Element createDataSourceElement(String type, File file, URL url) {
        // Each attribute is added only when its value is not null. Sources that read no file or
        // URL carry only "type".
        final Element element = new Element(DATA_SOURCE_ELEMENT);
        element.addAttribute(new Attribute("type", type));
        if (file != null) {
            element.addAttribute(new Attribute("file", file.getPath()));
        }
        if (url != null) {
            element.addAttribute(new Attribute("url", url.toExternalForm()));
        }
        return element;
    }

    private static FileURLDataFormat findFormat(FileFilter fileFilter) {
        for (FileURLDataFormat format : DATA_FORMATS) {
            if (format.getFileFilter().equals(fileFilter)) {
                return format;
            }
        }
        return null;
    }

    private static FileURLDataFormat findFormat(String name) {
        for (FileURLDataFormat format : DATA_FORMATS) {
            // Per format, the type is tried, then the filter name, then the extensions. "tsv"
            // gives TabDelimited and "Comma-separated Values" gives CSV.
            if (format.getType().equalsIgnoreCase(name) || format.getFileFilter().getName().equalsIgnoreCase(name)) {
                return format;
            }
            for (String extension : format.getFileFilter().getExtensions()) {
                if (extension.equalsIgnoreCase(name)) {
                    return format;
                }
            }
        }
        return null;
    }

    /**
     * @return the format of the name's extension, tab-delimited text when none matches
     */
    private static FileURLDataFormat findFormatByExtension(String name) {
        for (FileURLDataFormat format : DATA_FORMATS) {
            // A URL path is wrapped in a File too, so the same extension test serves both.
            if (format.getFileFilter().hasExtension(new File(name))) {
                return format;
            }
        }
        // The fallback keeps callers free of null checks: ".dat", or no extension at all, is read
        // as tab-delimited.
        return TAB_DELIMITED_FORMAT;
    }
}
