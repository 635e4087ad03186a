package com.daltevex.data.db;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The JDBC drivers the program knows, looked up by their name. MySQL Connector/J serves MySQL and
 * MariaDB servers; the "JDBC" entry names no class and uses any driver found on the class path.
 */
public class DatabaseDriverFactory {

    /**
     * The list is unmodifiable, so callers of getDatabaseDrivers cannot change the shared list.
     * Its first entry is the dialog's initial choice.
     */
    private static final List<DatabaseDriver> DRIVERS = Collections.unmodifiableList(Arrays.asList(
            new DatabaseDriver("MySQL", "com.mysql.cj.jdbc.Driver", "jdbc:mysql://localhost:3306/"),
            new DatabaseDriver("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://localhost:5432/"),
            new DatabaseDriver("JDBC", null, "jdbc:")));

    private DatabaseDriverFactory() {
    }

    /**
     * @return the drivers in the order the connection dialog lists them
     */
    public static List<DatabaseDriver> getDatabaseDrivers() {
        return DRIVERS;
    }

    /**
     * @param name a driver's name, in any case
     * @return the driver, or null when none has that name
     */
    public static DatabaseDriver find(String name) {
        for (DatabaseDriver driver : DRIVERS) {
            // equalsIgnoreCase(null) is false, so find(null) returns null.
            if (driver.getName().equalsIgnoreCase(name)) {
                return driver;
            }
        }
        return null;
    }
}
