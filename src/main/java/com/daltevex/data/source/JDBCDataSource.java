package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.db.DatabaseDriver;
import com.daltevex.data.table.SimpleTableModel;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.awt.Component;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Runs an SQL query over JDBC and returns its result as a table: one row per result row, one
 * column per selected column, named by its label (the alias where there is one; repeated labels
 * get " (2)", " (3)"... appended). The query is sent as given. Column classes follow the SQL
 * types:
 * <ul>
 * <li>TINYINT, SMALLINT: Integer; INTEGER, BIGINT: Long; REAL, FLOAT, DOUBLE, DECIMAL, NUMERIC:
 * Double; BOOLEAN, BIT: Boolean; DATE, TIME, TIMESTAMP: java.util.Date;</li>
 * <li>spatial columns (type GEOMETRY, POINT, POLYGON...): JTS Geometry, read from MySQL's internal
 * form (a 4-byte SRID, then WKB) or from PostGIS's hexadecimal (extended) WKB;</li>
 * <li>everything else: String.</li>
 * </ul>
 */
public class JDBCDataSource implements DataSource {

    /**
     * Upper-case type names; GEOMETRYCOLLECTION and GEOMCOLLECTION both count.
     */
    private static final Set<String> GEOMETRY_TYPES = new HashSet<String>(Arrays.asList(
            "GEOMETRY", "POINT", "LINESTRING", "POLYGON", "MULTIPOINT", "MULTILINESTRING", "MULTIPOLYGON",
            "GEOMETRYCOLLECTION", "GEOMCOLLECTION"));

    private final DatabaseDriver databaseDriver;
    private final String url;
    private final String username;
    private final String password;
    private final String query;

    /**
     * @param username the user name, or null to connect without one
     * @param password the password, or null to connect without one
     */
    public JDBCDataSource(DatabaseDriver databaseDriver, String url, String username, String password, String query) {
        this.databaseDriver = databaseDriver;
        this.url = url;
        this.username = username;
        this.password = password;
        this.query = query;
    }

    /**
     * Connects, runs the query and reads the whole result.
     *
     * @return the result, or null when the statement gives no result set (an update, for example)
     * @throws SQLException when the driver is missing, the connection fails or the query is wrong
     */
    @Override
    public TableModel load(Component parent) throws IOException, SQLException {
        final String driverClassName = databaseDriver.getDriverClassName();
        if (driverClassName != null) {
            try {
                // Loads drivers that don't register themselves; with no class name DriverManager
                // must already know a driver for the URL.
                Class.forName(driverClassName);
            } catch (ClassNotFoundException e) {
                throw new SQLException("The " + databaseDriver + " driver (" + driverClassName + ") is not installed", e);
            }
        }
        // Closed in reverse order, result set, statement, then connection, also when reading
        // fails.
        try (Connection connection = DriverManager.getConnection(url, username, password);
             Statement statement = connection.createStatement()) {
            // execute gives false when the first result is an update count rather than a result
            // set.
            if (!statement.execute(query)) {
                return null;
            }
            try (ResultSet resultSet = statement.getResultSet()) {
                return read(resultSet);
            }
        }
    }

    @Override
    public DataSource getOriginalDataSource() {
        return this;
    }

    /**
     * Appends the driver, URL, user name and query; the password is left out.
     */
    @Override
    public void save(Element element) {
        final Element dataSource = DataSourceFactory.createDataSourceElement(DataSourceFactory.JDBC_TYPE, null, null);
        dataSource.addAttribute(new Attribute("driver", databaseDriver.getName()));
        dataSource.addAttribute(new Attribute("url", url));
        // Left out when null, so an absent attribute means connecting without a user name.
        if (username != null) {
            dataSource.addAttribute(new Attribute("username", username));
        }
        final Element queryElement = new Element("Query");
        // Keeps the line breaks through indented output: a "#" comment ends at one.
        queryElement.addAttribute(new Attribute("xml:space", "http://www.w3.org/XML/1998/namespace", "preserve"));
        queryElement.appendChild(query);
        dataSource.appendChild(queryElement);
        element.appendChild(dataSource);
    }

    /**
     * @return null: a database holds no settings
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }

    private static TableModel read(ResultSet resultSet) throws SQLException {
        final ResultSetMetaData metaData = resultSet.getMetaData();
        final int columnCount = metaData.getColumnCount();
        final String[] columnNames = new String[columnCount];
        final Class<?>[] columnClasses = new Class<?>[columnCount];
        final Set<String> usedNames = new HashSet<String>();
        for (int column = 0; column < columnCount; column++) {
            final String label = metaData.getColumnLabel(column + 1);
            String name = label;
            // add gives false for a taken name, so the suffix counts up until one is free: labels
            // id, id, id become id, id (2), id (3).
            for (int n = 2; !usedNames.add(name); n++) {
                name = label + " (" + n + ")";
            }
            columnNames[column] = name;
            columnClasses[column] = columnClass(metaData.getColumnType(column + 1), metaData.getColumnTypeName(column + 1));
        }

        final List<Object[]> rows = new ArrayList<Object[]>();
        while (resultSet.next()) {
            final Object[] row = new Object[columnCount];
            for (int column = 0; column < columnCount; column++) {
                row[column] = value(resultSet, column + 1, columnClasses[column]);
            }
            rows.add(row);
        }
        return new SimpleTableModel(columnNames, columnClasses, rows.toArray(new Object[0][]));
    }

    private static Class<?> columnClass(int sqlType, String typeName) {
        // Checked before the SQL type, so a spatial column is Geometry whatever type code the
        // driver reports. Locale.ROOT keeps the upper-casing from depending on the user's locale,
        // as with the Turkish dotted i.
        if (typeName != null && GEOMETRY_TYPES.contains(typeName.toUpperCase(Locale.ROOT))) {
            return Geometry.class;
        }
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
                return Integer.class;
            case Types.INTEGER:
            case Types.BIGINT:
                return Long.class;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return Double.class;
            case Types.BOOLEAN:
            case Types.BIT:
                return Boolean.class;
            case Types.DATE:
            case Types.TIME:
            // TIME values are read through getTimestamp as well (see value).
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return Date.class;
            default:
                return String.class;
        }
    }

    private static Object value(ResultSet resultSet, int column, Class<?> columnClass) throws SQLException {
        final Object value;
        if (columnClass == Integer.class) {
            value = resultSet.getInt(column);
        } else if (columnClass == Long.class) {
            value = resultSet.getLong(column);
        } else if (columnClass == Double.class) {
            value = resultSet.getDouble(column);
        } else if (columnClass == Boolean.class) {
            value = resultSet.getBoolean(column);
        } else if (columnClass == Date.class) {
            // The Timestamp is copied into a plain Date so every cell holds exactly the column
            // class.
            final Date date = resultSet.getTimestamp(column);
            value = date == null ? null : new Date(date.getTime());
        } else if (columnClass == Geometry.class) {
            // Spatial values come as driver objects, so getObject is used rather than a typed
            // getter.
            value = geometry(resultSet.getObject(column));
        } else {
            value = resultSet.getString(column);
        }
        // wasNull refers to the get call of the branch taken; without it a NULL number would show
        // as 0 and a NULL boolean as false.
        return resultSet.wasNull() ? null : value;
    }

    /**
     * @param value MySQL's bytes (SRID, then WKB) or a PostGIS value whose text is hexadecimal WKB
     */
    private static Geometry geometry(Object value) throws SQLException {
        if (value == null) {
            return null;
        }
        // MySQL's bytes start with a 4-byte SRID that WKBReader does not expect: a 25-byte point
        // leaves the 21 bytes of WKB (1 byte order, 4 type, 16 for x and y). Other values are read
        // from their text as hexadecimal.
        final byte[] wkb = value instanceof byte[]
                ? Arrays.copyOfRange((byte[]) value, 4, ((byte[]) value).length)
                : WKBReader.hexToBytes(value.toString());
        try {
            return new WKBReader().read(wkb);
        } catch (ParseException e) {
            // A parse failure surfaces as an SQLException, like any other error while reading the
            // result.
            throw new SQLException("Not a geometry: " + e.getMessage(), e);
        }
    }
}
