/*
 * Loads the industry browser data on a background thread and opens it under the fixed name
 * "Industry Browser", the same text used as the action's label. A wait cursor is set on the
 * component through the event thread before loading. After a successful load the open is queued on
 * the event thread, and in every case the cursor reset is queued after it, so it runs once the
 * open has been handled.
 */
package com.daltevex.application.treemap.action;

import com.daltevex.application.treemap.v2.action.OpenFileAction;
import com.daltevex.data.source.YahooIndustryBrowserDataSource;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class YahooIndustryBrowserAction extends AbstractAction {
    private final OpenFileAction openFileAction;
    private final Component component;

    /**
     * Takes no data parameters; a new data source is created on each activation, so every run
     * fetches the data again.
     */
    public YahooIndustryBrowserAction(OpenFileAction openFileAction, Component component) {
        super("Industry Browser");

        this.openFileAction = openFileAction;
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

                try {
                    final YahooIndustryBrowserDataSource dataSource = new YahooIndustryBrowserDataSource();
                    // Loading blocks only this background thread; an IOException or SQLException
                    // skips the open and is passed to the shared logger.
                    final TableModel model = dataSource.load(component);

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            openFileAction.openDataSource(dataSource, null, model, "Industry Browser");
                        }
                    });
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                } catch (SQLException e) {
                    Logging.getInstance().process(e);
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                });

            }
        }).start();
    }

}
