package com.daltevex.data.source;

import com.daltevex.util.swing.OpenDialog;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for an IMAP server, port, user name, password and connection security. Choosing another
 * security sets the port to that security's usual port while the port is still the previous
 * one's.
 */
public class OpenMailboxDialog extends OpenDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField hostnameField = new JTextField(30);
    private final JComboBox<IMAPDataSource.ConnectionSecurity> securityBox = new JComboBox<IMAPDataSource.ConnectionSecurity>(
            IMAPDataSource.ConnectionSecurity.values());
    /**
     * Ports run from 1 to 65535; the starting 993 is set again below from the default security.
     */
    private final SpinnerNumberModel portModel = new SpinnerNumberModel(993, 1, 65535, 1);
    private final JTextField usernameField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);
    /** The security chosen last, whose usual port the port may still hold. */
    private IMAPDataSource.ConnectionSecurity portSecurity;

    public OpenMailboxDialog() {
        super("Open Mailbox");

        // Selected before the listener is added, so this choice does not run it.
        securityBox.setSelectedItem(IMAPDataSource.ConnectionSecurity.SSL_TLS);
        portSecurity = getConnectionSecurity();
        portModel.setValue(portSecurity.getDefaultPort());
        securityBox.addActionListener(e -> {
            // The port follows the security only while it still holds the previous one's usual
            // port: SSL/TLS to None turns 993 into 143, but a typed 10993 stays.
            if (getPort() == portSecurity.getDefaultPort()) {
                portModel.setValue(getConnectionSecurity().getDefaultPort());
            }
            // Updated on every choice, also when the port was kept, so the next change compares
            // against the newest security.
            portSecurity = getConnectionSecurity();
        });

        final JSpinner portSpinner = new JSpinner(portModel);
        // "#" shows the port without grouping: 65535, not 65,535.
        portSpinner.setEditor(new JSpinner.NumberEditor(portSpinner, "#"));

        addRow("Server:", hostnameField);
        addRow("Security:", securityBox);
        addRow("Port:", portSpinner);
        addRow("User name:", usernameField);
        addRow("Password:", passwordField);
    }

    public String getHostname() {
        // The server name is trimmed; the user name is taken as typed.
        return hostnameField.getText().trim();
    }

    public int getPort() {
        return portModel.getNumber().intValue();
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

    public IMAPDataSource.ConnectionSecurity getConnectionSecurity() {
        return (IMAPDataSource.ConnectionSecurity) securityBox.getSelectedItem();
    }
}
