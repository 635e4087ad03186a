/*
 * Checks how DataSourceFactory picks a data source from a file, URL, filter or format name, how a
 * folder loads into a table with one row per file, and how the files-only and folder filters split
 * a listing. Each test builds its files under the temporary folder JUnit injects into the field,
 * so tests share no state.
 */
package com.daltevex.data.source;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.daltevex.data.type.DataFile;
import com.daltevex.util.file.filter.DaltevexTreeMapFileFilter;
import com.daltevex.util.file.filter.DirectoryFileFilter;
import com.daltevex.util.file.filter.FilesOnlyFileFilter;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import nu.xom.Element;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceFactoryTest {

    /**
     * JUnit creates a fresh empty directory before each test and deletes it afterwards.
     */
    @TempDir
    Path folder;

    @Test
    void directoryLoadsOneRowPerFileWithItsFolderLevels() throws Exception {
        // The nested folders give deep.TXT two level values and mid.csv one. The empty folder
        // shows that folders themselves add no rows.
        Files.createDirectories(folder.resolve("a/b"));
        Files.createDirectories(folder.resolve("empty"));
        Files.write(folder.resolve("a/b/deep.TXT"), new byte[5]);
        Files.write(folder.resolve("a/mid.csv"), new byte[3]);
        // The expected row gives .hidden a null extension, so a leading dot alone does not start
        // an extension.
        Files.write(folder.resolve(".hidden"), new byte[0]);

        final DataSource dataSource = DataSourceFactory.getDataSource(folder.toFile());
        final TableModel table = dataSource.load(null);

        // The test expects exactly two level columns, one for each folder in the deepest path a/b.
        // Name holds the bare file name, and File holds the DataFile wrapper.
        final String[] names = {"Name", "Level 1", "Level 2", "Extension", "Size", "Last Modified", "Created", "Last Accessed", "File"};
        final Class<?>[] classes = {String.class, String.class, String.class, String.class, Long.class, Date.class, Date.class, Date.class, DataFile.class};
        assertEquals(names.length, table.getColumnCount());
        for (int column = 0; column < names.length; column++) {
            assertEquals(names[column], table.getColumnName(column));
            assertEquals(classes[column], table.getColumnClass(column));
        }
        // Rows in path order; the empty folder gives none.
        final Object[][] expected = {
                {".hidden", null, null, null, 0L},
                {"deep.TXT", "a", "b", "txt", 5L},
                {"mid.csv", "a", null, "csv", 3L},
        };
        assertEquals(expected.length, table.getRowCount());
        for (int row = 0; row < expected.length; row++) {
            for (int column = 0; column < expected[row].length; column++) {
                assertEquals(expected[row][column], table.getValueAt(row, column), row + "," + column);
            }
        }
        // Column 8 holds the DataFile; comparing its File with the path built from the folder
        // shows the full path is kept, not just the name.
        assertEquals(folder.resolve("a/b/deep.TXT").toFile(), ((DataFile) table.getValueAt(1, 8)).getFile());

        // save adds a DataSource child to the given root, and its file attribute holds the folder
        // path, so saved settings can point back to the data.
        final Element root = new Element("TreeMap");
        dataSource.save(root);
        assertEquals(folder.toString(), root.getFirstChildElement("DataSource").getAttributeValue("file"));
    }

    @Test
    void formatsArePickedByFilterNameAndExtension() throws Exception {
        final File mtm = new File("x.mtm");
        assertInstanceOf(TreeMapDataSource.class, DataSourceFactory.getDataSource(mtm));
        assertInstanceOf(TabDelimitedDataSource.class, DataSourceFactory.getDataSource(mtm, DataSourceFactory.getTabDelimitedDataFormat().getFileFilter()));
        assertInstanceOf(TabDelimitedDataSource.class, DataSourceFactory.getDataSource(new File("x.unknown")));
        assertInstanceOf(DirectoryDataSource.class, DataSourceFactory.getDataSource(folder.toFile(), new DaltevexTreeMapFileFilter()));

        final URL url = new URL("http://localhost/data/sample.csv");
        assertInstanceOf(TreeMapDataSource.class, DataSourceFactory.getDataSource(url, new DaltevexTreeMapFileFilter()));
        assertInstanceOf(TabDelimitedDataSource.class, DataSourceFactory.getDataSource(url, (FileFilter) null));
        assertInstanceOf(TreeMapDataSource.class, DataSourceFactory.getDataSource(url, "treemap"));
        assertInstanceOf(TabDelimitedDataSource.class, DataSourceFactory.getDataSource(new URL("http://localhost/x.mtm"), "tsv"));

        assertSame(DataSourceFactory.getTreeMapDataFormat().getFileFilter(), DataSourceFactory.getFileFilter("TreeMap"));
        assertSame(DataSourceFactory.getFileFilters().get(2), DataSourceFactory.getFileFilter("csv"));
        assertNull(DataSourceFactory.getFileFilter("xls"));
        assertArrayEquals(new String[] {"mtm"}, DataSourceFactory.getFileFilters().get(0).getExtensions());
    }

    @Test
    void filesOnlyFilterSkipsFoldersThatTheFormatFilterAccepts() throws Exception {
        Files.createDirectory(folder.resolve("folder.mtm"));
        Files.write(folder.resolve("data.MTM"), new byte[0]);
        Files.write(folder.resolve("data.txt"), new byte[0]);
        final DaltevexTreeMapFileFilter filter = new DaltevexTreeMapFileFilter();

        assertEquals(2, folder.toFile().listFiles(filter).length, "folders stay browsable");
        assertArrayEquals(new File[] {folder.resolve("data.MTM").toFile()}, folder.toFile().listFiles(new FilesOnlyFileFilter(filter)));
        assertArrayEquals(new File[] {folder.resolve("folder.mtm").toFile()}, folder.toFile().listFiles(new DirectoryFileFilter()));
    }
}
