/*
 * Prints an AWT component through the Java print API: actionPerformed opens a page setup dialog
 * preset to landscape, then a print dialog, and prints the component wrapped in a
 * JComponentPrintable. Double buffering in the component's RepaintManager is switched off for the
 * whole job and switched back on in a finally block, whether printing succeeds, fails or is
 * cancelled. The component comes from the first constructor or from setComponent; the
 * ResourcesModel constructor leaves it null, so invoking that instance does nothing until
 * setComponent is called. Label, icon, shortcut and mnemonic are set up as in the other print
 * actions.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.print.JComponentPrintable;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;

/**
 * <code>PrintComponentAction</code> is an Action which
 * prints whatever component set by setComponent().
 *
 * @see java.awt.event.ActionEvent
 */

public class PrintComponentAction extends AbstractAction {
    /**
     * The component to print; while null, actionPerformed does nothing.
     */
    private Component component;

    /**
     * Besides storing the component, this checks print permission, so the action starts disabled
     * when no component is given or a security manager denies print jobs.
     */
    public PrintComponentAction(String shortDescription, Component component) {
        super(shortDescription);
        this.component = component;
        updateEnabledFromSecurity();
    }

    public PrintComponentAction(final ResourcesModel resourcesModel) {
        URL iconURL = resourcesModel.getUrl("Print16.gif");
        if (iconURL != null) {
            putValue(Action.SMALL_ICON, new ImageIcon(iconURL));
        }

        final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();
        updateName(propertiesModel);
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                @Override
                public void propertiesChanged(PropertiesEvent propertiesEvent) {
                    updateName(propertiesModel);
                }
            });
        }
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_P));
    }

    public void actionPerformed(ActionEvent e) {
        if (component != null) {
            try {
                PrinterJob printerJob = PrinterJob.getPrinterJob();

                // Turned off before the dialogs so the component paints straight into the printer
                // graphics rather than through the offscreen buffer; the finally block below turns
                // it back on.
                disableDoubleBuffering(component);

                PageFormat pf = printerJob.defaultPage();
                pf.setOrientation(PageFormat.LANDSCAPE);

                // PageFormat does not override equals, so this is an identity check: pageDialog
                // returns the very object passed in when the dialog is cancelled, and then the
                // printable is registered without an explicit page format.
                PageFormat selectedPf = printerJob.pageDialog(pf);
                if (!selectedPf.equals(pf)) {
                    printerJob.setPrintable(createPrintable(), selectedPf);
                } else {
                    printerJob.setPrintable(createPrintable());
                }

                // Printing starts only if the user confirms the print dialog; cancelling leaves
                // the job unused.
                if (printerJob.printDialog()) {
                    printerJob.print();
                }
            } catch (PrinterException exception) {
                // Printer errors go to the application logging instead of propagating out of the
                // event handler.
                Logging.getInstance().process(exception);
            } finally {
                enableDoubleBuffering(component);
            }
        }
    }

    /**
     * A fresh printable is built for each job from the current component.
     */
    private JComponentPrintable createPrintable() {
        return new JComponentPrintable(component, true);
    }

    /**
     * Set the component to be printed.
     */
    public void setComponent(Component component) {
        // Unlike the first constructor, this does not consult the security manager; the enabled
        // state follows only the null check.
        this.component = component;
        setEnabled(component != null);
    }

    private void updateEnabledFromSecurity() {
        // Catching Exception also covers the SecurityException thrown when print access is denied,
        // which disables the action regardless of the component.
        boolean enabled = (component != null);
        try {
            SecurityManager sm = System.getSecurityManager();
            if (sm != null) {
                sm.checkPrintJobAccess();
            }
            setEnabled(enabled);
        } catch (Exception e) {
            setEnabled(false);
        }
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Print...";
        if (propertiesModel != null && propertiesModel.isAvailable("action.print.label")) {
            name = (String) propertiesModel.getValue("action.print.label") + "...";
        }
        putValue(Action.NAME, name);
    }

    /**
     * The manager returned by currentManager is not private to the given component, so the change
     * applies to everything that manager paints until enableDoubleBuffering runs.
     */
    public static void disableDoubleBuffering(Component c) {
        RepaintManager repaintManager = RepaintManager.currentManager(c);
        repaintManager.setDoubleBufferingEnabled(false);
    }

    /**
     * Switches double buffering on unconditionally rather than restoring whatever setting was in
     * effect before.
     */
    public static void enableDoubleBuffering(Component c) {
        RepaintManager repaintManager = RepaintManager.currentManager(c);
        repaintManager.setDoubleBufferingEnabled(true);
    }

}
