package com.daltevex.util.swing.plaf;

import com.daltevex.jide.JideHelper;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.swing.plaf.action.LookAndFeelAction;
import com.daltevex.util.swing.plaf.action.NamedLookAndFeelAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu of look and feels given by name (see {@link LookAndFeelAction}), one radio item each, the
 * installed one selected whenever the menu opens. The items of look and feels whose classes are
 * not on the class path are disabled. Choosing one installs it, installs the JIDE extensions for
 * it and updates the given windows. Labelled from the properties ("menu.lookandfeel.label").
 */
public class LookandFeelMenu extends JMenu {

    private final Iterable<Component> windows;
    private final ButtonGroup group = new ButtonGroup();

    /**
     * @param parent the component whose window is updated after a change
     */
    public LookandFeelMenu(Component parent, ResourcesModel resourcesModel, String[] lookAndFeelNames) {
        // Only this one component's root is updated after a change.
        this(Collections.singletonList(parent), resourcesModel, lookAndFeelNames);
    }

    /**
     * @param windows the windows updated after a change, iterated anew at each change
     */
    public LookandFeelMenu(Iterable<Component> windows, ResourcesModel resourcesModel, String[] lookAndFeelNames) {
        this.windows = windows;
        final PropertiesModel properties = resourcesModel.getPropertiesModel();
        updateText(properties);
        properties.addPropertiesListener(new PropertiesListener() {
            public void propertiesChanged(PropertiesEvent event) {
                updateText(properties);
            }
        });
        for (final String name : lookAndFeelNames) {
            final NamedLookAndFeelAction action = new NamedLookAndFeelAction(name, null);
            // The item gets only the action's label, not the action, so a click runs install once
            // and not the action's own perform as well.
            final JRadioButtonMenuItem item = new JRadioButtonMenuItem((String) action.getValue(Action.NAME));
            // The short name (or class name) is what selectCurrent matches against
            // getCurrentLookAndFeelName.
            item.setActionCommand(name);
            // Checked once, here: a class that becomes available later leaves its item disabled.
            item.setEnabled(action.isAvailable());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    install(action);
                }
            });
            group.add(item);
            add(item);
        }
        // The selection is recomputed at each opening, because the look and feel can be changed
        // without this menu.
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent event) {
                selectCurrent();
            }

            public void menuDeselected(MenuEvent event) {
            }

            public void menuCanceled(MenuEvent event) {
            }
        });
    }

    private void updateText(PropertiesModel properties) {
        setText(properties.isAvailable("menu.lookandfeel.label") ? String.valueOf(properties.getValue("menu.lookandfeel.label")) : "Look and Feel");
    }

    private void install(LookAndFeelAction action) {
        final LookAndFeel before = UIManager.getLookAndFeel();
        action.perform();
        // perform leaves the look and feel unchanged when its class is missing or fails to
        // install, and then nothing needs updating.
        if (UIManager.getLookAndFeel() != before) {
            // The JIDE extensions are set up before the trees are updated, so the new UIs are
            // built with them.
            JideHelper.setupLookAndFeel();
            for (Component window : windows) {
                // This is the window holding the component, or the component itself when it is not
                // in a window yet.
                final Component root = SwingUtilities.getRoot(window);
                SwingUtilities.updateComponentTreeUI(root != null ? root : window);
            }
        }
        // This runs even after a failure, so the clicked radio item is put back to the installed
        // look and feel.
        selectCurrent();
    }

    private void selectCurrent() {
        final String current = LookAndFeelAction.getCurrentLookAndFeelName();
        // A look and feel with no item here, such as one given by class name, leaves no item
        // selected.
        group.clearSelection();
        for (Component component : getMenuComponents()) {
            if (component instanceof JRadioButtonMenuItem && current.equals(((JRadioButtonMenuItem) component).getActionCommand())) {
                ((JRadioButtonMenuItem) component).setSelected(true);
            }
        }
    }
}
