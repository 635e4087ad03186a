/*
 * Print menu action with no printing logic of its own: it forwards each invocation to whatever
 * Action was last passed to setAction and mirrors that delegate's enabled state. A
 * PropertyChangeListener registered on the delegate calls updateEnabledState whenever the delegate
 * fires a property change, so toggling the delegate's enabled flag enables or disables this action
 * too. The displayed name is read from the properties model at construction and rebuilt on every
 * properties change, while the icon, accelerator and mnemonic are set once.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class PrintAction extends AbstractAction {

    private Action action;
    /**
     * One listener instance is kept for the lifetime of the action so that exactly this object can
     * be removed from the old delegate in setAction.
     */
    private PropertyChangeListener propertyListener = new EnabledStateListener();


    public PrintAction(final ResourcesModel resourcesModel) {
        URL iconURL = resourcesModel.getUrl("Print16.gif");
        if (iconURL != null) {
            putValue(Action.SMALL_ICON, new ImageIcon(iconURL));
        }

        final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();
        // Runs before the listener is registered so the action has a name even if the properties
        // never change; a null model gives the default label.
        updateName(propertiesModel);
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                @Override
                public void propertiesChanged(PropertiesEvent propertiesEvent) {
                    updateName(propertiesModel);
                }
            });
        }
        // getMenuShortcutKeyMask picks the platform's menu modifier key, so the shortcut is that
        // modifier plus P.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_P));
    }

    /**
     * With no delegate the event is ignored; the action is then normally disabled anyway, since
     * updateEnabledState requires a delegate.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (action != null) {
            action.actionPerformed(actionEvent);
        }
    }

    /**
     * Detaches from the previous delegate before attaching to the new one, so a replaced delegate
     * can no longer change this action's state; passing null disables the action.
     */
    public void setAction(Action action) {
        if (this.action != null) {
            this.action.removePropertyChangeListener(propertyListener);
        }
        this.action = action;
        if (action != null) {
            action.addPropertyChangeListener(propertyListener);
        }
        updateEnabledState();
    }

    private void updateEnabledState() {
        setEnabled((action != null) && action.isEnabled());
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Print...";
        // When the label key exists its value gets an ellipsis appended, e.g. a label "Drucken"
        // becomes "Drucken..."; otherwise "Print..." is used. The cast expects the stored value to
        // be a String.
        if (propertiesModel != null && propertiesModel.isAvailable("action.print.label")) {
            name = (String) propertiesModel.getValue("action.print.label") + "...";
        }
        putValue(Action.NAME, name);
    }

    /**
     * Reacts to any property change of the delegate, not only "enabled", and simply re-reads its
     * current enabled flag.
     */
    private class EnabledStateListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            updateEnabledState();
        }
    }

}
