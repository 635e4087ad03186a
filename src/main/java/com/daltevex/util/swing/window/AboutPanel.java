package com.daltevex.util.swing.window;

import com.daltevex.application.ApplicationModel;
import com.daltevex.resources.ResourcesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Content of the About box: the image with the product's edition, name and version, and at the
 * bottom the licensee, the copyright, the licence and the third-party notices from the resources
 * ("about.copyright", "about.license", "about.thirdparty"). A click on the panel, or Escape, fires
 * the listener given with {@link #setActionListener} (the box uses it to close).
 */
public class AboutPanel extends ProductPanel {

    /**
     * This is both the key in the input and action maps and the command of the fired events.
     */
    private static final String CLOSE = "close";

    private ActionListener actionListener;

    public AboutPanel(ResourcesModel resourcesModel, String imageName, ApplicationModel applicationModel) {
        super(resourcesModel, imageName, applicationModel);
        // A click anywhere on the panel counts, not only on a text.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                fireAction();
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component of the window has the
        // focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE);
        getActionMap().put(CLOSE, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                fireAction();
            }
        });
    }

    /**
     * @param actionListener told of clicks, replacing the one before; null for none
     */
    public void setActionListener(ActionListener actionListener) {
        // There is only one listener; setting another drops the previous one.
        this.actionListener = actionListener;
    }

    @Override
    protected List<String> getParagraphs() {
        // The list order is the order from top to bottom. A missing property gives null, which
        // draws no lines but still takes a paragraph gap.
        return Arrays.asList(getLicensee(), getCopyright(), getText("about.license", null), getText("about.thirdparty", null));
    }

    private void fireAction() {
        if (actionListener != null) {
            // The source is this panel and the command is "close", both for clicks and for Escape.
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, CLOSE));
        }
    }
}
