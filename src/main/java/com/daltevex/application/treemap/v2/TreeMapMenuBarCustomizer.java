/*
 * Adds treemap-specific entries to the framework's standard File and Help menus, and builds the
 * application's own Layout and Options menus. The framework calls customizeStandardMenu once per
 * standard menu name, which puts extra actions into named menu groups. It calls
 * createApplicationMenus to get the extra top-level menus. Most items there are radio or check
 * items bound to one treemap setting; on each call their getSelection looks up the model of the
 * focused treemap view and returns the matching selection, or null when there is no treemap data.
 * Expert mode decides whether the Layout menu and the mailbox opener appear.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataView;
import com.jidesoft.app.framework.gui.ApplicationMenuBarsUI;
import com.jidesoft.app.framework.gui.MenuBarCustomizer;
import com.jidesoft.app.framework.gui.MenuGroup;
import com.daltevex.application.treemap.v2.action.OpenDatabaseAction;
import com.daltevex.application.treemap.v2.action.OpenDirectoryAction;
import com.daltevex.application.treemap.v2.action.OpenMailboxAction;
import com.daltevex.application.treemap.v2.action.URLOpenAction;
import com.daltevex.application.treemap.v2.action.YahooFinanceAction;
import com.daltevex.application.treemap.v2.action.YahooIndustryBrowserAction;
import com.daltevex.application.treemap.v2.view.TreeMapDataView;
import com.daltevex.data.table.YahooFinanceTableModel;
import com.daltevex.jdaf.FocusTrackingRadioButtonMenuItem;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.Algorithm;
import com.daltevex.treemap.Depth;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.Labeling;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.Nesting;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.Ordering;
import com.daltevex.treemap.OrderingFactory;
import com.daltevex.treemap.Rendering;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.Scale;
import com.daltevex.treemap.ScaleFactory;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.treemap.v2.settings.algorithm.CartogramAlgorithm;
import com.daltevex.treemap.v2.settings.algorithm.MAlgorithmFactory;
import com.daltevex.util.java2d.AntialiasingToggleAction;
import com.daltevex.util.java2d.RenderingHintsMenu;
import com.daltevex.util.swing.action.NoAction;
import com.daltevex.util.swing.menu.ToggleJCheckBoxMenuItem;
import com.daltevex.util.swing.plaf.LookandFeelMenu;
import com.daltevex.util.swing.plaf.action.LookAndFeelAction;

import java.awt.Component;
import java.awt.Container;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JSeparator;

public class TreeMapMenuBarCustomizer implements MenuBarCustomizer {
    /**
     * Gates the whole File-menu block; declared false and final, so that block always runs.
     */
    private final boolean disabled = false;

    /**
     * Supplies the action map, the data models of views and the expert-mode and rendering-hints
     * settings that every menu item below reads.
     */
    private final TreeMapGUIApplication application;
    /**
     * Source of the localized labels that each NoAction-backed menu resolves by key.
     */
    private final ResourcesModel resources;

    public TreeMapMenuBarCustomizer(TreeMapGUIApplication application, ResourcesModel resources) {
        this.application = application;
        this.resources = resources;
    }

    /**
     * Matches menu names exactly, so it only changes "fileMenu" and "helpMenu" and leaves any
     * other standard menu untouched.
     */
    public void customizeStandardMenu(String menuName, JMenu uiComponent, ApplicationMenuBarsUI menuBarsUI) {
        if (menuName.equals("fileMenu")) {
            MenuGroup group1;
            if (!disabled) {
                group1 = menuBarsUI.getMenuGroup("fileMenu.open", uiComponent);
                // Computed before reload is inserted. If close sits before open, inserting reload
                // shifts open down by one, and the openers then land one slot earlier. If open is
                // not found and its index is -1, position becomes 0 and the openers go to the top
                // of the group.
                int position = group1.getActionIndex(application.getActionMap().get("open")) + 1;

                int close = group1.getActionIndex(application.getActionMap().get("close"));
                // A negative index means close is not in the group, so reload is appended instead.
                // Otherwise reload is placed directly before close.
                if (close >= 0) {
                    group1.insertMenuItem(menuBarsUI.getApplication().getActionMap().get("reload"), close);
                } else {
                    group1.addMenuItem(menuBarsUI.getApplication().getActionMap().get("reload"));
                }

                JMenu onlineMenu = new JMenu(new NoAction("menu.online.label", resources.getPropertiesModel()));

                JMenu yahooMenu = new JMenu("Yahoo Finance");
                yahooMenu.add(new YahooIndustryBrowserAction(application, null));

                // Adds one Yahoo Finance action per value of the Index enum, in enum order, after
                // the industry browser entry.
                for (YahooFinanceTableModel.Index index : YahooFinanceTableModel.Index.values()) {
                    yahooMenu.add(new YahooFinanceAction(application, index.getName(), index.getSymbol(), null));
                }
                onlineMenu.add(yahooMenu);

                JMenu daltevexMenu = new JMenu("Sample Vendor");
                // All sample URLs share one try block. If any constructor throws, the remaining
                // entries are skipped, but the earlier ones and the submenu itself are still
                // attached below.
                try {
                    daltevexMenu.add(new URLOpenAction(application, "Forbes Global 2000 - 2012", new URL("http://download.vendor.example/treemap/Forbes%20Global%202000%20-%202012.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "US Presidential Elections - 2012", new URL("http://download.vendor.example/treemap/US%20Presidential%20Elections%20-%202012.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "TOP500 Supercomputing Sites - 201206", new URL("http://download.vendor.example/treemap/TOP500%20Supercomputing%20Sites%20-%20201206.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "UNOPS Procurements 2007-2011", new URL("http://download.vendor.example/treemap/UNOPS%20Procurements%202007-2011.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "UNHCR Refugees", new URL("http://download.vendor.example/treemap/UNHCR%20Refugees.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "The Numbers Movie Budgets", new URL("http://download.vendor.example/treemap/The%20Numbers%20Movie%20Budgets.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "US Budget Program Assessment Rating Tool 2008", new URL("http://download.vendor.example/treemap/US%20Budget%20Program%20Assessment%20Rating%20Tool%202008.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "IEEE Spectrum Top R&D Spenders", new URL("http://download.vendor.example/treemap/IEEE%20Spectrum%20Top%20R&D%20Spenders.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "Forbes World's Billionaires 2010", new URL("http://download.vendor.example/treemap/Forbes%20World's%20Billionaires%202010.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "Dolores Labs Color Names Data Set", new URL("http://download.vendor.example/treemap/Dolores%20Labs%20Color%20Names%20Data%20Set.mtm"), null));
                    daltevexMenu.add(new URLOpenAction(application, "EM-DAT v. 12.07", new URL("http://download.vendor.example/treemap/EM-DAT%20v.%2012.07.mtm"), null));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                onlineMenu.add(daltevexMenu);

                // Each later insert at the same position pushes earlier ones down. The final order
                // after open is database, directory, mailbox (expert mode only), then the online
                // submenu.
                group1.insertMenuItem(onlineMenu, position);

                if (application.getApp().isExpertMode()) {
                    group1.insertMenuItem(new OpenMailboxAction(application, null, null), position);
                }
                group1.insertMenuItem(new OpenDirectoryAction(application, null, resources), position);
                group1.insertMenuItem(new OpenDatabaseAction(application, null, null, resources), position);

                // create save menu
                group1 = menuBarsUI.getMenuGroup("fileMenu.save", uiComponent);

                // create print menu
                group1 = menuBarsUI.getMenuGroup("fileMenu.print", uiComponent);
                // Export goes in at index 0 and export-to-clipboard at index 1, so they lead the
                // print group in that order, ahead of its existing items.
                group1.insertMenuItem(menuBarsUI.getApplication().getActionMap().get("export"), 0);
                group1.insertMenuItem(menuBarsUI.getApplication().getActionMap().get("exportToClipboard"), 1);

                group1 = menuBarsUI.getMenuGroup("fileMenu.user", uiComponent);
                group1.addMenuItem(menuBarsUI.getApplication().getActionMap().get("importSettings"));
                group1.addMenuItem(menuBarsUI.getApplication().getActionMap().get("exportSettings"));
            }

        }

        if (menuName.equals("helpMenu")) {
            MenuGroup group1 = menuBarsUI.getMenuGroup("helpMenu.user", uiComponent);
            group1.addMenuItem(menuBarsUI.getApplication().getActionMap().get("update"));
            group1.addMenuItem(menuBarsUI.getApplication().getActionMap().get("register"));

            // Goes in after whatever item is first in the group. If the group was empty before,
            // that puts the separator between update and register.
            group1.insertSeparator(1);
        }
    }

    /**
     * Returns Layout and Options in expert mode and only Options otherwise. The Layout menu object
     * is created either way but stays empty and is discarded outside expert mode.
     */
    public JMenu[] createApplicationMenus(ApplicationMenuBarsUI menuBarsUI) {
        JMenu layoutMenu = new JMenu(new NoAction("menu.layout.label", resources.getPropertiesModel()));
        if (application.getApp().isExpertMode()) {
            JMenu subMenu = new JMenu(new NoAction("menu.algorithm.label", resources.getPropertiesModel()));
            // The factory is asked for the algorithm list in expert mode, which may differ from
            // the list the Options menu below asks for when not in expert mode.
            for (final Algorithm one : MAlgorithmFactory.getInstance(application.getApp().isExpertMode(), true).getAlgorithms()) {
                subMenu.add(new FocusTrackingRadioButtonMenuItem<Algorithm>(one, application) {
                    // Called with the focused view. Any non-treemap view, or a treemap whose model
                    // holds no data yet, yields null, so the item has no selection to reflect or
                    // change.
                    protected MutableSingleSelection<Algorithm> getSelection(DataView view) {
                        if (view instanceof TreeMapDataView) {
                            TreeMapDataView treeMapView = (TreeMapDataView)view;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                            if (data != null) {
                                return data.getSettings().getDefaultFieldSettings().getAlgorithmSelection();
                            }
                        }
                        return null;
                    }
                });
            }
            layoutMenu.add(subMenu);

            // The aggregation, nesting, labeling, scale and ordering submenus follow the same
            // pattern as the algorithm one. Each binds to the selection of the same name in the
            // default field settings.
            subMenu = new JMenu(new NoAction("menu.aggregation.label", resources.getPropertiesModel()));
            for (final Aggregation one : MAggregationFactory.getInstance().getAggregations()) {
                subMenu.add(new FocusTrackingRadioButtonMenuItem<Aggregation>(one, application) {
                    protected MutableSingleSelection<Aggregation> getSelection(DataView view) {
                        if (view instanceof TreeMapDataView) {
                            TreeMapDataView treeMapView = (TreeMapDataView)view;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                            if (data != null) {
                                return data.getSettings().getDefaultFieldSettings().getAggregationSelection();
                            }
                        }
                        return null;
                    }
                });
            }
            layoutMenu.add(subMenu);

            subMenu = new JMenu(new NoAction("menu.nesting.label", resources.getPropertiesModel()));
            for (final Nesting one : NestingFactory.getInstance().getNestings()) {
                subMenu.add(new FocusTrackingRadioButtonMenuItem<Nesting>(one, application) {
                    protected MutableSingleSelection<Nesting> getSelection(DataView view) {
                        if (view instanceof TreeMapDataView) {
                            TreeMapDataView treeMapView = (TreeMapDataView)view;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                            if (data != null) {
                                return data.getSettings().getDefaultFieldSettings().getNestingSelection();
                            }
                        }
                        return null;
                    }
                });
            }
            layoutMenu.add(subMenu);

            subMenu = new JMenu(new NoAction("menu.labeling.label", resources.getPropertiesModel()));
            for (final Labeling one : LabelingFactory.getInstance().getLabelings()) {
                subMenu.add(new FocusTrackingRadioButtonMenuItem<Labeling>(one, application) {
                    protected MutableSingleSelection<Labeling> getSelection(DataView view) {
                        if (view instanceof TreeMapDataView) {
                            TreeMapDataView treeMapView = (TreeMapDataView)view;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                            if (data != null) {
                                return data.getSettings().getDefaultFieldSettings().getLabelingSelection();
                            }
                        }
                        return null;
                    }
                });
            }
            layoutMenu.add(subMenu);

            subMenu = new JMenu(new NoAction("menu.scale.label", resources.getPropertiesModel()));
            for (final Scale one : ScaleFactory.getInstance().getScales()) {
                subMenu.add(new FocusTrackingRadioButtonMenuItem<Scale>(one, application) {
                    protected MutableSingleSelection<Scale> getSelection(DataView view) {
                        if (view instanceof TreeMapDataView) {
                            TreeMapDataView treeMapDataView = (TreeMapDataView)view;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapDataView)).getData();
                            if (data != null) {
                                return data.getSettings().getDefaultFieldSettings().getScaleSelection();
                            }
                        }
                        return null;
                    }
                });
            }
            layoutMenu.add(subMenu);

            subMenu = new JMenu(new NoAction("menu.ordering.label", resources.getPropertiesModel()));
            for (final Ordering one : OrderingFactory.getInstance().getOrderings()) {
                subMenu.add(new FocusTrackingRadioButtonMenuItem<Ordering>(one, application) {
                    protected MutableSingleSelection<Ordering> getSelection(DataView view) {
                        if (view instanceof TreeMapDataView) {
                            TreeMapDataView treeMapDataView = (TreeMapDataView)view;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapDataView)).getData();
                            if (data != null) {
                                return data.getSettings().getDefaultFieldSettings().getOrderingSelection();
                            }
                        }
                        return null;
                    }
                });
            }
            layoutMenu.add(subMenu);

            // Unlike the submenus above, depth is read from the top-level settings, not the
            // default field settings.
            subMenu = new JMenu(new NoAction("menu.depth.label", resources.getPropertiesModel()));
            for (final Depth one : DepthFactory.getInstance().getDepths()) {
                subMenu.add(new FocusTrackingRadioButtonMenuItem<Depth>(one, application) {
                    protected MutableSingleSelection<Depth> getSelection(DataView view) {
                        if (view instanceof TreeMapDataView) {
                            TreeMapDataView treeMapDataView = (TreeMapDataView)view;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapDataView)).getData();
                            if (data != null) {
                                return data.getSettings().getDepthSelection();
                            }
                        }
                        return null;
                    }
                });
            }
            layoutMenu.add(subMenu);
        }

        JMenu optionsMenu = new JMenu(new NoAction("menu.options.label", resources.getPropertiesModel()));
        // The Options algorithm submenu binds to the same algorithm selection as the expert Layout
        // submenu. A change made in one is therefore the selection the other reads.
        JMenu subMenu = new JMenu(new NoAction("menu.algorithm.label", resources.getPropertiesModel()));
        for (final Algorithm one : MAlgorithmFactory.getInstance(application.getApp().isExpertMode(), true).getAlgorithms()) {
            subMenu.add(new FocusTrackingRadioButtonMenuItem<Algorithm>(one, application) {
                protected MutableSingleSelection<Algorithm> getSelection(DataView view) {
                    if (view instanceof TreeMapDataView) {
                        TreeMapDataView treeMapView = (TreeMapDataView)view;
                        MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                        if (data != null) {
                            return data.getSettings().getDefaultFieldSettings().getAlgorithmSelection();
                        }
                    }
                    return null;
                }
                // Only cartogram algorithms are affected. If the focused treemap's model has no
                // geometry, the item is hidden and true is returned to veto enabling it. With
                // geometry present it is shown and allowed. Every other case makes the item
                // visible and does not veto it, including a non-cartogram item, no focused
                // treemap, or a model with no data.
                protected boolean vetoEnable() {
                    if (one instanceof CartogramAlgorithm && getApplication() != null) {
                        DataView dataView = getApplication().getFocusedView();
                        if (dataView != null && dataView instanceof TreeMapDataView) {
                            TreeMapDataView treeMapView = (TreeMapDataView)dataView;
                            MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                            if (data != null) {
                                boolean geometryNull = data.getGeometry() == null;
                                // Visibility and the veto are set together, so a cartogram item
                                // without geometry is both hidden and vetoed rather than shown
                                // greyed out.
                                setVisible(!geometryNull);
                                return geometryNull;
                            }
                        }
                    }
                    setVisible(true);
                    return false;
                }
            });
        }
        optionsMenu.add(subMenu);

        subMenu = new JMenu(new NoAction("menu.labeling.label", resources.getPropertiesModel()));
        for (final Labeling one : LabelingFactory.getInstance().getLabelings()) {
            subMenu.add(new FocusTrackingRadioButtonMenuItem<Labeling>(one, application) {
                protected MutableSingleSelection<Labeling> getSelection(DataView view) {
                    if (view instanceof TreeMapDataView) {
                        TreeMapDataView treeMapView = (TreeMapDataView)view;
                        MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                        if (data != null) {
                            return data.getSettings().getDefaultFieldSettings().getLabelingSelection();
                        }
                    }
                    return null;
                }
            });
        }
        optionsMenu.add(subMenu);

        // Progressive mode has one radio item per TreeMapView.Progressive value. It is bound to
        // the top-level settings, not the default field settings.
        JMenu subSubMenu = new JMenu(new NoAction("menu.progressive.label", resources.getPropertiesModel()));
        for (final TreeMapView.Progressive progressive : TreeMapView.Progressive.values()) {
            subSubMenu.add(new FocusTrackingRadioButtonMenuItem<TreeMapView.Progressive>(progressive, application) {
                protected MutableSingleSelection<TreeMapView.Progressive> getSelection(DataView view) {
                    if (view instanceof TreeMapDataView) {
                        TreeMapDataView treeMapView = (TreeMapDataView)view;
                        MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                        if (data != null) {
                            return data.getSettings().getProgressiveSelection();
                        }
                    }
                    return null;
                }
            });
        }
        optionsMenu.add(subSubMenu);


        // Antialiasing is an application-wide rendering hint, not a per-view setting, so it is not
        // tied to the focused view.
        optionsMenu.add(new ToggleJCheckBoxMenuItem(new AntialiasingToggleAction(application.getApp().getRenderingHintsModel(), resources.getPropertiesModel())));
        // One checkbox drives the rendering selection, switching it between CUSHION and FLAT
        // rather than listing every rendering.
        optionsMenu.add(new FocusTrackingCheckBoxMenuItem<Rendering>(new NoAction("action.cushion.label", resources.getPropertiesModel()), RenderingFactory.CUSHION, RenderingFactory.FLAT, this.application) {
            @Override
            protected MutableSingleSelection<Rendering> getSelection(DataView view) {
                if (view instanceof TreeMapDataView) {
                    TreeMapDataView treeMapView = (TreeMapDataView)view;
                    MTreeMapModel data = (MTreeMapModel)((BasicDataModel)application.getDataModel(treeMapView)).getData();
                    if (data != null) {
                        return data.getSettings().getRenderingSelection();
                    }
                }
                return null;
            }
        });

        optionsMenu.add(new JSeparator());
        // LookAndFeel Menu
        Iterable<Component> windows = new Iterable<Component>() {
            public Iterator<Component> iterator() {
                Container[] windows = application.getApplicationUIManager().getWindowsUI().getWindows();
                List<Component> list = new ArrayList<Component>(Arrays.asList(windows));
                return list.iterator();
            }
        };
        // Builds its entries from the Synthetica look-and-feel actions and uses the windows
        // iterable to reach every application window.
        optionsMenu.add(new LookandFeelMenu(windows, resources, LookAndFeelAction.SYNTHETICA_LOOK_AND_FEEL_ACTIONS));
        optionsMenu.add(new RenderingHintsMenu(this.application.getApp().getRenderingHintsModel()));

        // Expert mode is read again here, so it is assumed not to change between building the
        // Layout menu and choosing what to return.
        if (application.getApp().isExpertMode()) {
            return new JMenu[]{layoutMenu, optionsMenu};
        } else {
            return new JMenu[]{optionsMenu};
        }
    }
}
