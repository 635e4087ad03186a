package com.daltevex.util.java2d;

import com.daltevex.util.swing.action.ToggleAction;

import java.awt.RenderingHints;
import java.awt.event.ActionEvent;

/**
 * Toggle between two values of one rendering hint of a RenderingHintsModel: selected while the
 * model holds the "on" value. The selection follows changes made elsewhere in the model.
 */
class RenderingHintToggleAction extends ToggleAction {

    private final RenderingHintsModel renderingHintsModel;
    private RenderingHints.Key key;
    private Object onValue;
    private Object offValue;
    /**
     * Held here because the model keeps its listeners only weakly.
     */
    private final RenderingHintsListener listener = new RenderingHintsListener() {
        public void renderingHintsChanged(RenderingHintsEvent event) {
            updateSelected();
        }
    };

    RenderingHintToggleAction(String name, RenderingHintsModel renderingHintsModel, RenderingHints.Key key, Object onValue, Object offValue) {
        super(name);
        this.renderingHintsModel = renderingHintsModel;
        // Registered before setHint, which reads the model once; later changes arrive through the
        // listener.
        renderingHintsModel.addWeakRenderingHintsListener(listener);
        setHint(key, onValue, offValue);
    }

    /**
     * Points the toggle at another hint and takes over that hint's current state.
     */
    void setHint(RenderingHints.Key key, Object onValue, Object offValue) {
        this.key = key;
        this.onValue = onValue;
        this.offValue = offValue;
        // Without this, the selection would show the previous hint until the model next changed.
        updateSelected();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The model is set after the superclass has handled the event, from the selection as it
        // stands then.
        super.actionPerformed(event);
        renderingHintsModel.setRenderingHint(key, isSelected() ? onValue : offValue);
    }

    private void updateSelected() {
        // onValue is the receiver, so a hint missing from the model reads as off rather than
        // throwing.
        setSelected(onValue.equals(renderingHintsModel.getRenderingHints().get(key)));
    }
}
