/*
 * Builds .mtm archives by hand and checks what TreeMapDataSource reads from them. Each archive is
 * a zip with a serialized table under datasource.ser and settings XML under treemap.xml. The tests
 * check that the table and the settings document come back, that classes the loader does not
 * accept are refused, and that an archive packed by TreeMapCompiler from a folder loads. The
 * shared table has one full row and one all-null row, so values and missing values both make the
 * round trip.
 */
package com.daltevex.data.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.application.treemap.v2.data.TreeMapCompiler;
import com.daltevex.data.SimpleDataModel;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.type.DataFile;
import com.daltevex.data.writer.TableModelDataModel;
import com.daltevex.util.file.filter.DaltevexTreeMapFileFilter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

import org.apache.commons.lang.mutable.MutableInt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreeMapDataSourceTest {

    @TempDir
    Path folder;

    /**
     * The four columns cover text, number, date and file types.
     */
    private final TableModel table = new SimpleTableModel(new String[] {"Name", "Size", "When", "File"},
            new Class<?>[] {String.class, Double.class, Date.class, DataFile.class},
            new Object[][] {{"a", 1.5, new Date(0), new DataFile(new File("/x/a"))}, {null, null, null, null}});

    /**
     * Writes an archive the way TreeMapFileFormat (a SimpleDataModel) or SaveAction (the
     * externalizable table) do.
     */
    private File writeArchive(String name, Object data) throws IOException {
        final Element root = new Element("TreeMap");
        // A version value that the loaded settings are later checked against.
        root.addAttribute(new Attribute("version", "2.0.0.0"));
        // save adds a DataSource element naming old.mtm, so the loaded settings can be told apart
        // from the archive being read.
        new TreeMapDataSource(new File("old.mtm")).save(root);
        final File file = folder.resolve(name).toFile();
        // The data entry is written first, then the settings entry.
        try (ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            zout.putNextEntry(new ZipEntry("datasource.ser"));
            // The object stream is left open, because closing it would close the zip stream that
            // the next entry still needs.
            new ObjectOutputStream(zout).writeObject(data);
            zout.closeEntry();
            zout.putNextEntry(new ZipEntry("treemap.xml"));
            final Serializer serializer = new Serializer(zout, "UTF-8");
            serializer.setIndent(4);
            serializer.write(new Document(root));
            zout.closeEntry();
        }
        return file;
    }

    @Test
    void bothArchiveFormsGiveBackTheTableAndSettings() throws Exception {
        // Each form is written to the same file name in turn, replacing the previous archive.
        final Object[] forms = {new SimpleDataModel(new TableModelDataModel(table)), TableHelper.getExternalizableTableModel(table)};
        for (Object form : forms) {
            final File file = writeArchive("saved.mtm", form);
            // Going through a URL with the tree-map filter exercises the factory's URL path.
            final DataSource dataSource = DataSourceFactory.getDataSource(file.toURI().toURL(), new DaltevexTreeMapFileFilter());
            // Settings are read only during load, so before it the document is null.
            assertNull(dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2), "no settings before loading");

            final TableModel loaded = dataSource.load(null);
            assertEquals(table.getRowCount(), loaded.getRowCount());
            for (int column = 0; column < table.getColumnCount(); column++) {
                assertEquals(table.getColumnName(column), loaded.getColumnName(column));
                assertEquals(table.getColumnClass(column), loaded.getColumnClass(column));
                for (int row = 0; row < table.getRowCount(); row++) {
                    assertEquals(table.getValueAt(row, column), loaded.getValueAt(row, column));
                }
            }
            // The settings come from the archive's treemap.xml, so DataSource names old.mtm, not
            // saved.mtm.
            final Element settings = dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2).getRootElement();
            assertEquals("2.0.0.0", settings.getAttributeValue("version"));
            assertEquals("old.mtm", settings.getFirstChildElement("DataSource").getAttributeValue("file"));
        }
    }

    @Test
    void foreignClassesAreRefused() throws Exception {
        // MutableInt is serializable, but the loader must refuse it with InvalidClassException
        // instead of building it.
        final File file = writeArchive("foreign.mtm", new MutableInt(1));
        assertThrows(InvalidClassException.class, () -> new TreeMapDataSource(file).load(null));
    }

    /**
     * TreeMapCompiler packs a folder (settings naming a data file, and that file) into an archive
     * in the working directory.
     */
    @Test
    void compiledFolderReadsItsDataFile() throws Exception {
        // The nanoTime suffix gives a fresh name, because the archive lands in the working
        // directory, where a fixed name could meet a leftover from an earlier run.
        final Path source = Files.createDirectory(folder.resolve("compiled-" + System.nanoTime()));
        Files.writeString(source.resolve("treemap.xml"),
                "<TreeMap version=\"1\"><DataSource type=\"TabDelimited\" file=\"/elsewhere/sales.txt\"/></TreeMap>", StandardCharsets.UTF_8);
        Files.writeString(source.resolve("sales.txt"), "Region\tSales\nNorth\t10\nSouth\t20\n", StandardCharsets.UTF_8);

        // The archive name is the folder name plus .mtm, relative to the working directory.
        final File archive = new File(source.getFileName() + ".mtm");
        try {
            TreeMapCompiler.main(new String[] {source.toString()});
            final DataSource dataSource = DataSourceFactory.getDataSource(archive);
            final TableModel loaded = dataSource.load(null);
            assertEquals(2, loaded.getRowCount());
            assertEquals(Integer.class, loaded.getColumnClass(1));
            // Sales holds 10 and 20, so it infers Integer; row 1 is South.
            assertEquals(20, loaded.getValueAt(1, 1));
            assertEquals("1", dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2).getRootElement().getAttributeValue("version"));
        } finally {
            // Deleted in finally because it lies outside the temporary folder JUnit cleans up.
            Files.deleteIfExists(archive.toPath());
        }
    }
}
