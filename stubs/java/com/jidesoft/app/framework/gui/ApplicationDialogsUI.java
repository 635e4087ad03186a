// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.ApplicationVetoException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Dialog handling of the application UI: the handler of each request class (a
 * {@link FileDialogRequestHandler} for {@link FileDialogRequest}) and the queued requests the
 * standard actions show, which the application may change before they are shown ("aboutDialog",
 * a {@link StandardDialogRequest} whose default content names the application).
 */
public class ApplicationDialogsUI {

    private final ApplicationUIManager uiManager;
    private final Map<Class<?>, Object> handlers = new HashMap<>();
    private final Map<String, DialogRequest> queuedRequests = new HashMap<>();

    ApplicationDialogsUI(ApplicationUIManager uiManager, boolean useAWTFileDialogs) {
        this.uiManager = uiManager;
        handlers.put(FileDialogRequest.class, new FileDialogRequestHandler(useAWTFileDialogs));
        queuedRequests.put("aboutDialog", new StandardDialogRequest("aboutDialog", "About"));
    }

    /**
     * The handler showing requests of that class, or null when there is none.
     */
    public Object getDialogHandler(Class<?> requestClass) {
        return handlers.get(requestClass);
    }

    /**
     * The queued request of that name, or null.
     */
    public DialogRequest getQueuedDialogRequest(String name) {
        return queuedRequests.get(name);
    }

    /**
     * Shows the request's content in a modal dialog over the parent's window, undecorated when the
     * request says so, and waits until it is closed. The request's listener learns of the dialog
     * just before it becomes visible.
     */
    public void showDialog(StandardDialogRequest request, Component parent) {
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, request.getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setUndecorated(!request.isUseWindowDecorations());
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(request.getContentComponent(), BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        if (request.getDialogListener() != null) {
            request.getDialogListener().dialogShowing(new DialogEvent(request, dialog));
        }
        dialog.setVisible(true);
    }

    void showAboutDialog(Component parent) {
        StandardDialogRequest request = (StandardDialogRequest) queuedRequests.get("aboutDialog");
        if (request.getContentComponent() == null) {
            JOptionPane pane = new JOptionPane(uiManager.getApplication().getApplicationName(), JOptionPane.INFORMATION_MESSAGE);
            pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
                Window window = SwingUtilities.getWindowAncestor(pane);
                if (window != null && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                    window.dispose();
                    pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                }
            });
            request.setContentComponent(pane);
        }
        showDialog(request, parent);
    }

    /**
     * Shows the preferences panes (as tabs when there are several) with OK and Cancel; OK
     * validates every pane, shows the message of a veto and keeps the dialog open, else stores
     * the preferences of every pane. Returns true when the preferences were stored.
     */
    boolean showPreferencesDialog(Map<String, PreferencesPane> panes, Component parent) {
        DialogRequest request = new DialogRequest("preferencesDialog", "Preferences");
        JTabbedPane tabs = new JTabbedPane();
        for (Map.Entry<String, PreferencesPane> entry : panes.entrySet()) {
            entry.getValue().prepare(request);
            if (panes.size() > 1) {
                tabs.addTab(entry.getKey(), entry.getValue());
            }
        }
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, request.getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        boolean[] stored = new boolean[1];
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            DialogResponse response = new DialogResponse(true);
            try {
                for (PreferencesPane pane : panes.values()) {
                    pane.validateComponents(request, response);
                }
            } catch (ApplicationVetoException veto) {
                JOptionPane.showMessageDialog(dialog, veto.getMessage(), request.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            for (PreferencesPane pane : panes.values()) {
                pane.updatePreferences(uiManager.getApplication());
            }
            stored[0] = true;
            dialog.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(panes.size() == 1 ? panes.values().iterator().next() : tabs, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.PAGE_END);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return stored[0];
    }
}
