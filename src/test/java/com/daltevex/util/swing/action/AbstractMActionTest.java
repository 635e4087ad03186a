/*
 * Checks that an AbstractMAction's name is the localized label of its key plus "...". The name
 * must follow a locale change on the resources model, and the given text must be used when there
 * are no resources.
 */
package com.daltevex.util.swing.action;

import com.daltevex.application.treemap.v2.TreeMapResource;
import com.daltevex.resources.ResourceBundleResourcesModel;
import com.daltevex.resources.ResourcesModel;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.Action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class AbstractMActionTest {

    /**
     * The resource key whose localized label becomes the action name.
     */
    private static final String KEY = "action.exportsettings.label";

    @Test
    void nameFollowsTheLocalizedLabelWithAnEllipsis() {
        final ResourcesModel resources = new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.ENGLISH);
        final Action action = new TestAction(resources);
        final Object english = action.getValue(Action.NAME);
        // The English name is the localized label with "..." appended.
        assertEquals(resources.getPropertiesModel().getValue(KEY) + "...", english);

        // Changing the resources' locale must update the name of the action that already exists.
        resources.setLocale(Locale.SIMPLIFIED_CHINESE);
        assertEquals(resources.getPropertiesModel().getValue(KEY) + "...", action.getValue(Action.NAME));
        assertNotEquals(english, action.getValue(Action.NAME));

        // With null resources, the name falls back to the given text plus "...".
        assertEquals("Settings...", new TestAction(null).getValue(Action.NAME));
    }

    /**
     * Minimal concrete action; only its name is tested, so actionPerformed does nothing.
     */
    private static final class TestAction extends AbstractMAction {
        TestAction(ResourcesModel resources) {
            super("Settings", KEY, true, resources);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
}
