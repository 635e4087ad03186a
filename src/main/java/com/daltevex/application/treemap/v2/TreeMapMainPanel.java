/*
 * Builds the docking workspace of a treemap application and keeps its views fed with one shared
 * calculated model. The constructor registers table cell renderers and editors with the grid
 * library's global managers, sets up the docking manager, creates every side panel and main view,
 * and adds a dockable frame for each one that the initial frame set allows. setModel then hands a
 * model to every panel and view that exists, points the actions at the current views, and moves
 * the progress listener from the old model to the new one. The status bar is optional, and every
 * use of it checks for null first.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.ContextSensitiveCellRenderer;
import com.jidesoft.grid.HyperlinkTableCellEditorRenderer;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.daltevex.application.treemap.v2.action.TreeMapActionsModel;
import com.daltevex.application.treemap.v2.configuration.ColorMapPanel;
import com.daltevex.application.treemap.v2.configuration.ConfigurationPanel;
import com.daltevex.application.treemap.v2.configuration.DetailsPanel;
import com.daltevex.application.treemap.v2.configuration.FiltersPanel;
import com.daltevex.application.treemap.v2.configuration.LayoutPanel;
import com.daltevex.application.treemap.v2.configuration.SettingsPanel;
import com.daltevex.application.treemap.v2.configuration.VariablesPanel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.presentation.implementation.TreeMapPanel;
import com.daltevex.application.treemap.v2.presentation.implementation.treedee.OpenGLPanel2;
import com.daltevex.application.treemap.v2.presentation.implementation.treedee.TreeDeeView;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.MTreePlot;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.TreePlotPanel;
import com.daltevex.application.treemap.v2.presentation.implementation.treetable.TreeTablePanel;
import com.daltevex.data.type.HtmlString;
import com.daltevex.data.type.series.Series;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.TreeMapWorker;
import com.daltevex.treemap.v2.MTreeMap;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.swing.table.BufferedImageTableCellRenderer;
import com.daltevex.util.swing.table.ColorTableCellRenderer;
import com.daltevex.util.swing.table.SeriesTableCellRenderer;
import com.daltevex.util.swing.table.SimpleTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.AccessControlException;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * Main application framework for the treemap components.
 */
public class TreeMapMainPanel {
    private final ConfigurationPanel configurationPanel;
    private ColorMapPanel colorMapPanel;
    private FiltersPanel filtersPanel;
    private DetailsPanel detailsPanel;
    private VariablesPanel variablesPanel;
    private LayoutPanel layoutPanel;
    private final TreeMapPanel treeMapPanel;
    private TreePlotPanel treePlotPanel;
    private final TreeTablePanel treeTablePanel;
    private TreeDeeView treeDeeView;
    private SettingsPanel settingsPanel;
    /**
     * Shared action set; setModel points its copy, print and export actions at the current views.
     */
    private final TreeMapActionsModel actionsModel;

    /**
     * May be null; the progress listener, cancel callback and logo toggle all check for this and
     * then do nothing.
     */
    private TreeMapStatusBar statusBar;

    /**
     * Null until the first non-null model reaches setModel; kept so its progress listener can be
     * removed when the model is replaced.
     */
    private CalculatedMTreeMapModel calculatedModel;

    /**
     * Turns the model's "progress" property into status bar updates, reading the new value as an
     * Integer percentage.
     */
    private final PropertyChangeListener progressListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (statusBar != null) {
                int progress = (Integer) evt.getNewValue();
                // Below 100 the indeterminate flag is set again on every event: 0 gives an
                // indeterminate bar and 45 gives a determinate bar at 45. At 100 or more the flag
                // keeps its last value and only the value is set.
                if (progress < 100) {
                    if (progress == 0) {
                        statusBar.getProgress().setIndeterminate(true);
                    } else {
                        statusBar.getProgress().setIndeterminate(false);
                    }
                }
                statusBar.getProgress().setProgress(progress);
            }

        }
    };

    /**
     * Passed to the status bar's progress item in setModel, so cancelling there stops the worker
     * of the tree map view's model.
     */
    private final ProgressStatusBarItem.CancelCallback cancelCallback = new ProgressStatusBarItem.CancelCallback() {

        public void cancelPerformed() {
            // The worker is looked up at cancel time rather than stored, so this always reaches
            // the view's current model; a null worker means there is nothing to cancel.
            TreeMapWorker worker = treeMapPanel.getTreeMapView().getModel().getWorker();
            if (worker != null) {
                worker.cancel();
            }
        }

    };


    /**
     * Builds every panel and frame first and only then attaches the model, so every panel that
     * exists receives it.
     */
    public TreeMapMainPanel(final TreeMapGUIApplication application, final DockableHolder dockableHolder, final TreeMapActionsModel actionsModel,
                            Set<String> initialFrames, TreeMapStatusBar statusBar, CalculatedMTreeMapModel model,
                            ResourcesModel resourcesModel, RenderingHintsModel renderingHintsModel) {
        this(application, dockableHolder, actionsModel, initialFrames, statusBar, resourcesModel, renderingHintsModel);
        setModel(model);
    }

    /**
     * initialFrames filters frames by fixed names such as "Configuration", "Filters" or "TreeMap";
     * null adds every frame. Panels are created even when their frame is left out, so setModel
     * still reaches them.
     */
    public TreeMapMainPanel(final TreeMapGUIApplication application, final DockableHolder dockableHolder, final TreeMapActionsModel actionsModel,
                            Set<String> initialFrames, TreeMapStatusBar statusBar, ResourcesModel resourcesModel, RenderingHintsModel renderingHintsModel) {
        this.actionsModel = actionsModel;

        this.statusBar = statusBar;

        // Supplies the localized titles for the Filters, Details, Variables and Layout frames; the
        // initialFrames check still uses the fixed English names.
        PropertiesModel properties = resourcesModel.getPropertiesModel();

        // Renderers and editors are registered with global managers, so they apply to every grid
        // table in the process. Any AccessControlException or RuntimeException is printed and
        // ignored, and registrations made before the failure stay in place.
        try {
            // table
            CellRendererManager.initDefaultRenderer();
            CellRendererManager.registerRenderer(Boolean.class, new BooleanCheckBoxCellRenderer());
            CellRendererManager.registerRenderer(HtmlString.class, new ContextSensitiveCellRenderer() {

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // Cells holding HtmlString are passed through formatHtml before the superclass
                    // renders them.
                    return super.getTableCellRendererComponent(table, formatHtml((HtmlString) value), isSelected, hasFocus, row, column);
                }

                // Wraps text in html tags unless it already starts with "<html>": "a<b>b</b>"
                // becomes "<html>a<b>b</b></html>", while "<html>x</html>" is left as is. A null
                // value stays null.
                public String formatHtml(HtmlString string) {
                    if (string != null) {
                        if (!string.toString().startsWith("<html>")) {
                            return "<html>" + string + "</html>";  //NON-NLS
                        } else {
                            return string.toString();
                        }
                    }
                    return null;
                }
            });
            CellRendererManager.registerRenderer(Series.class, new SeriesTableCellRenderer());
            CellRendererManager.registerRenderer(BufferedImage.class, new BufferedImageTableCellRenderer());
            CellRendererManager.registerRenderer(Color.class, new ColorTableCellRenderer());

            CellEditorManager.initDefaultEditor();
            // Each Boolean cell edit gets a new checkbox-based editor from this factory.
            CellEditorManager.registerEditor(Boolean.class, new CellEditorFactory() {
                @Override
                public CellEditor create() {
                    return new DefaultCellEditor(new BooleanCheckBoxCellRenderer());
                }
            });

            // The array is built once from the factory's list and shared by every combo editor
            // created below.
            List<Aggregation> aggregations = MAggregationFactory.getInstance().getAggregations();
            // One extra slot at index 0 holds null, so the combo box offers a "no aggregation"
            // choice first; with 3 aggregations the array has 4 entries, [null, a0, a1, a2].
            final Aggregation[] aggregationArray = new Aggregation[aggregations.size() + 1];
            aggregationArray[0] = null;

            for (int i = 0; i < aggregations.size(); i++) {
                aggregationArray[i + 1] = aggregations.get(i);
            }

            CellEditorManager.registerEditor(Aggregation.class, new CellEditorFactory() {
                @Override
                public CellEditor create() {
                    return new ListComboBoxCellEditor(aggregationArray);
                }
            });

            // A single instance serves as both renderer and editor for URL cells.
            final HyperlinkTableCellEditorRenderer renderer = new HyperlinkTableCellEditorRenderer() {
                private final SimpleTableCellRenderer simpleRenderer = new SimpleTableCellRenderer();

                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                    // A null cell value is edited as an empty string.
                    if (value == null) {
                        value = "";
                    }

                    return value != null ? super.getTableCellEditorComponent(table, value, isSelected, row, column) : null;
                }

                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // A null cell value is rendered as an empty string.
                    if (value == null) {
                        value = "";
                    }

                    return value != null ? super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column) : simpleRenderer;
                }
            };

            // Runs when a hyperlink button in a URL cell is clicked and opens the button's text in
            // the system browser.
            renderer.setActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    final Object button = e.getSource();

                    try {
                        // The event source is expected to be the library's button; its text is the
                        // link. Null or empty text does nothing, and text that is not a valid URL
                        // ends in the MalformedURLException handler, which prints it.
                        String s = ((JideButton) button).getText();
                        if (s != null && s.length() > 0) {
                            final URL url = new URL(s);

                            try {
                                // java.awt.Desktop is reached by reflection, so on a runtime
                                // without that class the ClassNotFoundException handler below
                                // ignores the click.
                                Class<?> desktopClass = Class.forName("java.awt.Desktop");

                                // Browsing is attempted only when the desktop is supported and the
                                // BROWSE action is supported on it; otherwise the click does
                                // nothing.
                                Boolean supported = (Boolean) desktopClass.getMethod("isDesktopSupported").invoke(null);

                                if (supported) {
                                    Object desktop = desktopClass.getMethod("getDesktop").invoke(null);
                                    Class<?> desktopActionClass = Class.forName("java.awt.Desktop$Action");
                                    Method isDesktopActionSupported = desktopClass.getMethod("isSupported", desktopActionClass);
                                    Object actionBrowse = desktopActionClass.getField("BROWSE").get(null);
                                    if ((Boolean) isDesktopActionSupported.invoke(desktop, actionBrowse)) {
                                        final Method browse = desktopClass.getMethod("browse", URI.class);

                                        // The action is created and run right away on the calling
                                        // thread; the URL is converted to a URI there, and a
                                        // failure in the conversion or in browse is printed, not
                                        // thrown.
                                        new AbstractAction() {
                                            public void actionPerformed(ActionEvent e) {
                                                try {
                                                    URI uri = url.toURI();
                                                    browse.invoke(desktop, uri);
                                                } catch (InvocationTargetException e1) {
                                                    e1.printStackTrace();
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }.actionPerformed(new ActionEvent(this, 0, null));
                                    }
                                }
                            } catch (ClassNotFoundException e1) {
                                // desktop is not available
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    }
                }
            });

            // The same renderer is registered for rendering and returned by the editor factory for
            // every URL cell edit.
            CellRendererManager.registerRenderer(URL.class, renderer);
            CellEditorManager.registerEditor(URL.class, new CellEditorFactory() {
                @Override
                public CellEditor create() {
                    return renderer;
                }
            });
        } catch (AccessControlException accessControlException) {
            accessControlException.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        // docking frame
        dockableHolder.getDockingManager().setHidable(false);
        // Frames are arranged here before any are added, and the layout is persisted under the
        // name "treemap", so changing it separates saved layouts.
        dockableHolder.getDockingManager().setContinuousLayout(true);
        dockableHolder.getDockingManager().setShowGripper(true);
        dockableHolder.getDockingManager().setAutohideAllTabs(false);
        dockableHolder.getDockingManager().setLayoutPersistenceName("treemap");  //NON-NLS
        // Every docking tab pane created by the manager shows its active tab in bold.
        dockableHolder.getDockingManager().setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer() {
            @Override
            public void customize(JideTabbedPane tabbedPane) {
                tabbedPane.setBoldActiveTab(true);
            }
        });

        // side panels
        configurationPanel = new ConfigurationPanel(this, this.actionsModel.getAboutAction(), resourcesModel.getPropertiesModel(), renderingHintsModel);
        if (initialFrames == null || initialFrames.contains("Configuration")) {
            DockableFrame configurationPanelFrame = createSidePanelFrame("Configuration");
            // Side panels start on the west side. Configuration takes init index 0, ahead of the
            // other side panels.
            configurationPanelFrame.getContentPane().add(configurationPanel.getMainPanel());
            // All side panels start on the west side. Only Configuration takes init index 0; the
            // rest share index 1.
            configurationPanelFrame.setInitSide(DockableFrame.SIDE_WEST);
            configurationPanelFrame.setInitIndex(0);
            dockableHolder.getDockingManager().addFrame(configurationPanelFrame);
        }

        // Expert mode is passed into the color map panel as well.
        colorMapPanel = new ColorMapPanel(this.actionsModel.getColorMapChooserFactory(), this.actionsModel.isExpertMode());
        if (initialFrames == null || initialFrames.contains("Colormap")) {
            DockableFrame colorMapPanelFrame = createSidePanelFrame("Colormap");
            colorMapPanelFrame.getContentPane().add(colorMapPanel.getMainPanel());
            colorMapPanelFrame.setInitSide(DockableFrame.SIDE_WEST);
            colorMapPanelFrame.setInitIndex(1);
            dockableHolder.getDockingManager().addFrame(colorMapPanelFrame);
        }

        filtersPanel = new FiltersPanel(resourcesModel);
        if (initialFrames == null || initialFrames.contains("Filters")) {
            DockableFrame filtersFrame = createSidePanelFrame((String) properties.getValue("tab.filters.label"));
            filtersFrame.getContentPane().add(filtersPanel.getMainPanel());
            filtersFrame.setInitSide(DockableFrame.SIDE_WEST);
            filtersFrame.setInitIndex(1);
            dockableHolder.getDockingManager().addFrame(filtersFrame);
        }

        detailsPanel = new DetailsPanel(resourcesModel);
        if (initialFrames == null || initialFrames.contains("Details")) {
            DockableFrame detailsFrame = createSidePanelFrame((String) properties.getValue("tab.details.label"));
            detailsFrame.getContentPane().add(detailsPanel.getMainPanel());
            detailsFrame.setInitSide(DockableFrame.SIDE_WEST);
            detailsFrame.setInitIndex(1);
            dockableHolder.getDockingManager().addFrame(detailsFrame);
        }

        variablesPanel = new VariablesPanel(resourcesModel);
        if (initialFrames == null || initialFrames.contains("Variables")) {
            DockableFrame variablesFrame = createSidePanelFrame((String) properties.getValue("tab.variables.label"));
            variablesFrame.getContentPane().add(variablesPanel.getMainPanel());
            variablesFrame.setInitSide(DockableFrame.SIDE_WEST);
            variablesFrame.setInitIndex(1);
            dockableHolder.getDockingManager().addFrame(variablesFrame);
        }

        // The settings panel itself is the frame content, not a main panel taken from it.
        settingsPanel = new SettingsPanel(this.actionsModel);
        if (initialFrames == null || initialFrames.contains("Settings")) {
            DockableFrame settingsFrame = createSidePanelFrame("Settings");
            settingsFrame.getContentPane().add(settingsPanel);
            settingsFrame.setInitSide(DockableFrame.SIDE_WEST);
            settingsFrame.setInitIndex(1);
            dockableHolder.getDockingManager().addFrame(settingsFrame);
        }

        // The layout panel exists only in expert mode; otherwise layoutPanel stays null and
        // setModel skips it.
        if (this.actionsModel.isExpertMode()) {
            layoutPanel = new LayoutPanel();
            if (initialFrames == null || initialFrames.contains("Layout")) {
                DockableFrame layoutFrame = createSidePanelFrame((String) properties.getValue("tab.layout.label"));
                layoutFrame.getContentPane().add(layoutPanel.getMainPanel());
                layoutFrame.setInitSide(DockableFrame.SIDE_WEST);
                layoutFrame.setInitIndex(1);
                dockableHolder.getDockingManager().addFrame(layoutFrame);
            }
        }

        // main panels
        treeMapPanel = createTreeMapPanel(application, this.actionsModel, renderingHintsModel);

        treeTablePanel = createTreeTablePanel();

        treePlotPanel = createTreePlotPanel(this.actionsModel, renderingHintsModel);

        // The 3D view is tried only in expert mode. Missing classes, missing native libraries or a
        // creation exception leave treeDeeView null, so neither its frame nor setModel touches it;
        // an initializer error is printed too.
        if (this.actionsModel.isExpertMode()) {
            try {
                treeDeeView = new OpenGLPanel2<>();
            } catch (NoClassDefFoundError e) {
                // 3D view not available
            } catch (UnsatisfiedLinkError e) {
                // native libraries not available
            } catch (Exception e) {
                // 3D view could not be created
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
        }

        if (initialFrames == null || initialFrames.contains("TreeMap")) {
            // Main views start in the center, unlike the side panels on the west side.
            DockableFrame frame = createFrame("TreeMap", new ImageIcon(resourcesModel.getUrl("treemap16x16.png")));  //NON-NLS
            // The main views start in the center, unlike the side panels.
            frame.getContentPane().add(treeMapPanel);
            frame.setInitSide(DockableFrame.SIDE_CENTER);
            dockableHolder.getDockingManager().addFrame(frame);
        }

        if (treePlotPanel != null) {
            if (initialFrames == null || initialFrames.contains("TreePlot")) {
                DockableFrame frame = createFrame("TreePlot", new ImageIcon(resourcesModel.getUrl("treeplot16x16.png")));  //NON-NLS
                frame.getContentPane().add(treePlotPanel);
                frame.setInitSide(DockableFrame.SIDE_CENTER);
                dockableHolder.getDockingManager().addFrame(frame);
            }
        }

        if (initialFrames == null || initialFrames.contains("TreeTable")) {
            DockableFrame frame = createFrame("TreeTable", new ImageIcon(resourcesModel.getUrl("treetable16x16.png")));    //NON-NLS
            frame.getContentPane().add(treeTablePanel);
            frame.setInitSide(DockableFrame.SIDE_CENTER);
            dockableHolder.getDockingManager().addFrame(frame);
        }

        if (treeDeeView != null) {
            if (initialFrames == null || initialFrames.contains("3DTreeMap")) {
                DockableFrame frame = createFrame("3D TreeMap", new ImageIcon(resourcesModel.getUrl("3dtreemap16x16.png")));   //NON-NLS
                // The 3D view contributes its component, not the view object itself.
                frame.getContentPane().add(treeDeeView.getComponent());
                frame.setInitSide(DockableFrame.SIDE_CENTER);
                dockableHolder.getDockingManager().addFrame(frame);
            }
        }

    }

    /**
     * Builds frames for the main views, each with an icon, autohide to the east and freedom to
     * leave its group.
     */
    private DockableFrame createFrame(String title, Icon icon) {
        DockableFrame frame = new DockableFrame(title, icon);
        // Each resize copies the frame's current size into its preferred size, so later layout
        // passes that use the preferred size keep the size the frame was last given.
        frame.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                frame.setPreferredSize(frame.getSize());
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });
        frame.setPreferredAutohideSide(DockableFrame.SIDE_EAST);
        frame.setAlwaysStayInGroup(false);

        frame.setAvailableButtons(26);

        return frame;
    }

    /**
     * Side frames have no icon. The minimum width is 0, so a splitter can shrink them fully, and
     * the preferred width is fixed at 340 pixels; both heights come from the superclass.
     */
    private DockableFrame createSidePanelFrame(String title) {
        return new DockableFrame(title, null) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, super.getMinimumSize().height);
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(340, super.getPreferredSize().height);
            }
        };
    }

    /**
     * A null model is ignored and leaves the current model and all views unchanged.
     */
    public void setModel(CalculatedMTreeMapModel model) {
        if (model != null) {
            if (calculatedModel != null) {
                // The listener is removed from the old model first, so it never stays attached
                // twice; passing the same model again removes it and adds it once more at the end.
                calculatedModel.removePropertyChangeListener("progress", progressListener);
            }

            calculatedModel = model;

            if (statusBar != null) {
                // The status bar's path panel follows the probing selection of the new model.
                statusBar.getPathPanel().setProbingModel(calculatedModel.getProbingSelection());
            }

            if (configurationPanel != null) {
                // Each panel update has its own try block, so an exception in one is printed and
                // the rest still get the model.
                try {
                    configurationPanel.setModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (colorMapPanel != null) {
                try {
                    colorMapPanel.setModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (filtersPanel != null) {
                try {
                    filtersPanel.setModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (detailsPanel != null) {
                try {
                    detailsPanel.setModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (variablesPanel != null) {
                try {
                    variablesPanel.setModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (layoutPanel != null) {
                try {
                    layoutPanel.setModel(model);
                    // The layout panel also needs the tree map view, which exists because the
                    // constructor always creates treeMapPanel.
                    layoutPanel.setView(treeMapPanel.getTreeMapView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (treeMapPanel != null) {
                try {
                    treeMapPanel.setModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (treePlotPanel != null) {
                try {
                    // The tree plot takes only the model's tree plot model, not the calculated
                    // model itself.
                    treePlotPanel.setModel(model.getTreePlotModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (treeTablePanel != null) {
                // Unlike the other views, this call has no try block, so an exception here stops
                // the rest of setModel, including the action wiring and the progress listener.
                treeTablePanel.setModel(model);
            }

            if (treeDeeView != null) {
                try {
                    treeDeeView.setModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (settingsPanel != null) {
                try {
                    // The settings panel gets both the model and the tree map view.
                    settingsPanel.setModel(model, treeMapPanel.getTreeMapView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The actions are pointed at the current views here: copy and print tree map use the
            // tree map view, print tree table uses the tree table, and the general print action
            // delegates to print tree map.
            actionsModel.setTreeMapModel(model);
            actionsModel.getCopyAction().setComponent(treeMapPanel.getTreeMapView());
            actionsModel.getPrintTreeMapAction().setComponent(treeMapPanel.getTreeMapView());
            actionsModel.getPrintTreeTableAction().setComponent(treeTablePanel.getTreeTable());
            actionsModel.getPrintAction().setAction(actionsModel.getPrintTreeMapAction());

            // The export action is optional and is wired only when present.
            if (actionsModel.getExportAction() != null) {
                actionsModel.getExportAction().setTreeMapView(treeMapPanel.getTreeMapView());
            }

            actionsModel.getCushionToggleAction().setModel(model);
            actionsModel.getShowLogoToggleAction().setModel(model);

            // The model's logo flag decides status bar visibility through setLogoVisible.
            setLogoVisible(model.isLogoVisible());

            // Attached last, so progress events reach the status bar only after all views hold the
            // new model.
            model.addPropertyChangeListener("progress", progressListener);

            if (statusBar != null) {
                // The same callback instance is set again on each model change; it finds the
                // current worker when it runs.
                statusBar.getProgress().setCancelCallback(cancelCallback);
            }
        }
    }


    public TreeMapPanel getTreeMapPanel() {
        return treeMapPanel;
    }

    public TreeTablePanel getTreeTablePanel() {
        return treeTablePanel;
    }

    public TreePlotPanel getTreePlotPanel() {
        return treePlotPanel;
    }

    /**
     * Expert mode turns on timing display and incremental progressive rendering in the tree map
     * view.
     */
    private TreeMapPanel createTreeMapPanel(final TreeMapGUIApplication application, final TreeMapActionsModel actionsModel, RenderingHintsModel renderingHintsModel) {
        MTreeMap treeMap = new MTreeMap(application);
        if (actionsModel.isExpertMode()) {
            treeMap.getView().setShowTiming(true);
            treeMap.getView().setProgressive(TreeMapView.Progressive.Incremental);
        }

        // The view's own rendering hints are cleared before the shared rendering hints model is
        // attached to the tree map.
        treeMap.getView().setRenderingHints(null);

        treeMap.setRenderingHintsModel(renderingHintsModel);

        return new TreeMapPanel(treeMap);
    }

    private TreePlotPanel createTreePlotPanel(final TreeMapActionsModel actionsModel, RenderingHintsModel renderingHintsModel) {
        // The tree plot is built from the shared rendering hints model; the actions model argument
        // is not used here.
        MTreePlot treePlot = new MTreePlot(renderingHintsModel);

        return new TreePlotPanel(treePlot);
    }

    private TreeTablePanel createTreeTablePanel() {
        return new TreeTablePanel();
    }

    /**
     * Delegates to the filters panel, which the constructor always creates, even when its frame is
     * left out.
     */
    public void applyFilters() {
        filtersPanel.applyFilters();
    }

    public FiltersPanel getFiltersPanel() {
        return filtersPanel;
    }

    /**
     * Shows or hides the whole status bar by the given flag; nothing happens when there is no
     * status bar.
     */
    public void setLogoVisible(boolean b) {
        if (statusBar != null) {
            statusBar.setVisible(b);
        }
    }

}
