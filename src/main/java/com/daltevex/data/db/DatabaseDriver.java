package com.daltevex.data.db;

/**
 * One JDBC driver the program offers: the name shown to the user, the driver class to load, and
 * a URL template the connection dialog starts from. {@link #toString()} gives the name, which also
 * names the documents opened through the driver.
 */
public class DatabaseDriver {

    private final String name;
    private final String driverClassName;
    private final String urlTemplate;

    /**
     * @param name            the name shown to the user
     * @param driverClassName the driver class, or null to use whichever driver on the class path
     *                        accepts the URL
     * @param urlTemplate     an example connection URL for this driver
     */
    DatabaseDriver(String name, String driverClassName, String urlTemplate) {
        this.name = name;
        this.driverClassName = driverClassName;
        this.urlTemplate = urlTemplate;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the driver class, or null when any driver on the class path may serve the URL
     */
    public String getDriverClassName() {
        return driverClassName;
    }

    /**
     * OpenDatabaseDialog compares the URL field with this exact text to tell whether the user has
     * edited it.
     */
    public String getURLTemplate() {
        return urlTemplate;
    }

    /**
     * JComboBox shows its items through toString, so the dialog lists drivers by this name.
     */
    @Override
    public String toString() {
        return name;
    }
}
