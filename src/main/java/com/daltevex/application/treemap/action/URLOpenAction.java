/*
 * Loads a data source from a fixed URL on a background thread and opens it under a given display
 * name. A wait cursor is shown on the component while loading. The loaded table is handed to the
 * shared open-file action on the event thread. The cursor is reset there afterwards, whether the
 * load succeeded, returned null or threw an IOException or SQLException.
 */
package com.daltevex.application.treemap.action;

import com.daltevex.application.treemap.v2.action.OpenFileAction;
import com.daltevex.data.source.TreeMapDataSource;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class URLOpenAction extends AbstractAction {
    private final OpenFileAction openFileAction;
    /**
     * The label passed to super is also the name the data source is opened under.
     */
    private final String name;
    private final URL url;
    private final Component component;

    public URLOpenAction(OpenFileAction openFileAction, String name, URL url, Component component) {
        super(name);

        this.openFileAction = openFileAction;
        this.name = name;
        this.url = url;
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

                // The load runs on this thread; only the open is handed to the event thread.
                try {
                    final TreeMapDataSource source = new TreeMapDataSource(url);
                    final TableModel model = source.load(component);
                    // A null model means nothing was loaded, so no open is queued and only the
                    // cursor reset follows.
                    if (model != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                openFileAction.openDataSource(source, null, model, name);
                            }
                        });
                    }
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                } catch (SQLException e) {
                    Logging.getInstance().process(e);
                }

                // Queued after the open, so the event queue runs it only once loading has finished
                // or failed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        }).start();
    }
}
