// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.swing.JideButton;

import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Builds the toolbars at the top of each application window: the standard toolbar (buttons for
 * new, open, save, print, cut, copy, paste and help, as far as the action map has them) and the
 * toolbars the {@link ToolBarCustomizer}s name. The style is a combination of the STYLE_ flags.
 */
public class ApplicationToolBarsUI {

    public static final String STANDARD_TOOLBAR = "standardToolBar";

    /** Buttons show their border only under the mouse. */
    public static final int STYLE_ROLLOVER = 8;
    /** Buttons show the action name next to the icon. */
    public static final int STYLE_TEXT = 32;
    /** Toolbars can be dragged out of the window. */
    public static final int STYLE_FLOATABLE = 64;

    private static final String[] STANDARD_ACTIONS = {"new", "open", "save", "print", "cut", "copy", "paste", "help"};

    private final ApplicationUIManager uiManager;
    private boolean usesToolBars = true;
    private int toolBarsStyle = STYLE_ROLLOVER;

    ApplicationToolBarsUI(ApplicationUIManager uiManager) {
        this.uiManager = uiManager;
    }

    public boolean isUsesToolBars() {
        return usesToolBars;
    }

    /**
     * Whether windows get toolbars at all.
     */
    public void setUsesToolBars(boolean usesToolBars) {
        this.usesToolBars = usesToolBars;
    }

    public int getToolBarsStyle() {
        return toolBarsStyle;
    }

    public void setToolBarsStyle(int style) {
        this.toolBarsStyle = style;
    }

    /**
     * A toolbar button for the action in the current style; it shows the action name when the
     * style asks for text or the action has no icon.
     */
    public AbstractButton createButton(Action action) {
        AbstractButton button = uiManager.isUseJideActionFramework() ? new JideButton(action) : new JButton(action);
        button.setHideActionText((toolBarsStyle & STYLE_TEXT) == 0 && action.getValue(Action.SMALL_ICON) != null);
        button.setFocusable(false);
        return button;
    }

    Container createToolBars() {
        if (!usesToolBars) {
            return null;
        }
        JPanel toolBars = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        JToolBar standard = createToolBar(STANDARD_TOOLBAR);
        for (String key : STANDARD_ACTIONS) {
            Action action = uiManager.getApplication().getActionMap().get(key);
            if (action != null) {
                standard.add(createButton(action));
            }
        }
        for (ToolBarCustomizer customizer : uiManager.getApplication().getToolBarCustomizers()) {
            customizer.customizeStandardToolBar(STANDARD_TOOLBAR, standard, this);
        }
        toolBars.add(standard);
        for (ToolBarCustomizer customizer : uiManager.getApplication().getToolBarCustomizers()) {
            String[] names = customizer.getToolbarNames();
            if (names != null) {
                for (String name : names) {
                    JToolBar toolBar = createToolBar(name);
                    customizer.createApplicationToolBar(name, toolBar, this);
                    toolBars.add(toolBar);
                }
            }
        }
        return toolBars;
    }

    private JToolBar createToolBar(String name) {
        JToolBar toolBar = new JToolBar(name);
        toolBar.setName(name);
        toolBar.setRollover((toolBarsStyle & STYLE_ROLLOVER) != 0);
        toolBar.setFloatable((toolBarsStyle & STYLE_FLOATABLE) != 0);
        return toolBar;
    }
}
