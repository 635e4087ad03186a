/*
 * Runs queries on an in-memory H2 database through JDBCDataSource and checks the table it builds.
 * Names, classes and values come from the result set, and a repeated column name gets a numbered
 * suffix. A failing query throws SQLException, and a statement without a result set gives null.
 */
package com.daltevex.data.source;

import com.daltevex.data.db.DatabaseDriverFactory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

class JdbcDataSourceTest {

    private static JDBCDataSource query(String sql) {
        // jdbc:h2:mem: opens an unnamed in-memory database, so no schema setup is needed; user and
        // password are null.
        return new JDBCDataSource(DatabaseDriverFactory.find("JDBC"), "jdbc:h2:mem:", null, null, sql);
    }

    @Test
    void loadsTypedColumnsUnderUniqueNames() throws Exception {
        // VALUES builds two rows inline. The second row is all NULL except N, to show missing
        // values come back as null.
        final TableModel table = query("SELECT N AS \"Count\", S AS \"Name\", D AS \"Day\", X AS \"Name\""
                + " FROM (VALUES (1, 'a', DATE '2020-01-02', 2.5), (2, NULL, NULL, NULL)) AS T(N, S, D, X)").load(null);

        assertEquals(2, table.getRowCount());
        final String[] names = new String[4];
        final Class<?>[] classes = new Class<?>[4];
        for (int column = 0; column < 4; column++) {
            names[column] = table.getColumnName(column);
            classes[column] = table.getColumnClass(column);
        }
        // The second alias Name becomes Name (2), while the first keeps its plain name.
        assertArrayEquals(new String[]{"Count", "Name", "Day", "Name (2)"}, names);
        // The integer column maps to Long, the decimal 2.5 to Double, and DATE to java.util.Date.
        assertArrayEquals(new Class<?>[]{Long.class, String.class, Date.class, Double.class}, classes);
        assertEquals(1L, table.getValueAt(0, 0));
        assertEquals("a", table.getValueAt(0, 1));
        // GregorianCalendar months count from zero, so 0 is the first month, matching the SQL date
        // literal at local midnight.
        assertEquals(new GregorianCalendar(2020, 0, 2).getTime(), table.getValueAt(0, 2));
        assertEquals(2.5, table.getValueAt(0, 3));
        assertNull(table.getValueAt(1, 1));
        assertNull(table.getValueAt(1, 3));
    }

    @Test
    void reportsBadQueriesAndGivesNullWithoutResult() throws Exception {
        final SQLException error = assertThrows(SQLException.class, () -> query("SELECT nothing FROM nowhere").load(null));
        assertTrue(error.getMessage().toUpperCase().contains("NOWHERE"), error.getMessage());
        // SET runs without producing a result set, so load returns null rather than an empty
        // table.
        assertNull(query("SET @X = 1").load(null));
    }
}
