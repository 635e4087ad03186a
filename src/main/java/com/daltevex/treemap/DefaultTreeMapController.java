package com.daltevex.treemap;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Standard {@link TreeMapController}: the node under the mouse is probed and described in the
 * view's tooltip by the fields the settings mark for the popup; a press gives the view the keyboard
 * focus (for the keys bound on it); a left click selects it (with Ctrl
 * or Meta it is added to or removed from the selection, and a click outside the tree clears it);
 * the popup trigger shows the popup menu, after selecting the node if set to.
 * <p>
 * The popup menu keeps whatever others put in it; each time it is shown, the entries of the node
 * under the mouse ({@link #createPopupMenuEntry}, one per column at most) are put at its end.
 *
 * @param <N> the node type
 */
public class DefaultTreeMapController<N> implements TreeMapController<N> {

    protected TreeMapView<N> _view;

    private final JPopupMenu popupMenu = new JPopupMenu();
    private final List<Component> nodeEntries = new ArrayList<Component>();
    private boolean selectOnPopupTrigger;

    public DefaultTreeMapController(TreeMapView<N> view) {
        _view = view;
        // One adapter serves as both the mouse listener and the motion listener.
        final MouseAdapter mouseHandler = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                probe(e.getPoint());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (_view.getModel() != null) {
                    _view.getModel().setProbing(null);
                }
                _view.setToolTipText(null);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // A press requests focus so the keys bound on the view act on it.
                _view.requestFocusInWindow();
                // The popup trigger comes with the press on some platforms and with the release on
                // others, so both are checked.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && _view.getModel() != null) {
                    // Clicking outside the tree gives a null node, which clears the selection.
                    select(_view.getNode(e.getPoint()), e.isControlDown() || e.isMetaDown());
                }
            }
        };
        view.addMouseListener(mouseHandler);
        view.addMouseMotionListener(mouseHandler);
    }

    /**
     * Sets whether the popup trigger selects the node under the mouse before the menu shows; a
     * node already selected keeps the selection as it is.
     */
    public void setSelectOnPopupTrigger(boolean selectOnPopupTrigger) {
        this.selectOnPopupTrigger = selectOnPopupTrigger;
    }

    /**
     * Returns the popup menu, to which callers may add their own items.
     */
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Returns the popup menu entry for one cell of a node, or null for none: here, for a URL cell,
     * an item named after the column that opens the URL in the browser, where the desktop can.
     *
     * @throws URISyntaxException if the URL is no valid URI
     */
    protected Component createPopupMenuEntry(N node, int column) throws URISyntaxException {
        final Object cell = _view.getModel().getValueAt(node, column);
        // Only URL cells get an entry, and only when the desktop can open a browser.
        if (!(cell instanceof URL) || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            return null;
        }
        // Converted here, so an invalid URI throws before any item exists and the caller adds no
        // entry.
        final URI uri = ((URL) cell).toURI();
        return new JMenuItem(new AbstractAction(_view.getModel().getColumnName(column)) {
            public void actionPerformed(ActionEvent e) {
                try {
                    Desktop.getDesktop().browse(uri);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void probe(Point point) {
        final TreeMapModel<N> model = _view.getModel();
        if (model == null) {
            return;
        }
        final N node = _view.getNode(point);
        // The model and tooltip are updated only when the node under the mouse changes, not on
        // every move. The comparison is by identity.
        if (node != model.getProbing()) {
            model.setProbing(node);
            _view.setToolTipText(node == null ? null : getToolTipText(model, node));
        }
    }

    private void select(N node, boolean toggle) {
        final TreeMapModel<N> model = _view.getModel();
        if (node == null) {
            model.setSelection(null);
        } else if (toggle) {
            // Copied, so the model's own selection list is not changed in place.
            final List<N> selection = new ArrayList<N>(model.getSelection());
            // remove returns false when the node was not selected; then it is added, toggling it.
            if (!selection.remove(node)) {
                selection.add(node);
            }
            model.setSelection(selection);
        } else {
            model.setSelection(Collections.singletonList(node));
        }
    }

    private void showPopup(MouseEvent e) {
        final TreeMapModel<N> model = _view.getModel();
        if (!e.isPopupTrigger() || model == null) {
            return;
        }
        final N node = _view.getNode(e.getPoint());
        // A node already in the selection leaves a multiple selection intact.
        if (selectOnPopupTrigger && node != null && !model.getSelection().contains(node)) {
            select(node, false);
        }
        // The entries of the previous popup, including its separator, are removed before the
        // current node's entries are added.
        for (Component entry : nodeEntries) {
            popupMenu.remove(entry);
        }
        nodeEntries.clear();
        for (int column = 0; node != null && column < model.getColumnCount(); column++) {
            Component entry;
            try {
                entry = createPopupMenuEntry(node, column);
            } catch (URISyntaxException e1) {
                // a cell that is no valid URI gets no entry
                entry = null;
            }
            if (entry != null) {
                // A separator is added only before the first node entry, and only when other items
                // are already present; it is then element 0 of nodeEntries.
                if (nodeEntries.isEmpty() && popupMenu.getComponentCount() > 0) {
                    nodeEntries.add(new JPopupMenu.Separator());
                    popupMenu.add(nodeEntries.get(0));
                }
                nodeEntries.add(entry);
                popupMenu.add(entry);
            }
        }
        // Showing on a component that is not showing would throw IllegalComponentStateException;
        // an empty menu is not shown.
        if (popupMenu.getComponentCount() > 0 && _view.isShowing()) {
            popupMenu.show(_view, e.getX(), e.getY());
        }
    }

    /**
     * Returns an HTML tooltip with one line per valid popup field, in the field's tooltip font and
     * color, prefixed by the field's name where its settings show the label; null without lines.
     */
    private static <N> String getToolTipText(TreeMapModel<N> model, N node) {
        final StringBuilder html = new StringBuilder("<html>");
        boolean empty = true;
        for (TreeMapField field : model.getSettings().getPopupTreeMapFields()) {
            if (field.isValid()) {
                final TreeMapFieldSettings settings = model.getSettings().getFieldSettings(field);
                final Font font = settings.getTooltipFont();
                html.append("<div style=\"font-family:'").append(font.getFamily()).append("';font-size:").append(font.getSize())
                        .append("pt;color:").append(ColorHelper.getHTMLColor(settings.getTooltipForeground())).append("\">");
                if (settings.getShowTooltipLabel()) {
                    html.append("<b>").append(escape(field.getName())).append(":</b> ");
                }
                html.append(escape(model.getStringValue(node, field))).append("</div>");
                empty = false;
            }
        }
        // Without any valid popup field the result is null, so no tooltip appears.
        return empty ? null : html.append("</html>").toString();
    }

    private static String escape(String text) {
        // & is replaced first so the entities added after it are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
