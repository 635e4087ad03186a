/*
 * Builds the application's menu bar in one constructor pass, adding File, then optional Language
 * and Layout, then Options and Help menus, with every item wired to an action taken from the
 * shared TreeMapActionsModel. Two flags shape the result: isRestricted drops file handling, online
 * index entries, look-and-feel choice and most help entries, while expert mode adds language,
 * layout, variable editing, logo and rendering-hint controls. Expert mode is read from two places:
 * the Language and Layout menus ask the model, and the other expert entries use the constructor
 * argument. Mutually exclusive choices appear as radio items joined in one ButtonGroup per
 * submenu.
 */
package com.daltevex.application.treemap.v2;

import com.daltevex.application.treemap.action.URLOpenAction;
import com.daltevex.application.treemap.action.YahooFinanceAction;
import com.daltevex.application.treemap.action.YahooIndustryBrowserAction;
import com.daltevex.application.treemap.v2.action.AggregationToggleAction;
import com.daltevex.application.treemap.v2.action.AlgorithmToggleAction;
import com.daltevex.application.treemap.v2.action.DepthToggleAction;
import com.daltevex.application.treemap.v2.action.LabelingToggleAction;
import com.daltevex.application.treemap.v2.action.NestingToggleAction;
import com.daltevex.application.treemap.v2.action.OrderingToggleAction;
import com.daltevex.application.treemap.v2.action.ScaleToggleAction;
import com.daltevex.application.treemap.v2.action.TreeMapActionsModel;
import com.daltevex.data.table.YahooFinanceTableModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.java2d.RenderingHintsMenu;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.swing.MMenuBar;
import com.daltevex.util.swing.action.LanguageAction;
import com.daltevex.util.swing.action.NoAction;
import com.daltevex.util.swing.menu.ToggleJCheckBoxMenuItem;
import com.daltevex.util.swing.menu.ToggleJRadioButtonMenuItem;
import com.daltevex.util.swing.plaf.LookandFeelMenu;
import com.daltevex.util.swing.plaf.action.LookAndFeelAction;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * Package-private menu bar with no fields of its own; its state lives in the menus it adds and in
 * the actions those menus display.
 */
class TreeMapMenuBar extends MMenuBar {

    /**
     * Menus appear on the bar in the order of the add calls below. parentComponent is only passed
     * on to the URL, index, industry-browser and look-and-feel entries.
     */
    public TreeMapMenuBar(boolean isRestricted, final TreeMapActionsModel treeMapActionsModel, final Component parentComponent,
                          final ResourcesModel resourcesModel, final boolean isExpertMode, final RenderingHintsModel renderingHintsModel) {
        super(renderingHintsModel);

        // File
        final JMenu fileMenu = new JMenu(new NoAction("menu.file.label", resourcesModel.getPropertiesModel()));
        // The menu is placed on the bar while still empty, so its position is fixed first and its
        // items are filled in afterwards.
        add(fileMenu);

        // Created here but attached to the File menu only after the unrestricted-only Yahoo entries
        // and the sample entries are added. As a result it appears below Open and its variants, or
        // first in the File menu when restricted.
        final JMenu onlineMenu = new JMenu(new NoAction("menu.online.label", resourcesModel.getPropertiesModel()));

        if (!isRestricted) {
            // The three open variants come first and exist only when unrestricted.
            fileMenu.add(treeMapActionsModel.getOpenAction());
            fileMenu.add(treeMapActionsModel.getOpenDirectoryAction());
            fileMenu.add(treeMapActionsModel.getOpenDatabaseAction());

            // This submenu is built only when unrestricted, so in restricted mode the online menu
            // holds just the samples submenu.
            final JMenu yahooMenu = new JMenu("Yahoo Finance");

            yahooMenu.add(new YahooIndustryBrowserAction(treeMapActionsModel.getOpenAction(), parentComponent));

            // Adds one entry per Index constant, in declaration order as values() returns them;
            // each entry gets that index's name and symbol, and all entries reuse the same open
            // action.
            for (YahooFinanceTableModel.Index index : YahooFinanceTableModel.Index.values()) {
                yahooMenu.add(new YahooFinanceAction(treeMapActionsModel.getOpenAction(), index.getName(), index.getSymbol(), parentComponent));
            }

            onlineMenu.add(yahooMenu);
        }

        final JMenu samplesMenu = new JMenu("Example Vendor");
        // If one URL constructor throws, control jumps to the catch at that line, so entries built
        // before it stay and later ones are dropped; for example, a malformed third URL leaves two
        // entries. The possibly partial submenu is still attached below.
        try {
            samplesMenu.add(new URLOpenAction(treeMapActionsModel.getOpenAction(), "Forbes Global 2000 - 2012", new URL("http://download.example/treemap/Forbes%20Global%202000%20-%202012.mtm"), parentComponent));
            samplesMenu.add(new URLOpenAction(treeMapActionsModel.getOpenAction(), "US Budget Program Assessment Rating Tool 2008", new URL("http://download.example/treemap/US%20Budget%20Program%20Assessment%20Rating%20Tool%202008.mtm"), parentComponent));
            samplesMenu.add(new URLOpenAction(treeMapActionsModel.getOpenAction(), "IEEE Spectrum Top R&D Spenders", new URL("http://download.example/treemap/IEEE%20Spectrum%20Top%20R&D%20Spenders.mtm"), parentComponent));
            samplesMenu.add(new URLOpenAction(treeMapActionsModel.getOpenAction(), "Forbes World's Billionaires 2010", new URL("http://download.example/treemap/Forbes%20World's%20Billionaires%202010.mtm"), parentComponent));
            samplesMenu.add(new URLOpenAction(treeMapActionsModel.getOpenAction(), "Dolores Labs Color Names Data Set", new URL("http://download.example/treemap/Dolores%20Labs%20Color%20Names%20Data%20Set.mtm"), parentComponent));
            samplesMenu.add(new URLOpenAction(treeMapActionsModel.getOpenAction(), "EM-DAT v. 12.07", new URL("http://download.example/treemap/EM-DAT%20v.%2012.07.mtm"), parentComponent));
        } catch (MalformedURLException e) {
            // Only a stack trace is printed, and menu construction carries on.
            e.printStackTrace();
        }
        onlineMenu.add(samplesMenu);

        // The online menu is added after the open entries, or as the first File item when
        // restricted.
        fileMenu.add(onlineMenu);
        fileMenu.add(new JSeparator());
        // Reload is present in both modes; a restricted File menu ends here with just the online
        // menu, a separator and Reload.
        fileMenu.add(treeMapActionsModel.getReloadAction());
        if (!isRestricted) {
            fileMenu.add(new JSeparator());
            // Uses the constructor flag, not the model's isExpertMode.
            if(isExpertMode) {
                fileMenu.add(treeMapActionsModel.getEditVariablesAction());
                fileMenu.add(new JSeparator());
            }
            fileMenu.add(treeMapActionsModel.getSaveAction());
            fileMenu.add(treeMapActionsModel.getSaveAsAction());
            fileMenu.add(treeMapActionsModel.getExportSettingsAction());
            fileMenu.add(treeMapActionsModel.getImportSettingsAction());
            fileMenu.add(new JSeparator());
            // Export is optional; when the model returns null, the separator above is followed
            // directly by Copy.
            if (treeMapActionsModel.getExportAction() != null) {
                fileMenu.add(treeMapActionsModel.getExportAction());
            }
            fileMenu.add(treeMapActionsModel.getCopyAction());
            fileMenu.add(treeMapActionsModel.getPrintAction());
            fileMenu.add(new JSeparator());
            fileMenu.add(treeMapActionsModel.getExitAction());
        }

        //========================================
        // Language
        //========================================
        if(treeMapActionsModel.isExpertMode()) {
            // Gated by the model's isExpertMode, so this menu and Layout follow the model even
            // when the constructor flag differs.
            final JMenu languageMenu = new JMenu(new NoAction("menu.language.label", resourcesModel.getPropertiesModel()));
            add(languageMenu);
            // A single group over all language items lets only one be selected at a time; items
            // follow the order of the returned array.
            final ButtonGroup group = new ButtonGroup();
            for (int i = 0; i < treeMapActionsModel.getLanguageActions().length; i++) {
                LanguageAction languageAction = treeMapActionsModel.getLanguageActions()[i];
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(languageAction);
                group.add(item);
                languageMenu.add(item);
            }
            languageMenu.setVisible(true);
        }

        //========================================
        // Layout
        //========================================
        if(treeMapActionsModel.isExpertMode()) {
            // Holds seven submenus (algorithm, aggregation, nesting, labeling, scale, ordering,
            // depth), each with its own ButtonGroup, so one choice is made per submenu
            // independently of the others.
            final JMenu layoutMenu = new JMenu(new NoAction("menu.layout.label", resourcesModel.getPropertiesModel()));
            add(layoutMenu);
            // Algorithm
            final JMenu algorithmMenu = new JMenu(new NoAction("menu.algorithm.label", resourcesModel.getPropertiesModel()));

            // The algorithm actions are shown here and again under Options; each place creates new
            // items and a new group, so exclusivity is enforced within each menu on its own.
            final ButtonGroup algorithmGroup = new ButtonGroup();
            for (AlgorithmToggleAction action : treeMapActionsModel.getAlgorithmActions()) {
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
                algorithmGroup.add(item);
                algorithmMenu.add(item);
            }
            layoutMenu.add(algorithmMenu);
            // aggregation
            final JMenu aggregationMenu = new JMenu(new NoAction("menu.aggregation.label", resourcesModel.getPropertiesModel()));

            final ButtonGroup aggregationGroup = new ButtonGroup();
            for (AggregationToggleAction action : treeMapActionsModel.getAggregationActions()) {
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
                aggregationGroup.add(item);
                aggregationMenu.add(item);
            }
            layoutMenu.add(aggregationMenu);
            // Nesting
            final JMenu nestingMenu = new JMenu(new NoAction("menu.nesting.label", resourcesModel.getPropertiesModel()));

            final ButtonGroup nestingGroup = new ButtonGroup();
            for (NestingToggleAction action : treeMapActionsModel.getNestingActions()) {
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
                nestingGroup.add(item);
                nestingMenu.add(item);
            }
            layoutMenu.add(nestingMenu);

            // Labeling
            final JMenu labelingMenu = new JMenu(new NoAction("menu.labeling.label", resourcesModel.getPropertiesModel()));

            final ButtonGroup labelingGroup = new ButtonGroup();
            for (LabelingToggleAction action : treeMapActionsModel.getLabelingActions()) {
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
                labelingGroup.add(item);
                labelingMenu.add(item);
            }
            layoutMenu.add(labelingMenu);

            // Scale
            final JMenu scaleMenu = new JMenu(new NoAction("menu.scale.label", resourcesModel.getPropertiesModel()));

            final ButtonGroup scaleGroup = new ButtonGroup();
            for (ScaleToggleAction action : treeMapActionsModel.getScaleActions()) {
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
                scaleGroup.add(item);
                scaleMenu.add(item);
            }
            layoutMenu.add(scaleMenu);

            // Ordering
            final JMenu orderingMenu = new JMenu(new NoAction("menu.ordering.label", resourcesModel.getPropertiesModel()));

            final ButtonGroup orderingGroup = new ButtonGroup();
            for (OrderingToggleAction action : treeMapActionsModel.getOrderingActions()) {
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
                orderingGroup.add(item);
                orderingMenu.add(item);
            }
            layoutMenu.add(orderingMenu);

            // Depth
            final JMenu depthMenu = new JMenu(new NoAction("menu.depth.label", resourcesModel.getPropertiesModel()));

            // Same pattern as the submenus above: one radio item per depth action, all exclusive
            // within this submenu.
            final ButtonGroup depthGroup = new ButtonGroup();
            for (DepthToggleAction action : treeMapActionsModel.getDepthActions()) {
                final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
                depthGroup.add(item);
                depthMenu.add(item);
            }
            layoutMenu.add(depthMenu);
        }

        //========================================
        // Options
        //========================================
        final JMenu optionsMenu = new JMenu(new NoAction("menu.options.label", resourcesModel.getPropertiesModel()));
        // Options is built in every mode, restricted or not.
        add(optionsMenu);
        // Algorithm
        final JMenu algorithmMenu = new JMenu(new NoAction("menu.algorithm.label", resourcesModel.getPropertiesModel()));

        // This algorithm submenu exists in every mode; in expert mode it repeats the one under
        // Layout with separate item objects.
        final ButtonGroup algorithmGroup = new ButtonGroup();
        for (AlgorithmToggleAction action : treeMapActionsModel.getAlgorithmActions()) {
            final ToggleJRadioButtonMenuItem item = new ToggleJRadioButtonMenuItem(action);
            algorithmGroup.add(item);
            algorithmMenu.add(item);
        }
        optionsMenu.add(algorithmMenu);
        // antialiasing
        optionsMenu.add(new ToggleJCheckBoxMenuItem(treeMapActionsModel.getAntialiasingToggleAction()));
        // Antialiasing and cushion are plain checkbox items with no group, so each toggles
        // independently.
        optionsMenu.add(new ToggleJCheckBoxMenuItem(treeMapActionsModel.getCushionToggleAction()));
        // Uses the constructor flag; the logo toggle sits below its own separator.
        if(isExpertMode) {
            optionsMenu.add(new JSeparator());
            // show logo
            optionsMenu.add(new ToggleJCheckBoxMenuItem(treeMapActionsModel.getShowLogoToggleAction()));
        }
        // Look-and-feel choice is offered only when unrestricted, using a fixed list of actions
        // supplied by LookAndFeelAction.
        if (!isRestricted) {
            optionsMenu.add(new JSeparator());
            optionsMenu.add(new LookandFeelMenu(parentComponent, resourcesModel, LookAndFeelAction.SYNTHETICA_LOOK_AND_FEEL_ACTIONS));
        }
        if(isExpertMode) {
            // Receives the same RenderingHintsModel that was passed to the superclass constructor.
            optionsMenu.add(new RenderingHintsMenu(renderingHintsModel));
        }
        //========================================
        // Help
        //========================================
        final JMenu helpMenu = new JMenu(new NoAction("menu.help.label", resourcesModel.getPropertiesModel()));
        add(helpMenu);
        // A restricted Help menu holds only About.
        if (!isRestricted) {
            helpMenu.add(treeMapActionsModel.getHelpAction());
            helpMenu.add(new JSeparator());
            // The try covers the update entry and the separator after it; a NoClassDefFoundError
            // thrown while fetching or adding the action skips both, and building continues with
            // the register entry.
            try {
            if (treeMapActionsModel.getCheckForUpdateAction() != null) {
                helpMenu.add(treeMapActionsModel.getCheckForUpdateAction());
            }
            helpMenu.add(new JSeparator());
            } catch (NoClassDefFoundError e) {
                // update checking classes are not available; skip the entry
            }
            // Register is optional and is skipped when the model returns null.
            if (treeMapActionsModel.getRegisterAction() != null) {
                helpMenu.add(treeMapActionsModel.getRegisterAction());
            }
            // Added whenever unrestricted; with both update and register absent, the trace is
            // separator, separator, separator, About.
            helpMenu.add(new JSeparator());
        }
        // About is the last Help item in every mode.
        helpMenu.add(treeMapActionsModel.getAboutAction());
    }
}
