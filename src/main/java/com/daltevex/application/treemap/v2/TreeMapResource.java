package com.daltevex.application.treemap.v2;

import java.awt.Color;
import java.util.ListResourceBundle;
import java.util.prefs.Preferences;

/**
 * Base (English) resources of the tree map application: labels of actions, menus, tabs, controls,
 * the about box and the registration dialog, main frame geometry, logo colors, the user's license
 * data and the look and feel. The locale tables (TreeMapResource_zh, TreeMapResource_zh_TW) extend
 * this class, and any key they leave out is taken from here. Values are not only strings; a caller
 * casts to the type its key holds.
 */
public class TreeMapResource extends ListResourceBundle {

    /** Default width of the main frame, read by the locale tables too. */
    protected Integer mainFrameWidth = Integer.valueOf(1024);

    /** Default height of the main frame, read by the locale tables too. */
    protected Integer mainFrameHeight = Integer.valueOf(768);

    /**
     * Each row is a key and its value. "action.preferences.lable" keeps the spelling its readers
     * use. A -1 window position with restoreOnStartup off means no remembered location. The empty
     * username and licensekey mean that no registration is present.
     */
    private final Object[][] contentTable = {
            // ----- properties ---------------------------------------------------------------------
            { "mainFrame.restoreOnStartup", Boolean.FALSE },
            { "mainFrame.x", Integer.valueOf(-1) },
            { "mainFrame.y", Integer.valueOf(-1) },
            { "mainFrame.width", mainFrameWidth },
            { "mainFrame.height", mainFrameHeight },

            // --- Action
            { "action.about.label", "About" },
            { "action.antialiasing.label", "Antialiasing" },
            { "action.cushion.label", "Cushion" },
            { "action.exit.label", "Exit" },
            { "action.help.label", "Contents" },
            { "action.open.label", "Open" },
            { "action.opendirectory.label", "Open Directory" },
            { "action.opendatabase.label", "Open Database" },
            { "action.reload.label", "Reload" },
            { "action.save.label", "Save" },
            { "action.saveas.label", "Save As" },
            { "action.importsettings.label", "Import Settings" },
            { "action.exportsettings.label", "Export Settings" },
            { "action.importcolormap.label", "Import Color Map" },
            { "action.exportcolormap.label", "Export Color Map" },
            { "action.export.label", "Export" },
            { "action.preferences.lable", "Preferences" },
            { "action.print.label", "Print" },
            { "action.copy.label", "Copy to Clipboard" },
            { "action.showlogo.label", "Show Logo" },
            { "action.update.label", "Check for Updates" },

            // ------ Menu ---------------------------------------------------------------------------
            { "menu.file.label", "File" },
            { "menu.online.label", "Open Online Data" },
            { "menu.language.label", "Language" },
            { "menu.options.label", "Options" },
            { "menu.layout.label", "Layout" },
            { "menu.algorithm.label", "Algorithm" },
            { "menu.aggregation.label", "Aggregation" },
            { "menu.nesting.label", "Nesting" },
            { "menu.labeling.label", "Labeling" },
            { "menu.scale.label", "Scale" },
            { "menu.ordering.label", "Ordering" },
            { "menu.depth.label", "Depth" },
            { "menu.progressive.label", "Progressive" },
            { "menu.help.label", "Help" },

            // ------ Tabs ---------------------------------------------------------------------------
            { "tab.filters.label", "Filters" },
            { "tab.details.label", "Details" },
            { "tab.variables.label", "Variables" },
            { "tab.layout.label", "Layout" },

            // ------ About Box ----------------------------------------------------------------------
            { "about.license", "This software is subject to its license agreement and to the applicable export and import restrictions." },
            { "about.thirdparty", "This product and all its software are used under licenses from third parties, including Sun Microsystems, Inc., " +
                                  "Incors GmbH, Simba Management Limited and Tapster Rock Limited. This product includes code licensed from RSA " +
                                  "Security, Inc. Some portions are licensed from IBM and available at http://oss.software.ibm.com/icu4j/. " +
                                  "This product includes software developed by the Apache Software Foundation (http://www.apache.org/)." },
            { "about.copyright", "Copyright 2005-2013, Example Vendor Ltd. All rights reserved." },

            // ----- Controls -----------------------------------------------------------------------
            { "control.search.title", "Search" },
            { "control.search.keyword", "Keyword" },
            { "control.search.label", "Search" },
            { "control.reset.label", "Reset" },

            { "control.display.title", "Display" },
            { "control.groupby.label", "Group by:" },
            { "control.label.label", "Label:" },
            { "control.background.label", "Background:" },
            { "control.size.label", "Size:" },
            { "control.height.label", "Height:" },
            { "control.color.label", "Color:" },

            { "control.filter.title", "Filters" },
            { "control.search.hide.label", "Hide found items" },
            { "control.filter.hide.label", "Hide filtered items" },
            { "control.log.label", "Logarithmic scale" },

            // ---- Registration ------------------------------------------------------------------
            { "username", "" },
            { "licensekey", "" },
            { "action.register.label", "Register" },
            { "action.register.message", "To buy a commercial license, visit http://www.vendor.example/" },
            { "action.register.note.label", "Enter the user name and the license key exactly as they were sent to you." },
            { "action.register.title", "Enter License Data" },
            { "action.register.panel.title", "License Data" },
            { "action.register.ok.label", "OK" },
            { "action.register.cancel.label", "Cancel" },
            { "action.register.try.label", "Try Again" },
            { "action.register.username.label", "User name" },
            { "action.register.key.label", "License key" },
            { "action.register.empty.key", "The license key is empty" },
            { "action.register.empty.username", "The user name is empty" },
            { "action.register.invalid.key", "The license key is not valid" },
            { "action.register.invalid.length", "The license key does not have the right length" },
            { "action.register.expired", "The license key has expired" },
            { "action.register.unknown.error", "Unknown error" },

            // ----- Logo ---------------------------------------------------------------------------
            { "logo.macroColor", Color.darkGray },
            { "logo.focusColor", Color.white },

            // ---- Look and Feel -------------------------------------------------------------------
            { "lookandfeel", "synthetica-bluemoon" }
    };

    /**
     * @return the user preferences node of the tree map application, where changed values persist
     */
    public static Preferences getPreferences() {
        // The node is picked by this class's package, "/com/daltevex/application/treemap/v2".
        // Every caller of this method shares that one node. Moving the class to another package
        // leaves the stored values behind in the old node.
        return Preferences.userNodeForPackage(TreeMapResource.class);
    }

    /**
     * ListResourceBundle reads this table once, on the first lookup, and keeps its own map, so
     * later changes to the array are not seen. A null key or value makes that first lookup fail
     * with a NullPointerException. Of two rows with the same key, the later one wins.
     */
    @Override
    protected Object[][] getContents() {
        // The table is built while this object's fields initialize, from mainFrameWidth and
        // mainFrameHeight as they are at that moment. Assigning either field afterwards, even in a
        // subclass's own initializers, leaves the frame size in the table unchanged. A key found
        // neither in a locale table nor here makes getObject throw MissingResourceException. A
        // caller casting to the wrong type gets a ClassCastException: "mainFrame.x" holds an
        // Integer, not a String.
        return contentTable;
    }
}
