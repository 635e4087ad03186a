package com.daltevex.data.db;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Asks for a JDBC driver, connection URL, user name, password and SQL query. The Open button
 * fires the action given to {@link #setAction(Action)}, which reads the entries back and decides
 * whether to hide the dialog; Cancel hides it. Choosing another driver replaces the URL with the
 * new driver's template while the URL is still the old driver's template.
 */
public class OpenDatabaseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JComboBox<DatabaseDriver> driverBox = new JComboBox<DatabaseDriver>(
            DatabaseDriverFactory.getDatabaseDrivers().toArray(new DatabaseDriver[0]));
    private final JTextField urlField = new JTextField(30);
    private final JTextField usernameField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JTextArea queryArea = new JTextArea(8, 40);
    private final JButton openButton = new JButton("Open");
    /** The driver chosen last, whose template the URL may still hold. */
    private DatabaseDriver templateDriver;

    public OpenDatabaseDialog() {
        super((Frame) null, "Open Database", true);

        templateDriver = getDatabaseDriver();
        urlField.setText(templateDriver.getURLTemplate());
        driverBox.addActionListener(e -> {
            if (urlField.getText().equals(templateDriver.getURLTemplate())) {
                urlField.setText(getDatabaseDriver().getURLTemplate());
            }
            templateDriver = getDatabaseDriver();
        });

        final JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        addRow(fields, 0, "Driver:", driverBox);
        addRow(fields, 1, "URL:", urlField);
        addRow(fields, 2, "User name:", usernameField);
        addRow(fields, 3, "Password:", passwordField);
        addRow(fields, 4, "Query:", new JScrollPane(queryArea));

        final JButton cancelButton = new JButton(new AbstractAction("Cancel") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        final JPanel buttons = new JPanel();
        buttons.add(openButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(openButton);
    }

    private static void addRow(JPanel panel, int row, String label, JComponent component) {
        final boolean grows = component instanceof JScrollPane;
        panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));
        panel.add(component, new GridBagConstraints(1, row, 1, 1, 1, grows ? 1 : 0,
                GridBagConstraints.WEST, grows ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    }

    /**
     * Makes the Open button fire the action; the button keeps its "Open" label.
     */
    public void setAction(Action action) {
        openButton.setAction(action);
        openButton.setText("Open");
    }

    public DatabaseDriver getDatabaseDriver() {
        return (DatabaseDriver) driverBox.getSelectedItem();
    }

    public String getURL() {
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
