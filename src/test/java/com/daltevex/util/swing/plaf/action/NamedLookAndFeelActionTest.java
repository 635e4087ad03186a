package com.daltevex.util.swing.plaf.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class NamedLookAndFeelActionTest {

    @Test
    void aNameInstallsItsLookAndFeelOnlyWhereItsClassIsPresent() throws Exception {
        final LookAndFeel original = UIManager.getLookAndFeel();
        try {
            // The start-up form installs at once.
            new NamedLookAndFeelAction("metal");
            final LookAndFeel metal = UIManager.getLookAndFeel();
            assertEquals("metal", LookAndFeelAction.getCurrentLookAndFeelName());

            // Synthetica is not on the class path: the current look and feel stays.
            new NamedLookAndFeelAction("synthetica-bluemoon");
            assertSame(metal, UIManager.getLookAndFeel());

            // The component form installs only when performed.
            final NamedLookAndFeelAction nimbus = new NamedLookAndFeelAction("nimbus", null);
            assertSame(metal, UIManager.getLookAndFeel());
            nimbus.perform();
            assertEquals("nimbus", LookAndFeelAction.getCurrentLookAndFeelName());
        } finally {
            UIManager.setLookAndFeel(original);
        }
    }
}
