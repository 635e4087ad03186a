/*
 * Builds an "Industry Browser" treemap document on a background thread and hands it to the
 * application as new data. It uses the same progress and cursor handling as the single-symbol
 * action, but it needs no symbols. Creating the table model or data source can throw IOException
 * or XOM's ParsingException. Either is passed to Logging, and then no document is created. The
 * finally block restores the default cursor on success and on both logged failures.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.GUIApplicationAction;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.source.YahooIndustryBrowserDataSource;
import com.daltevex.data.table.YahooIndustryBrowserTableModel;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import nu.xom.ParsingException;

public class YahooIndustryBrowserAction extends GUIApplicationAction {

    private final TreeMapGUIApplication application;
    private final Component component;

    public YahooIndustryBrowserAction(final TreeMapGUIApplication application, final Component component) {
        super("Industry Browser");
        this.application = application;
        this.component = component;
        install(application);
    }

    public GUIApplication getApplication() {
        return application;
    }

    @Override
    public void actionPerformedDetached(final ActionEvent e) {

        // The progress dialog may pop up after 50 ms. The table model receives it for progress
        // reporting.
        final ProgressMonitor pm = new ProgressMonitor(component, "Retrieving indicators", "", 0, Integer.MAX_VALUE);
        pm.setMillisToDecideToPopup(50);
        pm.setMillisToPopup(50);
        
        // The work runs off the event dispatch thread. Cursor updates are queued back to it with
        // invokeLater.
        new Thread(new Runnable() {
            public void run() {
                if (component != null)
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        }
                    });
                // The checked IOException and ParsingException caught below can come from building
                // the table model and data source in this block.
                try {
                    final YahooIndustryBrowserTableModel tableModel = new YahooIndustryBrowserTableModel(pm);
                    final DefaultCalculatedMTreeMapModel treeMapModel = new DefaultCalculatedMTreeMapModel(new YahooIndustryBrowserDataSource(), tableModel, null);
                    // The fixed file name "Industry Browser.mtm" only names the document. openData
                    // is empty, so nothing is read from it.
                    final FileDataModel dataModel = new FileDataModel(application.getFileFormat(), new File("Industry Browser.mtm")) {
                        public void openData() throws DataModelException {
                        }

                        public Object getData() {
                            return treeMapModel;
                        }
                    };
                    try {
                        getApplication().newData(dataModel);
                    } catch (DataModelException e) {
                        // A DataModelException from newData is printed, not logged, and the cursor
                        // is still reset by the finally block.
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                    // Returning from a catch still runs the finally block, so the cursor goes back
                    // to default after a failed retrieval.
                    return;
                } catch (ParsingException e) {
                    Logging.getInstance().process(e);
                    return;
                } finally {
                    if (component != null)
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }
                        });
                }
            }
        }).start();
    }
}
