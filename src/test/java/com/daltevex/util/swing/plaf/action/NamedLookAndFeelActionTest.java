/*
 * Checks how NamedLookAndFeelAction installs look and feels by name. The one-argument form
 * installs at once, the form with a component installs only when performed, and a missing class
 * leaves the current look and feel unchanged. It also checks that an item of a LookandFeelMenu
 * installs its theme when clicked. Both cases restore the original look and feel, because
 * UIManager's state is global.
 */
package com.daltevex.util.swing.plaf.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.application.treemap.v2.TreeMapResource;
import com.daltevex.resources.ResourceBundleResourcesModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.swing.plaf.LookandFeelMenu;

import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class NamedLookAndFeelActionTest {

    @Test
    void aNameInstallsItsLookAndFeelOnlyWhereItsClassIsPresent() throws Exception {
        // Saved here and restored in finally, because the installed look and feel would otherwise
        // carry over into other tests.
        final LookAndFeel original = UIManager.getLookAndFeel();
        try {
            // The start-up form installs at once.
            new NamedLookAndFeelAction("metal");
            final LookAndFeel metal = UIManager.getLookAndFeel();
            assertEquals("metal", LookAndFeelAction.getCurrentLookAndFeelName());

            // A class not on the class path: the current look and feel stays.
            new NamedLookAndFeelAction("com.example.MissingLookAndFeel");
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

    @Test
    void theLookAndFeelMenuInstallsASyntheticaTheme() throws Exception {
        final LookAndFeel original = UIManager.getLookAndFeel();
        try {
            final ResourcesModel resources = new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.ENGLISH);
            // The third item of the menu built from SYNTHETICA_LOOK_AND_FEEL_ACTIONS is expected
            // to be the blue moon theme.
            final JMenuItem blueMoon = new LookandFeelMenu(new JPanel(), resources, LookAndFeelAction.SYNTHETICA_LOOK_AND_FEEL_ACTIONS).getItem(2);
            // An item that is not enabled would not act on doClick, so this check is made first.
            assertTrue(blueMoon.isEnabled());
            blueMoon.doClick();
            assertEquals("synthetica-bluemoon", LookAndFeelAction.getCurrentLookAndFeelName());
        } finally {
            UIManager.setLookAndFeel(original);
        }
    }
}
