/*
 * Loads quote data for one symbol on a background thread and opens it under a given name through
 * the shared open-file action. The event thread first sets a wait cursor on the component. After a
 * successful load it runs the open, and it resets the cursor last, whether or not loading threw an
 * IOException or SQLException.
 */
package com.daltevex.application.treemap.action;

import com.daltevex.application.treemap.v2.action.OpenFileAction;
import com.daltevex.data.source.YahooFinanceDataSource;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class YahooFinanceAction extends AbstractAction {
    private final OpenFileAction openFileAction;
    private final String name;
    /**
     * Always holds just the one symbol given to the constructor, wrapped in an array because the
     * data source is built from an array of symbols.
     */
    private final String[] symbols;
    private final Component component;

    /**
     * The name is used both as the action's label and as the name the loaded source is opened
     * under.
     */
    public YahooFinanceAction(OpenFileAction openFileAction, String name, String symbol, Component component) {
        super(name);

        this.openFileAction = openFileAction;
        this.name = name;
        this.symbols = new String[] {symbol};
        this.component = component;
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    }
                });

                // Built outside the try, so the exception handlers cover only the load and the
                // hand-off to the event thread.
                final YahooFinanceDataSource source = new YahooFinanceDataSource(symbols);
                // The load runs on the background thread; as in the industry browser action, the
                // open is handed to the event thread.
                try {
                    final TableModel model = source.load(component);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            openFileAction.openDataSource(source, null, model, name);
                        }
                    });
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                } catch (SQLException e) {
                    Logging.getInstance().process(e);
                }

                // Queued after the open, so the event queue resets the cursor only once the open
                // has run or the load has failed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        }).start();
    }
}
