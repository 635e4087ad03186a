// Stand-in for the commercial JIDE class com.jidesoft.combobox.MultiSelectListComboBox: a combo box whose popup list selects several items.
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.StringJoiner;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box whose popup list selects several items: the model's selected item is an
 * {@code Object[]} of the chosen items ({@link #getSelectedObjects()} returns them; a single
 * chosen item is also accepted). In a multi-selection mode a click in the list toggles an item and
 * the popup stays open; in single-selection mode a click chooses the item and closes the popup.
 * <ul>
 * <li>update on change: each toggle updates the selection at once (else it is taken when the
 * popup closes, unless the focus-lost behaviour is {@link JFormattedTextField#REVERT});</li>
 * <li>stretch to fit: the popup is at least as wide as the widest item;</li>
 * <li>popup type: {@link #DROPDOWN} shows the list below the combo box, {@link #DIALOG} in a modal
 * OK/Cancel dialog.</li>
 * </ul>
 * The combo box shows the chosen items through its renderer: one item as itself, several as their
 * texts joined with ", ".
 */
public class MultiSelectListComboBox extends JComboBox<Object> {

    public static final int DROPDOWN = 0;
    public static final int DIALOG = 1;

    private int popupType = DROPDOWN;
    private boolean stretchToFit;
    private boolean updateOnChange;
    private int selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    private int focusLostBehavior = JFormattedTextField.COMMIT;

    public MultiSelectListComboBox() {
        super();
    }

    @Override
    public void updateUI() {
        setUI(new MultiSelectComboBoxUI());
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public void setStretchToFit(boolean stretchToFit) {
        this.stretchToFit = stretchToFit;
    }

    public void setUpdateOnChange(boolean updateOnChange) {
        this.updateOnChange = updateOnChange;
    }

    /**
     * Sets the list selection mode ({@link ListSelectionModel} constants).
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Sets what closing the popup does with toggles not yet taken: {@link JFormattedTextField#REVERT}
     * drops them, any other value takes them.
     */
    public void setFocusLostBehavior(int behavior) {
        this.focusLostBehavior = behavior;
    }

    /**
     * Sets the popup list up before it shows; by default it applies the selection mode.
     */
    protected void setupList(JList list) {
        list.setSelectionMode(selectionMode);
    }

    /**
     * Selects the items of an {@code Object[]}, or the single given item.
     */
    @Override
    public void setSelectedItem(Object item) {
        if (item instanceof Object[]) {
            getModel().setSelectedItem(item);
        } else {
            super.setSelectedItem(item);
        }
    }

    @Override
    public Object[] getSelectedObjects() {
        final Object selected = getSelectedItem();
        if (selected instanceof Object[]) {
            return ((Object[]) selected).clone();
        }
        return selected == null ? new Object[0] : new Object[]{selected};
    }

    /**
     * Wraps the renderer so that the combo box can show a selection of several items.
     */
    @Override
    public void setRenderer(ListCellRenderer<? super Object> renderer) {
        super.setRenderer(renderer == null || renderer instanceof SelectionRenderer ? renderer : new SelectionRenderer(renderer));
    }

    private void selectInList(JList<Object> list) {
        list.clearSelection();
        for (Object item : getSelectedObjects()) {
            for (int i = 0; i < getModel().getSize(); i++) {
                if (item == null ? getModel().getElementAt(i) == null : item.equals(getModel().getElementAt(i))) {
                    list.addSelectionInterval(i, i);
                    break;
                }
            }
        }
    }

    private void choose(JList<Object> list) {
        getModel().setSelectedItem(list.getSelectedValuesList().toArray());
    }

    private void showDialog() {
        final JList<Object> dialogList = new JList<>(getModel());
        dialogList.setSelectionModel(new ToggleSelectionModel());
        dialogList.setCellRenderer(getRenderer());
        setupList(dialogList);
        selectInList(dialogList);
        final int option = JOptionPane.showConfirmDialog(this, new JScrollPane(dialogList), null, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option == JOptionPane.OK_OPTION) {
            choose(dialogList);
        }
    }

    /**
     * Renders an {@code Object[]} selection: one item as itself, several as their joined texts.
     */
    private static final class SelectionRenderer implements ListCellRenderer<Object> {

        private final ListCellRenderer<? super Object> delegate;

        SelectionRenderer(ListCellRenderer<? super Object> delegate) {
            this.delegate = delegate;
        }

        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Object shown = value;
            if (value instanceof Object[]) {
                final Object[] items = (Object[]) value;
                if (items.length <= 1) {
                    shown = items.length == 0 ? null : items[0];
                } else {
                    final StringJoiner joined = new StringJoiner(", ");
                    for (Object item : items) {
                        joined.add(String.valueOf(item));
                    }
                    shown = joined.toString();
                }
            }
            @SuppressWarnings("unchecked")
            final JList<Object> objectList = (JList<Object>) list;
            return delegate.getListCellRendererComponent(objectList, shown, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Selection model where a click (a new gesture) toggles the clicked item in multi-selection modes.
     */
    private static final class ToggleSelectionModel extends DefaultListSelectionModel {

        private boolean gestureStarted;

        @Override
        public void setSelectionInterval(int index0, int index1) {
            if (getSelectionMode() == SINGLE_SELECTION) {
                super.setSelectionInterval(index0, index1);
                return;
            }
            if (!gestureStarted) {
                if (isSelectedIndex(index0)) {
                    removeSelectionInterval(index0, index1);
                } else {
                    addSelectionInterval(index0, index1);
                }
            }
            gestureStarted = getValueIsAdjusting();
        }

        @Override
        public void setValueIsAdjusting(boolean isAdjusting) {
            if (!isAdjusting) {
                gestureStarted = false;
            }
            super.setValueIsAdjusting(isAdjusting);
        }
    }

    private final class MultiSelectComboBoxUI extends BasicComboBoxUI {

        @Override
        protected ComboPopup createPopup() {
            return new MultiSelectPopup(comboBox);
        }
    }

    private final class MultiSelectPopup extends BasicComboPopup {

        /**
         * True while the list selection is set from the combo box, so it is not taken back.
         */
        private boolean syncing;

        MultiSelectPopup(JComboBox<Object> comboBox) {
            super(comboBox);
            list.addListSelectionListener(e -> {
                if (!syncing && !e.getValueIsAdjusting() && updateOnChange && list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
                    choose(list);
                }
            });
        }

        @Override
        protected JList<Object> createList() {
            final JList<Object> popupList = new JList<>(comboBox.getModel());
            popupList.setSelectionModel(new ToggleSelectionModel());
            return popupList;
        }

        @Override
        protected MouseListener createListMouseListener() {
            return new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                        choose(list);
                        comboBox.setPopupVisible(false);
                    }
                }
            };
        }

        /**
         * Moving over the list does not select items (that would overwrite a multi-selection).
         */
        @Override
        protected MouseMotionListener createListMouseMotionListener() {
            return new MouseMotionAdapter() {
            };
        }

        @Override
        protected ItemListener createItemListener() {
            return e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    syncList();
                }
            };
        }

        @Override
        public void show() {
            setupList(list);
            if (popupType == DIALOG) {
                SwingUtilities.invokeLater(MultiSelectListComboBox.this::showDialog);
                return;
            }
            syncing = true;
            try {
                super.show();
            } finally {
                syncing = false;
            }
            syncList();
        }

        @Override
        protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
            int width = pw;
            if (stretchToFit) {
                width = Math.max(pw, list.getPreferredSize().width + scroller.getVerticalScrollBar().getPreferredSize().width);
            }
            return super.computePopupBounds(px, py, width, ph);
        }

        @Override
        protected void firePopupMenuWillBecomeInvisible() {
            if (!updateOnChange && list.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION && focusLostBehavior != JFormattedTextField.REVERT) {
                choose(list);
            }
            super.firePopupMenuWillBecomeInvisible();
        }

        private void syncList() {
            syncing = true;
            try {
                selectInList(list);
            } finally {
                syncing = false;
            }
        }
    }
}
