// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataView;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.print.Printable;

import javax.swing.JPanel;

/**
 * Swing panel showing one document in an application window. The application creates it with its
 * public no-argument constructor, puts it in the window (in the docking workspace when docking is
 * used), then calls {@link #initializeComponents} and {@link #updateView}; before saving it calls
 * {@link #updateModel}.
 */
public class DataViewPane extends JPanel implements DataView {

    private DataModel dataModel;

    private GUIApplication application;

    public DataViewPane() {
        super(new BorderLayout());
    }

    /**
     * The document this view shows; null until the application has placed the view.
     */
    public DataModel getDataModel() {
        return dataModel;
    }

    void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * The application that shows this view; null until the application has placed the view.
     */
    public GUIApplication getApplication() {
        return application;
    }

    void setApplication(GUIApplication application) {
        this.application = application;
    }

    /**
     * Builds the view's components, once, after the view was placed in its window. This view has
     * none; subclasses add theirs.
     */
    protected void initializeComponents(DataModel model) {
    }

    /**
     * Shows the document's data; this view shows nothing.
     */
    protected void updateView(DataModel model) {
    }

    /**
     * Stores the edits made in the view into the document before it is saved; this view makes
     * none.
     */
    protected void updateModel(DataModel model) {
    }

    /**
     * What the "print" action prints: the view painted on one page, scaled down to fit.
     */
    public Printable getPrintable() {
        return (graphics, pageFormat, pageIndex) -> {
            if (pageIndex > 0) {
                return Printable.NO_SUCH_PAGE;
            }
            Graphics2D g = (Graphics2D) graphics.create();
            g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            double scale = Math.min(1, Math.min(pageFormat.getImageableWidth() / Math.max(1, getWidth()),
                    pageFormat.getImageableHeight() / Math.max(1, getHeight())));
            g.scale(scale, scale);
            printAll(g);
            g.dispose();
            return Printable.PAGE_EXISTS;
        };
    }
}
