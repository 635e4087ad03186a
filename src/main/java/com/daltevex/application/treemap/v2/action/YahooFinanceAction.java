/*
 * Builds a treemap document for one ticker symbol on a background thread and hands it to the
 * application as new data. The table model gets the ProgressMonitor created here, and the
 * component's cursor shows a wait cursor while the work runs. The FileDataModel is named from the
 * action name plus ".mtm". Its openData does nothing, and its getData returns the treemap model
 * already built in memory, so nothing is read from that file.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.GUIApplicationAction;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.source.YahooFinanceDataSource;
import com.daltevex.data.table.YahooFinanceTableModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

public class YahooFinanceAction extends GUIApplicationAction {

    private final TreeMapGUIApplication application;
    private final String name;
    private final String[] symbols;
    private final Component component;

    public YahooFinanceAction(final TreeMapGUIApplication application, final String name, final String symbol, final Component component) {
        super(name);
        this.application = application;
        this.name = name;
        // The single symbol is wrapped in a one-element array because both the table model and the
        // data source below take a symbol array.
        this.symbols = new String[]{symbol};
        this.component = component;
        // Called last, so every field is already assigned when the action is installed on the
        // application.
        install(application);
    }

    public GUIApplication getApplication() {
        return application;
    }

    @Override
    public void actionPerformedDetached(final ActionEvent e) {
        // The range is 0 to Integer.MAX_VALUE. The 50 ms settings let the dialog decide and appear
        // almost at once instead of after the default delays.
        final ProgressMonitor pm = new ProgressMonitor(component, "Retrieving indicators", "", 0, Integer.MAX_VALUE);
        pm.setMillisToDecideToPopup(50);
        pm.setMillisToPopup(50);

        // Retrieval runs on a new thread so the event dispatch thread is not blocked. Cursor
        // changes are posted back to it with invokeLater.
        new Thread(new Runnable() {
            public void run() {
                if (component != null)
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        }
                    });

                final YahooFinanceTableModel tableModel = new YahooFinanceTableModel(symbols, pm);
                final DefaultCalculatedMTreeMapModel treeMapModel = new DefaultCalculatedMTreeMapModel(new YahooFinanceDataSource(symbols), tableModel, null);
                // The anonymous subclass makes openData a no-op and serves the in-memory treemap
                // model as the document's data.
                final FileDataModel dataModel = new FileDataModel(application.getFileFormat(), new File(name + ".mtm")) {
                    public void openData() throws DataModelException {
                    }

                    public Object getData() {
                        return treeMapModel;
                    }
                };
                try {
                    getApplication().newData(dataModel);
                } catch (DataModelException e) {
                    // A failure here is only printed; the run goes on to restore the cursor.
                    e.printStackTrace();
                }

                if (component != null)
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
            }
        }).start();
    }
}
