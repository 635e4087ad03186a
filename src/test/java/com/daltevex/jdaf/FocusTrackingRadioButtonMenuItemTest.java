/*
 * Builds a single-document application with a text file format and three radio menu items bound to
 * one shared selection. The items stay disabled until a view exists, then show the selection's
 * value and write it on click. An item whose vetoEnable returns true stays disabled.
 */
package com.daltevex.jdaf;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.jidesoft.app.framework.DataView;
import com.jidesoft.app.framework.file.TextFileFormat;
import com.jidesoft.app.framework.gui.DataViewPane;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.filebased.FileBasedApplication;

import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Opens a window: run under xvfb-run.
 */
class FocusTrackingRadioButtonMenuItemTest {

    @Test
    void followsTheActiveViewsSelectionUnlessVetoed() throws Exception {
        // SDI style keeps one data view at a time, and the text file mapping lets newData open a
        // DataViewPane.
        final FileBasedApplication application = new FileBasedApplication(GUIApplication.SDI_APPLICATION_STYLE);
        application.addFileMapping(new TextFileFormat(), DataViewPane.class);
        final SimpleSingleSelection<String> selection = new SimpleSingleSelection<>("a");
        final FocusTrackingRadioButtonMenuItem<String> a = item("a", application, selection, false);
        final FocusTrackingRadioButtonMenuItem<String> b = item("b", application, selection, false);
        final FocusTrackingRadioButtonMenuItem<String> vetoed = item("c", application, selection, true);
        // With no view open, items are disabled.
        assertFalse(a.isEnabled());

        // The new view becomes active, so items enable, and a, the selection's starting value,
        // shows selected.
        application.newData(null);
        assertTrue(a.isEnabled() && a.isSelected());
        assertFalse(b.isSelected());
        assertFalse(vetoed.isEnabled());

        // Clicks run on the event thread and are waited for, so the selection is updated before
        // the asserts.
        SwingUtilities.invokeAndWait(b::doClick);
        assertEquals("b", selection.getSelected());
        assertTrue(b.isSelected());
        assertFalse(a.isSelected());

        // Clicking the selected item again keeps it selected.
        SwingUtilities.invokeAndWait(b::doClick);
        assertTrue(b.isSelected());
    }

    /**
     * The anonymous subclass returns the shared selection for any view and a fixed veto, so the
     * test controls both hooks.
     */
    private static FocusTrackingRadioButtonMenuItem<String> item(String value, GUIApplication application, final MutableSingleSelection<String> selection, final boolean veto) {
        return new FocusTrackingRadioButtonMenuItem<String>(value, application) {
            @Override
            protected MutableSingleSelection<String> getSelection(DataView view) {
                return selection;
            }

            @Override
            protected boolean vetoEnable() {
                return veto;
            }
        };
    }
}
