package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.SimpleDataModel;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.table.TableModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads a TreeMap .mtm archive from a file or URL. The archive is a zip file holding:
 * <ul>
 * <li>datasource.ser: the table, Java-serialized either as a {@link SimpleDataModel} (as the
 * TreeMap file format writes it) or as a TableModel (as Save writes it);</li>
 * <li>treemap.xml: the settings, given back by {@link #getDocument} for the applications named
 * "TreeMap" (the settings of an application are the entry named after it in lower case, plus
 * ".xml");</li>
 * <li>in an archive packed from a folder by TreeMapCompiler, instead of datasource.ser, the data
 * file that the DataSource element of treemap.xml names, read in the format of its extension.</li>
 * </ul>
 * Only classes of the Java platform, Swing, JTS geometries and this application are accepted from
 * datasource.ser, as the archive may come from anywhere.
 */
public class TreeMapDataSource implements DataSource {

    private static final String DATA_ENTRY = "datasource.ser";
    private static final String SETTINGS_ENTRY_SUFFIX = ".xml";
    /**
     * Patterns are tried in order and the first match decides: "**" takes subpackages too, and the
     * closing "!*" rejects every other class.
     */
    private static final ObjectInputFilter DATA_FILTER = ObjectInputFilter.Config.createFilter(
            "java.**;javax.swing.**;com.daltevex.**;com.vividsolutions.jts.**;!*");

    private final File file;
    private final URL url;
    /**
     * load replaces the map whole and never changes it in place, so getDocument sees either the
     * old map or the new one.
     */
    private volatile Map<String, Document> documents = new HashMap<String, Document>();

    public TreeMapDataSource(File file) {
        this.file = file;
        this.url = null;
    }

    public TreeMapDataSource(URL url) {
        this.file = null;
        this.url = url;
    }

    /**
     * Reads the table and the settings documents of the archive.
     *
     * @throws IOException when the archive cannot be read or holds no table
     */
    @Override
    public TableModel load(Component parent) throws IOException, SQLException {
        final Map<String, Document> newDocuments = new HashMap<String, Document>();
        final Map<String, byte[]> otherEntries = new HashMap<String, byte[]>();
        TableModel tableModel = null;
        try (ZipInputStream zip = new ZipInputStream(file != null ? new FileInputStream(file) : url.openStream())) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                final String name = entry.getName();
                // If the archive holds this entry twice, the later one wins.
                if (name.equals(DATA_ENTRY)) {
                    tableModel = readTable(zip);
                } else if (name.toLowerCase(Locale.ROOT).endsWith(SETTINGS_ENTRY_SUFFIX)) {
                    // Keys are lower-cased full entry names: "TreeMap.XML" at the root is found
                    // for "TreeMap", but "x/treemap.xml" never is by getDocument, though
                    // readDataFile still reads it.
                    newDocuments.put(name.toLowerCase(Locale.ROOT), readDocument(zip.readAllBytes()));
                } else {
                    // Keyed by full entry name, while readDataFile looks up a bare file name, so
                    // only a data file at the archive root is found.
                    otherEntries.put(name, zip.readAllBytes());
                }
            }
        }
        // Set before readDataFile, which takes the settings from this field; if reading the data
        // file fails, the new settings stay.
        documents = newDocuments;
        if (tableModel == null) {
            tableModel = readDataFile(otherEntries, parent);
        }
        return tableModel;
    }

    @Override
    public DataSource getOriginalDataSource() {
        return this;
    }

    @Override
    public void save(Element element) {
        element.appendChild(DataSourceFactory.createDataSourceElement(DataSourceFactory.TREEMAP_TYPE, file, url));
    }

    /**
     * @return the settings entry of the application read by the last load (treemap.xml for
     *         "TreeMap"), or null when there is none
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return documents.get(applicationModel.getName().toLowerCase(Locale.ROOT) + SETTINGS_ENTRY_SUFFIX);
    }

    /**
     * Reads the serialized table. The object stream is left open, as closing it would close the
     * archive.
     */
    private static TableModel readTable(InputStream in) throws IOException {
        final ObjectInputStream objectInputStream = new ObjectInputStream(in);
        // Must be set before the first readObject. It is checked for every class in the stream,
        // and for arrays against their element type.
        objectInputStream.setObjectInputFilter(DATA_FILTER);
        final Object data;
        try {
            data = objectInputStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown class in " + DATA_ENTRY, e);
        }
        if (data instanceof SimpleDataModel) {
            return ((SimpleDataModel) data).getTableModel();
        }
        if (data instanceof TableModel) {
            return (TableModel) data;
        }
        throw new IOException(DATA_ENTRY + " holds no table but a " + data.getClass().getName());
    }

    /**
     * Parses XML without resolving external entities.
     */
    private static Document readDocument(byte[] xml) throws IOException {
        try {
            final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            // Neither kind of external entity is read, so a settings entry cannot pull in other
            // files or URLs.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // false: no DTD validation.
            return new Builder(xmlReader, false).build(new ByteArrayInputStream(xml));
        } catch (ParsingException | SAXException | ParserConfigurationException e) {
            throw new IOException("Invalid settings XML", e);
        }
    }

    /**
     * Reads the data file named by the DataSource element of the settings (only its name counts,
     * its folder is ignored), through a temporary copy with the same extension.
     */
    private TableModel readDataFile(Map<String, byte[]> entries, Component parent) throws IOException, SQLException {
        String name = null;
        for (Document document : documents.values()) {
            final Element element = document.getRootElement().getFirstChildElement(DataSourceFactory.DATA_SOURCE_ELEMENT);
            final String location = element == null ? null
                    : element.getAttributeValue("file") != null ? element.getAttributeValue("file") : element.getAttributeValue("url");
            // The first document met that names a location decides; later ones are only scanned.
            if (name == null && location != null) {
                // Cuts after the later of the last '/' and '\': "C:\data\sales.txt" and
                // "data/sales.txt" both give "sales.txt"; with neither, max is -1 and the whole
                // string is kept.
                name = location.substring(Math.max(location.lastIndexOf('/'), location.lastIndexOf('\\')) + 1);
            }
        }
        if (name == null || !entries.containsKey(name)) {
            throw new IOException("The archive holds no " + DATA_ENTRY + (name == null ? "" : " and no " + name) + ": " + (file != null ? file : url));
        }

        final int dot = name.lastIndexOf('.');
        // The extension is kept because the format is chosen by it: "sales.txt" gives a temporary
        // ".txt" file, and a name without a dot gets no extension.
        final Path copy = Files.createTempFile("treemap", dot >= 0 ? name.substring(dot) : "");
        try {
            Files.write(copy, entries.get(name));
            return DataSourceFactory.getDataSource(copy.toFile()).load(parent);
        } finally {
            // Deleted as soon as load returns or fails, so the data file's source has to read it
            // wholly within load.
            Files.delete(copy);
        }
    }
}
