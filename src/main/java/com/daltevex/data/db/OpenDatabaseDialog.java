package com.daltevex.data.db;

import com.daltevex.util.swing.OpenDialog;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Asks for a JDBC driver, connection URL, user name, password and SQL query. Choosing another
 * driver replaces the URL with the new driver's template while the URL is still the old driver's
 * template.
 */
public class OpenDatabaseDialog extends OpenDialog {

    private static final long serialVersionUID = 1L;

    /**
     * JComboBox takes an array, so the list is copied into one in the factory's order.
     */
    private final JComboBox<DatabaseDriver> driverBox = new JComboBox<DatabaseDriver>(
            DatabaseDriverFactory.getDatabaseDrivers().toArray(new DatabaseDriver[0]));
    private final JTextField urlField = new JTextField(30);
    private final JTextField usernameField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JTextArea queryArea = new JTextArea(8, 40);
    /** The driver chosen last, whose template the URL may still hold. */
    private DatabaseDriver templateDriver;

    public OpenDatabaseDialog() {
        super("Open Database");

        // This runs before the listener is added, so the URL starts as the first driver's
        // template.
        templateDriver = getDatabaseDriver();
        urlField.setText(templateDriver.getURLTemplate());
        driverBox.addActionListener(e -> {
            if (urlField.getText().equals(templateDriver.getURLTemplate())) {
                urlField.setText(getDatabaseDriver().getURLTemplate());
            }
            // This updates even when the URL was kept, so the next change compares against the
            // driver now chosen.
            templateDriver = getDatabaseDriver();
        });

        addRow("Driver:", driverBox);
        addRow("URL:", urlField);
        addRow("User name:", usernameField);
        addRow("Password:", passwordField);
        addRow("Query:", new JScrollPane(queryArea));
    }

    public DatabaseDriver getDatabaseDriver() {
        return (DatabaseDriver) driverBox.getSelectedItem();
    }

    public String getURL() {
        // The trim applies only here. The template check compares the untrimmed text, so a
        // trailing space counts as an edit.
        return urlField.getText().trim();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    /**
     * @return a copy of the password, which the caller may overwrite
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public String getQuery() {
        return queryArea.getText();
    }
}
