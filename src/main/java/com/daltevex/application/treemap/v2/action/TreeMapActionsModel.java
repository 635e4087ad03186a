/*
 * Builds and holds the Swing actions for the tree map application's menus and toolbars, wiring
 * each one to the resources, properties and rendering-hint models given to the constructor. Which
 * actions exist depends on what the caller supplies: open and save actions need a root pane or
 * frame, export and settings actions need a data view, and paste needs expert mode, so their
 * getters can return null. Once a calculated model is displayed, setTreeMapModel pushes it into
 * every setting toggle and into the file, export and variable actions. Static helpers label an
 * ActionMap entry from the current locale and relabel it whenever the locale changes. Two inner
 * factories build file choosers for settings and colour maps that propose a name derived from the
 * open document.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.file.FileDataModel;
import com.daltevex.application.ApplicationModel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.view.TreeMapDataView;
import com.daltevex.resources.ResourcesEvent;
import com.daltevex.resources.ResourcesListener;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.OrderingFactory;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.ScaleFactory;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.treemap.v2.settings.algorithm.MAlgorithmFactory;
import com.daltevex.util.file.FileHelper;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.DaltevexColorMapSettingsFileFilter;
import com.daltevex.util.file.filter.DaltevexTreeMapFileFilter;
import com.daltevex.util.file.filter.DaltevexTreeMapSettingsFileFilter;
import com.daltevex.util.help.WebHelpAction;
import com.daltevex.util.java2d.AntialiasingToggleAction;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.registration.RegisterAction;
import com.daltevex.util.swing.FileChooserFactory;
import com.daltevex.util.swing.MFrame;
import com.daltevex.util.swing.action.AboutAction;
import com.daltevex.util.swing.action.ExitAction;
import com.daltevex.util.swing.action.LanguageAction;
import com.daltevex.util.update.CheckForUpdateAction;
import com.daltevex.util.update.NewUpdateAction;
import com.daltevex.util.update.NoUpdateAction;
import com.daltevex.util.update.UpdateAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * Tree Map Action Model.
 */
public class TreeMapActionsModel {

    private final AboutAction aboutAction;
    private final AntialiasingToggleAction antialiasingToggleAction;
    private final CopyAction copyAction;
    private final ExitAction exitAction;
    private final OpenFileAction openFileAction;
    private final ReloadAction reloadAction;
    private final SaveAction saveAction;
    private final SaveAsAction saveAsAction;
    private final ExportAction exportAction;
    private final com.daltevex.application.treemap.action.OpenDirectoryAction openDirectoryAction;
    private final com.daltevex.application.treemap.action.OpenDatabaseAction openDatabaseAction;
    private final ExportSettingsAction exportSettingsAction;
    private final ImportSettingsAction importSettingsAction;
    /**
     * Holds the seven language choices built in the constructor; exactly one of them is marked
     * selected there, chosen from the resources locale.
     */
    private final LanguageAction[] languageActions;
    private Action helpAction;
    private final RegisterAction registerAction;
    private final CushionToggleAction cushionToggleAction;
    private final ShowLogoToggleAction showLogoToggleAction;
    /**
     * Decides whether a paste action exists and is passed on to the algorithm factory, the
     * settings chooser and the export action.
     */
    private final boolean expertMode;
    /**
     * Each toggle array below holds one action per entry of the matching factory list, in the same
     * index order, so element i wraps list entry i.
     */
    private final AlgorithmToggleAction[] algorithmActions;
    private final AggregationToggleAction[] aggregationActions;
    private final NestingToggleAction[] nestingActions;
    private final LabelingToggleAction[] labelingActions;
    private final ScaleToggleAction[] scaleActions;
    private final OrderingToggleAction[] orderingActions;
    private final DepthToggleAction[] depthActions;
    private final RenderingToggleAction[] renderingActions;
    /**
     * Both update checkers stay null without a frame, and also when their classes cannot be loaded
     * at runtime.
     */
    private CheckForUpdateAction checkForUpdateAction;
    private CheckForUpdateAction checkForNewUpdateAction;
    private final EditVariablesAction editVariablesAction;
    private final PrintAction printAction;
    private final PrintComponentAction printTreeMapAction;
    private final PrintTreeTableAction printTreeTableAction;
    private final PasteAction pasteAction;
    /**
     * Made in every case, with or without a data view, so its getter does not return null.
     */
    private final FileChooserFactory colorMapChooserFactory;

    /**
     * The root pane, frame and data view may each be null; each missing one leaves the actions
     * that depend on it null.
     */
    public TreeMapActionsModel(String applicationTitle,
                               TreeMapDataView treeMapDataView,
                               MFrame frame,
                               JRootPane rootPane,
                               ApplicationModel applicationModel,
                               ExitAction exitAction,
                               RegisterAction registerAction,
                               ResourcesModel resourcesModel, RenderingHintsModel renderingHintsModel,
                               boolean expertMode) {

        this.expertMode = expertMode;

        aboutAction = new AboutAction(resourcesModel, "about.jpg", applicationModel, rootPane);
        final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();
        antialiasingToggleAction = new AntialiasingToggleAction(renderingHintsModel, propertiesModel);
        antialiasingToggleAction.setForGraphics(true);
        copyAction = new CopyAction(propertiesModel);
        this.exitAction = exitAction;
        // Without a root pane there is no open-file action, but a reload action is still built
        // with a null content pane.
        if (rootPane != null) {
            openFileAction = new OpenFileAction(applicationTitle, frame, rootPane.getContentPane(), this, renderingHintsModel, resourcesModel);
            reloadAction = new ReloadAction(rootPane.getContentPane(), propertiesModel, resourcesModel);
        } else {
            openFileAction = null;
            reloadAction = new ReloadAction(null, propertiesModel, resourcesModel);
        }
        // The settings chooser and the export and settings actions read from the data view, so
        // they exist only when a view is supplied; the colour map chooser is made without one.
        if (treeMapDataView != null) {
            FileChooserFactory settingsFileChooserFactory = new SettingsFileChooserFactory(treeMapDataView, expertMode);
            colorMapChooserFactory = new ColorMapFileChooserFactory(treeMapDataView);

            exportAction = new ExportAction(treeMapDataView, propertiesModel, resourcesModel, expertMode);
            exportSettingsAction = new ExportSettingsAction(treeMapDataView, settingsFileChooserFactory, applicationModel, resourcesModel);
            importSettingsAction = new ImportSettingsAction(treeMapDataView, settingsFileChooserFactory, resourcesModel);
        } else {
            colorMapChooserFactory = new ColorMapFileChooserFactory(null);
            exportAction = null;
            exportSettingsAction = null;
            importSettingsAction = null;
        }
        // The directory and database actions receive openFileAction, which is null when a frame is
        // given but no root pane is.
        if (frame != null) {
            openDirectoryAction = new com.daltevex.application.treemap.action.OpenDirectoryAction(openFileAction, frame, frame.getContentPane(), this, renderingHintsModel, resourcesModel);
            openDatabaseAction = new com.daltevex.application.treemap.action.OpenDatabaseAction(openFileAction, frame, frame.getContentPane(), this, renderingHintsModel, resourcesModel);

            saveAction = new SaveAction(frame, applicationModel, propertiesModel, resourcesModel);
            saveAsAction = new SaveAsAction(frame, saveAction, propertiesModel, resourcesModel);
        } else {
            openDirectoryAction = null;
            openDatabaseAction = null;

            saveAction = null;
            saveAsAction = null;
        }
        // Paste is offered only in expert mode; otherwise getter callers must expect null.
        if (expertMode) {
            pasteAction = new PasteAction();
        } else {
            pasteAction = null;
        }
        // Help opens a fixed online documentation address, labelled from the properties key.
        helpAction = new WebHelpAction("http://www.vendor.example/public/products/treemap/documentation/", "action.help.label", propertiesModel);
        // The register action is given the frame even when it is null, since it is built in every
        // case.
        this.registerAction = new RegisterAction(applicationModel);
        this.registerAction.setMainFrame(frame);
        this.registerAction.setResourcesModel(resourcesModel);

        LanguageAction deutschAction = new LanguageAction("Deutsch", Locale.GERMAN, resourcesModel, propertiesModel);
        LanguageAction englishAction = new LanguageAction("English", Locale.ENGLISH, resourcesModel, propertiesModel);
        LanguageAction frenchAction = new LanguageAction("Français", Locale.FRENCH, resourcesModel, propertiesModel);
        LanguageAction spanishAction = new LanguageAction("Español", new Locale("es", "ES"), resourcesModel, propertiesModel);
        LanguageAction chineseAction = new LanguageAction("Chinese (Simplified)", Locale.SIMPLIFIED_CHINESE, resourcesModel, propertiesModel);
        LanguageAction chineseTraditionalAction = new LanguageAction("Chinese (Traditional)", Locale.TRADITIONAL_CHINESE, resourcesModel, propertiesModel);
        LanguageAction portugueseBrazilianAction = new LanguageAction("Portuguese (Brazil)", new Locale("pt", "BR"), resourcesModel, propertiesModel);
        languageActions = new LanguageAction[]{
                deutschAction,
                englishAction,
                frenchAction,
                spanishAction,
                chineseAction,
                chineseTraditionalAction,
                portugueseBrazilianAction
        };

        // English is the fallback: if no action's ISO code equals the locale's language code, the
        // loop finds nothing and English is selected.
        LanguageAction selectedAction = englishAction;

        final String localeLanguage = resourcesModel.getLocale().getLanguage();
        for (int i = 0; i < languageActions.length; i++) {
            LanguageAction languageAction = languageActions[i];
            // Only the language part of the locale is compared, so the country part plays no role
            // in the match.
            if (localeLanguage.equals(languageAction.getISOCode())) {
                selectedAction = languageAction;
                break;
            }
        }
        selectedAction.setSelected(true);

        // The algorithm list depends on expertMode, so expert sessions can get a different number
        // of algorithm toggles.
        algorithmActions = new AlgorithmToggleAction[MAlgorithmFactory.getInstance(expertMode, false).getAlgorithms().size()];
        for (int i = 0; i < algorithmActions.length; i++) {
            algorithmActions[i] = new AlgorithmToggleAction(MAlgorithmFactory.getInstance(expertMode, false).getAlgorithms().get(i));
        }

        // Each loop sizes its array from the factory list and then wraps entry i at index i,
        // keeping toggle order equal to factory order.
        aggregationActions = new AggregationToggleAction[MAggregationFactory.getInstance().getAggregations().size()];
        for (int i = 0; i < aggregationActions.length; i++) {
            aggregationActions[i] = new AggregationToggleAction(MAggregationFactory.getInstance().getAggregations().get(i));
        }
        nestingActions = new NestingToggleAction[NestingFactory.getInstance().getNestings().size()];
        for (int i = 0; i < nestingActions.length; i++) {
            nestingActions[i] = new NestingToggleAction(NestingFactory.getInstance().getNestings().get(i));
        }
        labelingActions = new LabelingToggleAction[LabelingFactory.getInstance().getLabelings().size()];
        for (int i = 0; i < labelingActions.length; i++) {
            labelingActions[i] = new LabelingToggleAction(LabelingFactory.getInstance().getLabelings().get(i));
        }
        scaleActions = new ScaleToggleAction[ScaleFactory.getInstance().getScales().size()];
        for (int i = 0; i < scaleActions.length; i++) {
            scaleActions[i] = new ScaleToggleAction(ScaleFactory.getInstance().getScales().get(i));
        }
        orderingActions = new OrderingToggleAction[OrderingFactory.getInstance().getOrderings().size()];
        for (int i = 0; i < orderingActions.length; i++) {
            orderingActions[i] = new OrderingToggleAction(OrderingFactory.getInstance().getOrderings().get(i));
        }
        depthActions = new DepthToggleAction[DepthFactory.getInstance().getDepths().size()];
        for (int i = 0; i < depthActions.length; i++) {
            depthActions[i] = new DepthToggleAction(DepthFactory.getInstance().getDepths().get(i));
        }
        renderingActions = new RenderingToggleAction[RenderingFactory.getInstance().getRenderings().size()];
        for (int i = 0; i < renderingActions.length; i++) {
            renderingActions[i] = new RenderingToggleAction(RenderingFactory.getInstance().getRenderings().get(i));
        }
        cushionToggleAction = new CushionToggleAction(propertiesModel);
        showLogoToggleAction = new ShowLogoToggleAction(propertiesModel);

        // Update checking is set up only for a frame-based application.
        if (frame != null) {
            try {
                // Both checkers share the application's version model; the second wraps the
                // first's update action in a NewUpdateAction, so both end at the same update step.
                checkForUpdateAction = new CheckForUpdateAction("https://www.updates.example/installers/updates.xml", applicationModel.getVersionModel(), false, propertiesModel);

                UpdateAction updateAction = new UpdateAction("699");
                checkForUpdateAction.setUpdateAction(updateAction);
                checkForUpdateAction.setNoUpdateAction(new NoUpdateAction(frame));

                checkForNewUpdateAction = new CheckForUpdateAction("https://www.updates.example/installers/updates.xml", applicationModel.getVersionModel(), true, propertiesModel);
                checkForNewUpdateAction.setUpdateAction(new NewUpdateAction(frame, applicationModel, updateAction));
            } catch (NoClassDefFoundError e) {
                // ignored
            }

            if (frame != null) {
                // A one-off background thread runs the new-update check at startup, so the
                // constructor returns without waiting for it.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The null check covers the case where building the checker failed
                            // above.
                            if (getCheckForNewUpdateAction() != null) {
                                // The event's source is the Runnable itself; every throwable from
                                // the check is caught, so a failed check ends the thread without
                                // reaching the user.
                                getCheckForNewUpdateAction().actionPerformed(new ActionEvent(this, 0, null));
                            }
                        } catch (NoClassDefFoundError e) {
                            // ignored
                        } catch (RuntimeException e) {
                            // ignored
                        } catch (Exception e) {
                            // ignored
                        } catch (Error e) {
                            // ignored
                        } catch (Throwable t) {
                            // ignored
                        }
                    }
                }).start();
            }
        } else {
            // checkForNewUpdateAction is not assigned here and keeps its default null.
            checkForUpdateAction = null;
        }

        // These three actions are created whatever the caller supplies, so their getters never
        // return null.
        this.editVariablesAction = new EditVariablesAction(propertiesModel);

        printAction = new PrintAction(resourcesModel);

        printTreeMapAction = new PrintComponentAction(resourcesModel);
        printTreeTableAction = new PrintTreeTableAction(resourcesModel);
    }

    /**
     * Registers a locale listener and then applies the labels once, so the map is labelled at once
     * and again after each locale change. No removal of the listener is shown, so it lives as long
     * as the resources model.
     */
    public static void configureActions(final ActionMap actionMap, final ResourcesModel resourcesModel) {
        resourcesModel.addResourcesListener(new ResourcesListener() {

            @Override
            public void resourcesLocaleChanged(ResourcesEvent resourcesEvent) {
                updateActions(actionMap, resourcesModel);
            }
        });
        updateActions(actionMap, resourcesModel);
    }

    /**
     * Only the "export" entry is configured: its label comes from the current properties, it gets
     * the Ctrl+C accelerator and an icon from the resources. The map must hold an action under
     * "export", because configureAction calls putValue on it.
     */
    public static void updateActions(ActionMap actionMap, final ResourcesModel resourcesModel) {
        configureAction("action.export.label", actionMap.get("export"), resourcesModel.getPropertiesModel(), KeyStroke.getKeyStroke('C', InputEvent.CTRL_MASK), resourcesModel.getUrl("Export16.gif"));
    }

    public AboutAction getAboutAction() {
        return aboutAction;
    }

    public AntialiasingToggleAction getAntialiasingToggleAction() {
        return antialiasingToggleAction;
    }

    public CopyAction getCopyAction() {
        return copyAction;
    }

    public ExitAction getExitAction() {
        return exitAction;
    }

    /**
     * Null when the model was built without a root pane.
     */
    public OpenFileAction getOpenAction() {
        return openFileAction;
    }

    /**
     * Null when the model was built without a frame; the same holds for save-as.
     */
    public SaveAction getSaveAction() {
        return saveAction;
    }

    public SaveAsAction getSaveAsAction() {
        return saveAsAction;
    }

    /**
     * Null when the model was built without a data view.
     */
    public ExportAction getExportAction() {
        return exportAction;
    }

    /**
     * Null when the model was built without a frame, as is the database action.
     */
    public com.daltevex.application.treemap.action.OpenDirectoryAction getOpenDirectoryAction() {
        return openDirectoryAction;
    }

    public com.daltevex.application.treemap.action.OpenDatabaseAction getOpenDatabaseAction() {
        return openDatabaseAction;
    }

    public ReloadAction getReloadAction() {
        return reloadAction;
    }

    /**
     * Null when the model was built without a data view, as is the import action.
     */
    public ExportSettingsAction getExportSettingsAction() {
        return exportSettingsAction;
    }

    public ImportSettingsAction getImportSettingsAction() {
        return importSettingsAction;
    }

    /**
     * Returns the internal array itself, so changes to its elements affect this model.
     */
    public LanguageAction[] getLanguageActions() {
        return languageActions;
    }

    public Action getHelpAction() {
        return helpAction;
    }

    public RegisterAction getRegisterAction() {
        return registerAction;
    }

    public AlgorithmToggleAction[] getAlgorithmActions() {
        return algorithmActions;
    }

    public AggregationToggleAction[] getAggregationActions() {
        return aggregationActions;
    }

    public NestingToggleAction[] getNestingActions() {
        return nestingActions;
    }

    public LabelingToggleAction[] getLabelingActions() {
        return labelingActions;
    }

    public ScaleToggleAction[] getScaleActions() {
        return scaleActions;
    }

    public OrderingToggleAction[] getOrderingActions() {
        return orderingActions;
    }

    public DepthToggleAction[] getDepthActions() {
        return depthActions;
    }

    /**
     * Package-private, unlike the other toggle getters.
     */
    RenderingToggleAction[] getRenderingActions() {
        return renderingActions;
    }

    /**
     * Null without a frame or when the update classes could not be loaded.
     */
    public CheckForUpdateAction getCheckForUpdateAction() {
        return checkForUpdateAction;
    }

    /**
     * Package-private; read by the startup thread, which checks it for null before use.
     */
    CheckForUpdateAction getCheckForNewUpdateAction() {
        return checkForNewUpdateAction;
    }

    public CushionToggleAction getCushionToggleAction() {
        return cushionToggleAction;
    }

    public ShowLogoToggleAction getShowLogoToggleAction() {
        return showLogoToggleAction;
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    /**
     * Hands the same model to every toggle of every setting group, then to each optional file or
     * export action that exists; the edit-variables action exists in every case, so it is updated
     * without a check.
     */
    public void setTreeMapModel(CalculatedMTreeMapModel model) {

        for (AlgorithmToggleAction action : getAlgorithmActions()) {
            action.setModel(model);
        }
        for (AggregationToggleAction action : getAggregationActions()) {
            action.setModel(model);
        }
        for (NestingToggleAction action : getNestingActions()) {
            action.setModel(model);
        }
        for (LabelingToggleAction action : getLabelingActions()) {
            action.setModel(model);
        }
        for (ScaleToggleAction action : getScaleActions()) {
            action.setModel(model);
        }
        for (OrderingToggleAction action : getOrderingActions()) {
            action.setModel(model);
        }
        for (DepthToggleAction action : getDepthActions()) {
            action.setModel(model);
        }
        for (RenderingToggleAction action : getRenderingActions()) {
            action.setModel(model);
        }

        if (reloadAction != null) {
            reloadAction.setTreeMapModel(model);
        }
        if (saveAction != null) {
            saveAction.setTreeMapModel(model);
        }
        if (saveAsAction != null) {
            saveAsAction.setTreeMapModel(model);
        }
        if (exportAction != null) {
            exportAction.setTreeMapModel(model);
        }
        if (exportSettingsAction != null) {
            exportSettingsAction.setTreeMapModel(model);
        }
        if (importSettingsAction != null) {
            importSettingsAction.setTreeMapModel(model);
        }
        editVariablesAction.setTreeMapModel(model);

    }

    public EditVariablesAction getEditVariablesAction() {
        return editVariablesAction;
    }

    public PrintAction getPrintAction() {
        return printAction;
    }

    public PrintComponentAction getPrintTreeMapAction() {
        return printTreeMapAction;
    }

    public PrintTreeTableAction getPrintTreeTableAction() {
        return printTreeTableAction;
    }

    /**
     * Built with a null data view when none was supplied, so the chooser then proposes no
     * document-based name.
     */
    public FileChooserFactory getColorMapChooserFactory() {
        return colorMapChooserFactory;
    }

    /**
     * Each of the three values is written only when it is non-null, so a missing properties model,
     * key, accelerator or icon leaves the action's current value alone. For example, a key with no
     * property value keeps the old name but still sets the accelerator and icon. The property
     * value is cast to String, so a non-string value fails with a ClassCastException.
     */
    public static void configureAction(String actionKey, Action action, PropertiesModel propertiesModel, KeyStroke keyStroke, URL imageURL) {
        if (propertiesModel != null) {
            String actionName = (String) propertiesModel.getValue(actionKey);
            if (actionName != null) {
                action.putValue(Action.NAME, actionName);
            }
        }
        if (keyStroke != null) {
            action.putValue(Action.ACCELERATOR_KEY, keyStroke);
        }
        if (imageURL != null) {
            action.putValue(Action.SMALL_ICON, new ImageIcon(imageURL));
        }
    }

    /**
     * Static filters shared by every settings chooser this class creates.
     */
    private static DaltevexTreeMapSettingsFileFilter settingsFileFilter = new DaltevexTreeMapSettingsFileFilter();
    private static DaltevexTreeMapFileFilter treeMapFileFilter = new DaltevexTreeMapFileFilter();

    /**
     * Chooser for settings files that offers the settings filter first and the tree map filter
     * second.
     */
    private class SettingsFileChooserFactory extends FileChooserFactory {

        private final TreeMapDataView dataView;
        private final boolean expert;

        public SettingsFileChooserFactory(TreeMapDataView dataView, boolean expert) {
            this.dataView = dataView;
            this.expert = expert;
        }

        /**
         * Proposes a file only while the chooser has no selection, so a file the user already
         * chose is kept. The name comes from the document's file for file-based data, otherwise
         * from the data model's name, and then gets the active filter's default extension.
         */
        @Override
        public JFileChooser getFileChooser() {
            final JFileChooser fileChooser = super.getFileChooser();
            if (fileChooser.getSelectedFile() == null) {
                File selectedFile = null;
                // dataView is not null here, because this factory is only built when a data view
                // is supplied.
                final DataModel dataModel = dataView.getDataModel();
                if (dataModel != null) {
                    if (dataModel instanceof FileDataModel) {
                        selectedFile = ((FileDataModel) dataModel).getFile();
                    } else {
                        selectedFile = new File(dataModel.getName());
                    }
                }

                final FileFilter fileFilter = fileChooser.getFileFilter();
                if (fileFilter instanceof AbstractFileFilter) {
                    // The extension comes from whichever filter is active, which is the settings
                    // filter unless the user switched to the tree map filter.
                    selectedFile = FileHelper.addSuffix(selectedFile, ((AbstractFileFilter) fileFilter).getDefaultExtension());
                }
                fileChooser.setSelectedFile(selectedFile);
            }
            return fileChooser;
        }

        /**
         * Restricts the chooser to single plain files, hides the accept-all filter and preselects
         * the settings filter, which decides the default extension used in getFileChooser.
         */
        @Override
        protected JFileChooser createFileChooser() {
            final JFileChooser jFileChooser = super.createFileChooser();
            jFileChooser.setMultiSelectionEnabled(false);
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jFileChooser.setAcceptAllFileFilterUsed(false);
            jFileChooser.addChoosableFileFilter(settingsFileFilter);
            jFileChooser.addChoosableFileFilter(treeMapFileFilter);
            jFileChooser.setFileFilter(settingsFileFilter);
            return jFileChooser;
        }
    }

    /**
     * Static filter shared by every colour map chooser.
     */
    private static DaltevexColorMapSettingsFileFilter colorMapSettingsFileFilter = new DaltevexColorMapSettingsFileFilter();

    /**
     * Chooser for colour map settings files; it proposes a name the same way as the settings
     * chooser, but its data view may be null.
     */
    private class ColorMapFileChooserFactory extends FileChooserFactory {

        private final TreeMapDataView dataView;

        public ColorMapFileChooserFactory(TreeMapDataView dataView) {
            this.dataView = dataView;
        }

        @Override
        public JFileChooser getFileChooser() {
            final JFileChooser fileChooser = super.getFileChooser();
            if (fileChooser.getSelectedFile() == null) {
                File selectedFile = null;
                // The null guard is needed because this factory is also built without a data view.
                final DataModel dataModel = dataView != null ? dataView.getDataModel() : null;
                if (dataModel != null) {
                    if (dataModel instanceof FileDataModel) {
                        selectedFile = ((FileDataModel) dataModel).getFile();
                    } else {
                        selectedFile = new File(dataModel.getName());
                    }
                }

                final FileFilter fileFilter = fileChooser.getFileFilter();
                if (fileFilter instanceof AbstractFileFilter) {
                    selectedFile = FileHelper.addSuffix(selectedFile, ((AbstractFileFilter) fileFilter).getDefaultExtension());
                }
                fileChooser.setSelectedFile(selectedFile);
            }
            return fileChooser;
        }

        /**
         * Offers only the colour map filter and preselects it, so its default extension is the one
         * added to proposed names.
         */
        @Override
        protected JFileChooser createFileChooser() {
            final JFileChooser jFileChooser = super.createFileChooser();
            jFileChooser.setMultiSelectionEnabled(false);
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            jFileChooser.setAcceptAllFileFilterUsed(false);
            jFileChooser.addChoosableFileFilter(colorMapSettingsFileFilter);
            jFileChooser.setFileFilter(colorMapSettingsFileFilter);
            return jFileChooser;
        }
    }
}
