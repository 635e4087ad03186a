package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.type.DataFile;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.TableModel;

import nu.xom.Document;
import nu.xom.Element;

/**
 * Lists the files under a directory as a table, one row per file (directories give no row of
 * their own), for showing disk usage. The columns are:
 * <ul>
 * <li>"Name" (String): the file name;</li>
 * <li>"Level 1" ... "Level n" (String): the folders from the directory down to the file, for
 * grouping; missing below a file's own folder, and n is the deepest folder level;</li>
 * <li>"Extension" (String): the lower-case name part after the last dot, missing when the name
 * has none (or only a leading dot);</li>
 * <li>"Size" (Long, bytes), "Last Modified", "Created" and "Last Accessed" (Date), as the file
 * system gives them;</li>
 * <li>"File" ({@link DataFile}): the file, to open it as data.</li>
 * </ul>
 * Rows are in the order of the files' paths. Symbolic links are listed, not followed; entries that
 * cannot be read are left out.
 */
public class DirectoryDataSource implements DataSource {

    private final File directory;

    public DirectoryDataSource(File directory) {
        this.directory = directory;
    }

    /**
     * @throws IOException when the directory cannot be listed
     */
    @Override
    public TableModel load(Component parent) throws IOException, SQLException {
        final Path root = directory.toPath();
        final SortedMap<Path, BasicFileAttributes> files = new TreeMap<Path, BasicFileAttributes>();
        // Without FOLLOW_LINKS, walkFileTree does not follow symbolic links; a link is visited as
        // an entry of its own.
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                // Directories give no row, per the class contract, even if the walk hands one to
                // visitFile.
                if (!attrs.isDirectory()) {
                    // Keys are relative to the root, so the TreeMap sorts rows by path and the
                    // name count gives the depth. For example, root/a/b/c.txt becomes a/b/c.txt
                    // with 3 names.
                    files.put(root.relativize(file), attrs);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                // Only a failure on the root itself makes load fail; unreadable entries below it
                // are skipped.
                if (file.equals(root)) {
                    throw exc;
                }
                return FileVisitResult.CONTINUE;
            }
        });

        int levels = 0;
        for (Path path : files.keySet()) {
            // A file in the root itself adds no levels. a/b/c.txt needs two, "Level 1" and "Level
            // 2".
            levels = Math.max(levels, path.getNameCount() - 1);
        }

        final List<String> columnNames = new ArrayList<String>();
        final List<Class<?>> columnClasses = new ArrayList<Class<?>>();
        addColumn(columnNames, columnClasses, "Name", String.class);
        for (int level = 1; level <= levels; level++) {
            addColumn(columnNames, columnClasses, "Level " + level, String.class);
        }
        addColumn(columnNames, columnClasses, "Extension", String.class);
        addColumn(columnNames, columnClasses, "Size", Long.class);
        addColumn(columnNames, columnClasses, "Last Modified", Date.class);
        addColumn(columnNames, columnClasses, "Created", Date.class);
        addColumn(columnNames, columnClasses, "Last Accessed", Date.class);
        addColumn(columnNames, columnClasses, "File", DataFile.class);

        // An empty directory gives zero rows but still defines every column except the Level
        // columns.
        final Object[][] rows = new Object[files.size()][columnNames.size()];
        int row = 0;
        for (Map.Entry<Path, BasicFileAttributes> file : files.entrySet()) {
            final Path path = file.getKey();
            final BasicFileAttributes attrs = file.getValue();
            // The row index follows the map's sorted iteration, so rows come out in path order.
            final Object[] cells = rows[row++];
            final String name = path.getFileName().toString();
            int column = 0;
            cells[column++] = name;
            for (int level = 0; level < levels; level++) {
                // Folders below the file's own stay null. With 2 levels, a/c.txt gets "a" and
                // null.
                cells[column++] = level < path.getNameCount() - 1 ? path.getName(level).toString() : null;
            }
            final int dot = name.lastIndexOf('.');
            // The test dot > 0 skips a leading dot, so ".bashrc" gives null and "a.TXT" gives
            // "txt", but "a." gives an empty string. Locale.ROOT keeps the lower-casing the same
            // whatever the default locale.
            cells[column++] = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : null;
            cells[column++] = attrs.size();
            cells[column++] = new Date(attrs.lastModifiedTime().toMillis());
            // Where the file system keeps no creation time, the value is whatever the file
            // system's implementation returns.
            cells[column++] = new Date(attrs.creationTime().toMillis());
            cells[column++] = new Date(attrs.lastAccessTime().toMillis());
            // The relative key is resolved against the root again so the DataFile points at the
            // real file.
            cells[column] = new DataFile(root.resolve(path).toFile());
        }
        return new SimpleTableModel(columnNames.toArray(new String[0]), columnClasses.toArray(new Class<?>[0]), rows);
    }

    private static void addColumn(List<String> columnNames, List<Class<?>> columnClasses, String name, Class<?> columnClass) {
        columnNames.add(name);
        columnClasses.add(columnClass);
    }

    @Override
    public DataSource getOriginalDataSource() {
        return this;
    }

    @Override
    public void save(Element element) {
        element.appendChild(DataSourceFactory.createDataSourceElement(DataSourceFactory.DIRECTORY_TYPE, directory, null));
    }

    /**
     * @return null: a directory holds no settings
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }
}
