/*
 * Checks that ResourceBundleResourcesModel serves properties from the base resource table,
 * overridden by the table for its locale. A locale with no table must fall back to the base and
 * not to the JVM default locale. The model must tell properties and resources listeners only of
 * real changes, save the values a user set to a Preferences node, and read them back with their
 * types.
 */
package com.daltevex.resources;

import com.daltevex.application.treemap.v2.TreeMapResource;
import com.daltevex.application.treemap.v2.TreeMapResource_zh;
import com.daltevex.resources.properties.PropertiesModel;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResourceBundleResourcesModelTest {

    @Test
    void looksUpTheLocaleTableAndFallsBackToTheBase() {
        // Every key in the Simplified Chinese table must also be in the base table, so a locale
        // table can only override base keys and never add new ones.
        assertTrue(new TreeMapResource().keySet().containsAll(new TreeMapResource_zh().keySet()), "base lacks a _zh key");

        PropertiesModel zh = new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.SIMPLIFIED_CHINESE).getPropertiesModel();
        // The translated label comes from the _zh table, while action.export.label, which that
        // table lacks, falls back to the English base; values keep their type, as the Integer
        // width shows.
        assertEquals("打开", zh.getValue("action.open.label"));
        assertEquals("Export", zh.getValue("action.export.label"));
        assertEquals(Integer.valueOf(1024), zh.getValue("mainFrame.width"));
        // A missing key is reported as not available, and the two-argument getValue returns the
        // given default for it.
        assertFalse(zh.isAvailable("no.such.key"));
        assertEquals("fallback", zh.getValue("no.such.key", "fallback"));

        // A locale without a table gets the base, not the table of the default locale.
        Locale defaultLocale = Locale.getDefault();
        // Traditional Chinese has a table of its own, so setting it as the default would show if
        // French picked up the default's table; the finally block restores the old default so
        // other tests are unaffected.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        try {
            ResourcesModel french = new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.FRENCH);
            assertEquals("Open", french.getPropertiesModel().getValue("action.open.label"));
            // A locale with no table still finds resource files such as the splash image.
            assertNotNull(french.getUrl("splash.jpg"));
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }

    @Test
    void tellsListenersOnlyOfRealChanges() {
        ResourcesModel resources = new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.ENGLISH);
        PropertiesModel properties = resources.getPropertiesModel();
        List<String> events = new ArrayList<String>();
        properties.addPropertiesListener(event -> events.add("properties"));
        resources.addResourcesListener(event -> events.add("resources"));

        // Both calls set a value the model already holds, the bundled look-and-feel default and
        // the current locale, so nothing fires.
        properties.setValue("lookandfeel", "synthetica-bluemoon");
        resources.setLocale(Locale.ENGLISH);
        assertEquals(List.of(), events);

        // A real change fires one properties event and no resources event.
        properties.setValue("lookandfeel", "metal");
        assertEquals(List.of("properties"), events);

        // Switching locale reloads the properties: two properties events come before the one
        // resources event, labels take the new table's text, and the user's lookandfeel value
        // survives the reload.
        resources.setLocale(Locale.TRADITIONAL_CHINESE);
        assertEquals(List.of("properties", "properties", "resources"), events);
        assertEquals("打開", properties.getValue("action.open.label"));
        assertEquals("metal", properties.getValue("lookandfeel"));

        // Setting null removes the user's value, and the key reverts to its bundled default.
        properties.setValue("lookandfeel", null);
        assertEquals("synthetica-bluemoon", properties.getValue("lookandfeel"));
    }

    @Test
    void savesUserValuesAndReadsThemBackTyped() throws Exception {
        // A node name made unique with nanoTime keeps runs from reading each other's saved values;
        // the finally block removes the node.
        Preferences node = Preferences.userRoot().node("com/daltevex/test/resources-" + System.nanoTime());
        try {
            // The node passed as the fourth argument is where savePreferences writes and where a
            // later model reads from.
            ResourcesModel first = new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.ENGLISH, node);
            first.getPropertiesModel().setValue("logo.focusColor", new Color(10, 20, 30, 40));
            first.getPropertiesModel().setValue("mainFrame.restoreOnStartup", Boolean.TRUE);
            first.getPropertiesModel().setValue("mainFrame.x", 42);
            first.getPropertiesModel().setValue("username", "Jane");
            first.savePreferences();

            // A second model on the same node reads back a Color with alpha, a Boolean, an Integer
            // and a String as those types, so the types survive storage.
            PropertiesModel second = new ResourceBundleResourcesModel(TreeMapResource.class, TreeMapResource.class, Locale.ENGLISH, node).getPropertiesModel();
            assertEquals(new Color(10, 20, 30, 40), second.getValue("logo.focusColor"));
            assertEquals(Boolean.TRUE, second.getValue("mainFrame.restoreOnStartup"));
            assertEquals(42, second.getValue("mainFrame.x"));
            assertEquals("Jane", second.getValue("username"));

            // Saving after a value is set to null deletes its key from the node instead of storing
            // an empty entry.
            first.getPropertiesModel().setValue("username", null);
            first.savePreferences();
            assertEquals(null, node.get("username", null));
        } finally {
            node.removeNode();
        }
    }
}
