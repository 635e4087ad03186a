package com.daltevex.data.source;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for an IMAP server, port, user name, password and connection security. The Open button
 * fires the action given to {@link #setAction(Action)}; Cancel hides the dialog. Choosing another
 * security sets the port to that security's usual port while the port is still the previous
 * one's.
 */
public class OpenMailboxDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField hostnameField = new JTextField(30);
    private final JComboBox<IMAPDataSource.ConnectionSecurity> securityBox = new JComboBox<IMAPDataSource.ConnectionSecurity>(
            IMAPDataSource.ConnectionSecurity.values());
    private final SpinnerNumberModel portModel = new SpinnerNumberModel(993, 1, 65535, 1);
    private final JTextField usernameField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);
    private final JButton openButton = new JButton("Open");
    /** The security chosen last, whose usual port the port may still hold. */
    private IMAPDataSource.ConnectionSecurity portSecurity;

    public OpenMailboxDialog() {
        super((Frame) null, "Open Mailbox", true);

        securityBox.setSelectedItem(IMAPDataSource.ConnectionSecurity.SSL_TLS);
        portSecurity = getConnectionSecurity();
        portModel.setValue(portSecurity.getDefaultPort());
        securityBox.addActionListener(e -> {
            if (getPort() == portSecurity.getDefaultPort()) {
                portModel.setValue(getConnectionSecurity().getDefaultPort());
            }
            portSecurity = getConnectionSecurity();
        });

        final JSpinner portSpinner = new JSpinner(portModel);
        portSpinner.setEditor(new JSpinner.NumberEditor(portSpinner, "#"));

        final JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        addRow(fields, 0, "Server:", hostnameField);
        addRow(fields, 1, "Security:", securityBox);
        addRow(fields, 2, "Port:", portSpinner);
        addRow(fields, 3, "User name:", usernameField);
        addRow(fields, 4, "Password:", passwordField);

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
        panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));
        panel.add(component, new GridBagConstraints(1, row, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    }

    /**
     * Makes the Open button fire the action; the button keeps its "Open" label.
     */
    public void setAction(Action action) {
        openButton.setAction(action);
        openButton.setText("Open");
    }

    public String getHostname() {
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
