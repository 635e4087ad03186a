/*
 * Prints a JIDE TreeTable: after a page setup dialog preset to landscape and a print dialog, it
 * prints the table's own printable scaled to the page width with a page-number footer. The table
 * is supplied through setComponent, which also sets the enabled state; until then actionPerformed
 * does nothing. Name, icon, shortcut and mnemonic are handled as in the other print actions, with
 * the label re-read on each properties change.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.grid.TreeTable;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class PrintTreeTableAction extends AbstractAction {

    /**
     * Table to print; null until setComponent is called.
     */
    private TreeTable treeTable;

    public PrintTreeTableAction(final ResourcesModel resourcesModel) {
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

    /**
     * Same dialog flow as PrintComponentAction, but without toggling double buffering.
     */
    public void actionPerformed(ActionEvent e) {
        if (treeTable != null) {
            try {
                PrinterJob printerJob = PrinterJob.getPrinterJob();
                PageFormat pf = printerJob.defaultPage();
                pf.setOrientation(PageFormat.LANDSCAPE);

                // Identity check: a cancelled page dialog returns the passed object, and then no
                // explicit page format is given to the job.
                PageFormat selectedPf = printerJob.pageDialog(pf);
                if (!selectedPf.equals(pf)) {
                    printerJob.setPrintable(getPrintable(), selectedPf);
                } else {
                    printerJob.setPrintable(getPrintable());
                }

                // The job prints only after the user confirms the print dialog.
                if (printerJob.printDialog()) {
                    printerJob.print();
                }
            } catch (PrinterException exception) {
                // Printer errors only go to standard error here, not to the application logging.
                exception.printStackTrace();
            }
        }
    }

    /**
     * Set the component to be printed.
     */
    public void setComponent(TreeTable treeTable) {
        // Enables the action exactly when a table is set; passing null disables it.
        this.treeTable = treeTable;
        setEnabled(treeTable != null);
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Print...";
        if (propertiesModel != null && propertiesModel.isAvailable("action.print.label")) {
            // The label gets an ellipsis appended, e.g. "Print" becomes "Print..."; without the
            // key the fixed default is used.
            name = (String) propertiesModel.getValue("action.print.label") + "...";
        }
        putValue(Action.NAME, name);
    }

    /**
     * FIT_WIDTH scales the table to one page width while rows continue across pages; the null
     * header prints no header, and MessageFormat puts the page number into {0}, e.g. "Page - 3" on
     * the third page. A table must already be set.
     */
    public Printable getPrintable() {
        return treeTable.getPrintable(JTable.PrintMode.FIT_WIDTH, null, new MessageFormat("Page - {0}"));
    }

}
