package com.daltevex.util.registration;

import com.daltevex.application.ApplicationModel;
import com.daltevex.license.LicenseModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.swing.MFrame;
import com.daltevex.util.swing.action.AbstractMAction;
import com.daltevex.util.swing.action.ActionLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * "Register..." action: loads license data (user name and key) into the product's license model,
 * from the stored properties or from given strings, and shows the dialog where the user enters
 * license data. Data that verifies is stored in the properties ("username", "licensekey") and saved
 * with the preferences; otherwise the dialog says why, and the previous data stays.
 */
public class RegisterAction extends AbstractMAction {

    /**
     * Property names under which verified data is stored and read back at start-up.
     */
    private static final String USERNAME_KEY = "username";
    private static final String LICENSE_KEY = "licensekey";

    private final ApplicationModel applicationModel;
    /**
     * Null until setResourcesModel is called. Until then, texts show their keys and verified data
     * is not saved.
     */
    private ResourcesModel resourcesModel;
    private MFrame mainFrame;

    public RegisterAction(ApplicationModel applicationModel) {
        super("Register", "action.register.label", true, null);
        this.applicationModel = applicationModel;
    }

    /**
     * Loads the "username" and "licensekey" properties.
     *
     * @return the product's license model, holding that data
     */
    public LicenseModel loadLicenseData(PropertiesModel propertiesModel) {
        // The values are cast to String, so a stored value of another type throws
        // ClassCastException.
        return loadLicenseData((String) propertiesModel.getValue(USERNAME_KEY), (String) propertiesModel.getValue(LICENSE_KEY));
    }

    /**
     * @return the product's license model, holding the given data (null counts as empty)
     */
    public LicenseModel loadLicenseData(String userName, String licenseKey) {
        final LicenseModel licenseModel = applicationModel.getLicenseModel();
        // This replaces the data in the shared license model that every caller sees.
        licenseModel.setLicenseData(userName, licenseKey);
        return licenseModel;
    }

    /**
     * Sets the resources that label the action and its dialog and that store verified data.
     */
    public void setResourcesModel(ResourcesModel resourcesModel) {
        this.resourcesModel = resourcesModel;
        ActionLabel.bind(this, "action.register.label", "Register", "...", resourcesModel.getPropertiesModel());
    }

    /**
     * Sets the frame the dialog is shown over when the action is performed.
     */
    public void setMainFrame(MFrame frame) {
        this.mainFrame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The main frame wins over the event's source. With neither, the dialog has no owner.
        Component parent = mainFrame;
        if (parent == null && e != null && e.getSource() instanceof Component) {
            parent = (Component) e.getSource();
        }
        // Modal here, so this call returns only after the dialog is closed. LicenseHelper passes
        // false instead.
        showDialog(parent, true);
    }

    /**
     * Shows the registration dialog, filled with the license data loaded now.
     *
     * @param parent the component to show it over, may be null
     * @param modal  whether the caller waits until the dialog is closed
     */
    void showDialog(Component parent, boolean modal) {
        // The data held now is kept so that a cancelled or failed attempt can put it back when the
        // dialog closes.
        final LicenseModel licenseModel = applicationModel.getLicenseModel();
        final String previousUsername = licenseModel.getUsername();
        final String previousKey = licenseModel.getLicenseKey();

        // A Window is its own owner, and other components use their window ancestor, which may be
        // null. A null owner gives a dialog without owner.
        final Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, text("action.register.title"));
        dialog.setModal(modal);
        // Disposing on close makes the window close box also fire windowClosed, which restores the
        // previous data.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        final JTextField usernameField = new JTextField(previousUsername, 30);
        final JTextField keyField = new JTextField(previousKey, 30);

        final JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(text("action.register.panel.title")),
                BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        // The layout has two rows of label and field, with the fields taking the extra width, and
        // a note across both columns in the third row. Each add without gridx goes to the right of
        // the previous one in the row.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        fields.add(new JLabel(text("action.register.username.label")), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        fields.add(usernameField, c);
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        fields.add(new JLabel(text("action.register.key.label")), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        fields.add(keyField, c);
        c.gridy = 2;
        // Fill HORIZONTAL and weightx 1 carry over from the key field.
        c.gridwidth = 2;
        fields.add(new JLabel(text("action.register.note.label")), c);

        final JButton okButton = new JButton(text("action.register.ok.label"));
        final JButton cancelButton = new JButton(text("action.register.cancel.label"));
        // A one-element array, because the lambdas can only capture effectively final locals. It
        // tells windowClosed whether to restore.
        final boolean[] registered = {false};
        okButton.addActionListener(event -> {
            // The typed data goes into the shared model before it is verified. A failed attempt
            // leaves it there until the dialog closes.
            final LicenseModel.State state = loadLicenseData(usernameField.getText(), keyField.getText()).verify();
            if (state == LicenseModel.State.Valid) {
                // Must be set before dispose, whose windowClosed handler reads it.
                registered[0] = true;
                store(licenseModel);
                dialog.dispose();
                return;
            }
            final Object[] options = {text("action.register.try.label"), text("action.register.cancel.label")};
            // Choice 0 ("try") keeps the dialog open with the text as typed. Any other choice,
            // including closing the message box (-1), closes the registration dialog.
            final int choice = JOptionPane.showOptionDialog(dialog, text(messageKey(state)), text("action.register.title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            if (choice != 0) {
                dialog.dispose();
            }
        });
        cancelButton.addActionListener(event -> dialog.dispose());
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                // Cancel, the close box or a failed attempt all lead here and restore the data
                // held before the dialog opened.
                if (!registered[0]) {
                    loadLicenseData(previousUsername, previousKey);
                }
            }
        });

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        final JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JLabel(text("action.register.message")), BorderLayout.NORTH);
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // Enter in either field presses OK.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        // A null owner centres the dialog on the screen.
        dialog.setLocationRelativeTo(owner);
        // When modal, this call blocks until the dialog is closed.
        dialog.setVisible(true);
    }

    /**
     * Keeps verified license data in the properties and saves them.
     */
    private void store(LicenseModel licenseModel) {
        // Without resources, verified data stays only in the license model and is lost at exit.
        if (resourcesModel != null) {
            final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();
            propertiesModel.setValue(USERNAME_KEY, licenseModel.getUsername());
            propertiesModel.setValue(LICENSE_KEY, licenseModel.getLicenseKey());
            resourcesModel.savePreferences();
        }
    }

    /**
     * @return the key of the message that explains a verification outcome other than Valid
     */
    private static String messageKey(LicenseModel.State state) {
        // Valid has no message of its own and, like any state not listed, falls to the unknown
        // error text.
        switch (state) {
            case EmptyUsername:
                return "action.register.empty.username";
            case EmptyKey:
                return "action.register.empty.key";
            case InvalidLength:
                return "action.register.invalid.length";
            case InvalidKey:
                return "action.register.invalid.key";
            case Expired:
                return "action.register.expired";
            default:
                return "action.register.unknown.error";
        }
    }

    /**
     * @return the localized text under the key, the key itself without resources
     */
    private String text(String key) {
        if (resourcesModel == null) {
            return key;
        }
        // A missing key falls back to the key itself, and a non-String value is turned into text.
        return String.valueOf(resourcesModel.getPropertiesModel().getValue(key, key));
    }
}
