/*
 * Builds the tree-map application's desktop shell on the JIDE application framework. The
 * constructor registers the native tree-map file format plus one import format for every other
 * data format, all shown in TreeMapDataView, then sets up the platform UI, actions, menus, help,
 * splash and about dialog, and saves the look and feel on close. newData and openData turn a URL
 * into a DataSource-backed DefaultCalculatedMTreeMapModel wrapped in an already-loaded
 * FileDataModel. run, open and setArgs share the started flag and pending args under the instance
 * lock, so a file requested before startup is opened when run executes.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.ActionResourcesBinding;
import com.jidesoft.app.framework.ApplicationLifecycleAdapter;
import com.jidesoft.app.framework.ApplicationLifecycleEvent;
import com.jidesoft.app.framework.ApplicationVetoException;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.BasicDataModelFactory;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.Resources;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.DialogAdapter;
import com.jidesoft.app.framework.gui.DialogEvent;
import com.jidesoft.app.framework.gui.FileDialogRequest;
import com.jidesoft.app.framework.gui.FileDialogRequestHandler;
import com.jidesoft.app.framework.gui.OSApplicationCustomizer;
import com.jidesoft.app.framework.gui.StandardDialogRequest;
import com.jidesoft.app.framework.gui.plaf.crossplaf.CrossPlatformApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.linux.gnome.LinuxGnomeApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.macosx.MacOSXApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.windowsxp.WindowsXPApplicationUIManager;
import com.daltevex.application.VersionModel;
import com.daltevex.application.treemap.v2.file.ImportFileFormat;
import com.daltevex.application.treemap.v2.file.TreeMapFileFormat;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.view.TreeMapDataView;
import com.daltevex.data.format.FileURLDataFormat;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.jdaf.DataViewPaneAction;
import com.daltevex.jdaf.MFileBasedApplication;
import com.daltevex.jdaf.Splash;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.file.filter.DaltevexTreeMapFileFilter;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.registration.LicenseHelper;
import com.daltevex.util.registration.RegisterAction;
import com.daltevex.util.swing.plaf.action.LookAndFeelAction;
import com.daltevex.util.swing.window.AboutPanel;
import com.daltevex.util.swing.window.SplashPanel;
import com.daltevex.util.update.CheckForUpdateAction;
import com.daltevex.util.update.NewUpdateAction;
import com.daltevex.util.update.NoUpdateAction;
import com.daltevex.util.update.UpdateAction;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.SQLException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public class TreeMapGUIApplication extends MFileBasedApplication {

    private final TreeMap app;
    /**
     * File arguments stored by setArgs or open before run; when non-null, run uses them in place
     * of its own parameter.
     */
    private String[] args;
    /**
     * Set by run; once true, open opens a file at once instead of storing it for run.
     */
    private boolean started = false;

    public final TreeMapFileFormat fileFormat;

    public TreeMapGUIApplication(TreeMap treeMap, final Action closeApplication) {
        super(TreeMap.getApplicationModel(), closeApplication);

        this.app = treeMap;
        // Linkage and runtime errors from launcher registration are ignored, so the application
        // still starts when that registration cannot be done.
        try {
            LauncherHelper.register(this);
        } catch (UnsatisfiedLinkError e) {
        } catch (NoClassDefFoundError e) {
        } catch (RuntimeException e) {
        }

        getFileHandlingFeature().setAllowFormatChanges(true);

        // The anonymous subclass makes the format's dialogs use the application's root window as
        // their parent.
        fileFormat = new TreeMapFileFormat(DataSourceFactory.getTreeMapDataFormat(), TreeMap.getApplicationModel()) {
            protected Component getDialogParent() {
                return TreeMapGUIApplication.this.getRootWindow();
            }
        };
        // specify the view class to work with this data model
        addFileMapping(fileFormat, TreeMapDataView.class);

        // create import file formats (all formats from DataSourceFactory except
        // TreeMap format)
        for (FileURLDataFormat f : DataSourceFactory.getDataFormats()) {
            // The identity check skips the native tree-map format, which is already mapped above,
            // so each other data format is registered once as an import format opening in the same
            // view.
            if (f != DataSourceFactory.getTreeMapDataFormat()) {
                addFileMapping(new ImportFileFormat(f) {
                    protected Component getDialogParent() {
                        return TreeMapGUIApplication.this.getRootWindow();
                    }
                }, TreeMapDataView.class);
            }
        }

        // A DataModel passed in is returned unchanged instead of being wrapped, which lets the
        // prebuilt FileDataModel from newData and openData go through the superclass calls as it
        // is.
        addDataModelFactory(new BasicDataModelFactory(BasicDataModel.class) {
            public DataModel createDataModel(Object object) throws DataModelException {
                if (object instanceof DataModel) {
                    return (DataModel) object;
                }
                return super.createDataModel(object);
            }
        });

        customizeApplicationUi();

        // action bindings
        ActionMap actionMap = getActionMap();
        installActions(actionMap);
        addMenuBarCustomizer(new TreeMapMenuBarCustomizer(this, treeMap.getResourcesModel()));

        addToolBarCustomizer(new TreeMapToolBarCustomizer());
        setHelp(new TreeMapHelpSource("http://docs.example/products/documentation/", null));
        addSplashAndAboutDialog(new ImageIcon(treeMap.getResourcesModel().getUrl("splash.jpg")).getImage());

        // On closing, the current look-and-feel name is written under "lookandfeel" and the
        // preferences are saved; no veto is thrown, so this listener never blocks closing.
        addLifecycleListener(new ApplicationLifecycleAdapter() {
            @Override
            public void applicationClosing(ApplicationLifecycleEvent event) throws ApplicationVetoException {
                ResourcesModel resources = treeMap.getResourcesModel();
                resources.getPropertiesModel().setValue("lookandfeel", LookAndFeelAction.getCurrentLookAndFeelName());
                resources.savePreferences();
            }
        });
    }

    public TreeMapFileFormat getFileFormat() {
        return fileFormat;
    }

    /**
     * Toolbars are turned off for the cross-platform, GNOME and Windows XP UI managers but left on
     * for Mac OS X, and all four use the Swing file chooser instead of AWT file dialogs;
     * customize(this) applies the overload that matches the running UI manager.
     */
    private void customizeApplicationUi() {
        OSApplicationCustomizer customizer = new OSApplicationCustomizer() {
            public void customizeApplication(CrossPlatformApplicationUIManager customizableApp) {
                customizableApp.getToolBarsUI().setUsesToolBars(false);
                ((FileDialogRequestHandler) customizableApp.getDialogsUI().getDialogHandler(FileDialogRequest.class)).setUseAWTFileDialogs(false);
            }

            public void customizeApplication(LinuxGnomeApplicationUIManager customizableApp) {
                customizableApp.getToolBarsUI().setUsesToolBars(false);
                ((FileDialogRequestHandler) customizableApp.getDialogsUI().getDialogHandler(FileDialogRequest.class)).setUseAWTFileDialogs(false);
            }

            public void customizeApplication(MacOSXApplicationUIManager customizableApp) {
                ((FileDialogRequestHandler) customizableApp.getDialogsUI().getDialogHandler(FileDialogRequest.class)).setUseAWTFileDialogs(false);
            }

            public void customizeApplication(WindowsXPApplicationUIManager customizableApp) {
                // don't use toolbars in the XP UI at all
                customizableApp.getToolBarsUI().setUsesToolBars(false);
                ((FileDialogRequestHandler) customizableApp.getDialogsUI().getDialogHandler(FileDialogRequest.class)).setUseAWTFileDialogs(false);
            }
        };
        customizer.customize(this);
    }

    private void addSplashAndAboutDialog(Image about) {
        // The splash screen stays up for 2000 milliseconds.
        addLifecycleListener(new Splash(new SplashPanel(app.getResourcesModel(), "splash.jpg", TreeMap.getApplicationModel(), true), 2000));
        // The about dialog is set up only when an image was supplied; the panel itself loads its
        // picture from the resources.
        if (about != null) {
            final AboutPanel aboutPanel = new AboutPanel(app.getResourcesModel(), "about.jpg", TreeMap.getApplicationModel());
            // The framework's queued "aboutDialog" request is reused: it is shown without window
            // decorations and with the about panel as its content.
            StandardDialogRequest aboutRequest = (StandardDialogRequest) getApplicationUIManager().getDialogsUI().getQueuedDialogRequest("aboutDialog");
            aboutRequest.setUseWindowDecorations(false);
            aboutRequest.setContentComponent(aboutPanel);
            aboutRequest.setDialogListener(new DialogAdapter() {
                // Each time the dialog shows, its content border is cleared and the panel's
                // listener is replaced, so that listener always hides and disposes the dialog
                // currently on screen.
                public void dialogShowing(DialogEvent dialogEvent) {
                    final JDialog about_dialog = (JDialog) dialogEvent.getDialog();
                    ((JPanel) about_dialog.getContentPane()).setBorder(null);
                    aboutPanel.setActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            about_dialog.setVisible(false);
                            about_dialog.dispose();
                        }
                    });
                }
            });

        }
    }

    private void installActions(ActionMap actionMap) {
        ActionResourcesBinding.installActionConverters(Resources.getInstance(TreeMapGUIApplication.class), TreeMapGUIApplication.class);
        // Each pane action is keyed in the map by the same command name it is built with, so the
        // menu and toolbar entries using that name find it.
        Action exportAction = new DataViewPaneAction("export") {
        };
        actionMap.put("export", exportAction);
        Action importAction = new DataViewPaneAction("importSettings") {
        };
        actionMap.put("importSettings", importAction);
        Action exportSettingsAction = new DataViewPaneAction("exportSettings") {
        };
        actionMap.put("exportSettings", exportSettingsAction);
        Action exportToClipboardAction = new DataViewPaneAction("exportToClipboard") {
        };
        actionMap.put("exportToClipboard", exportToClipboardAction);
        Action reloadAction = new DataViewPaneAction("reload") {
        };
        actionMap.put("reload", reloadAction);

        // Standard framework actions that this application does not offer are taken out of the
        // map.
        actionMap.remove("new");
        actionMap.remove("delete");
        actionMap.remove("selectAll");
        actionMap.remove("copy");
        actionMap.remove("cut");
        actionMap.remove("paste");
        actionMap.remove("preferences");

        // Stored license data is loaded from the properties model before checkLicenseData runs, so
        // the check sees the saved registration.
        RegisterAction registerAction = new RegisterAction(TreeMap.getApplicationModel());
        registerAction.loadLicenseData(app.getResourcesModel().getPropertiesModel());
        registerAction.setResourcesModel(app.getResourcesModel());
        LicenseHelper.checkLicenseData(TreeMap.getApplicationModel(), registerAction, null);
        actionMap.put("register", registerAction);

        // Both update-check actions are built only if their classes load; a NoClassDefFoundError
        // skips the whole block, leaving no "update" action in the map.
        try {
            VersionModel versionModel = TreeMap.getApplicationModel().getVersionModel();
            PropertiesModel propertiesModel = getApp().getResourcesModel().getPropertiesModel();
            Component parentComponent = null;
            // This action, reached through the "update" entry, shows NoUpdateAction when nothing
            // newer is found; the background action below differs only in its flag and uses
            // NewUpdateAction, which shares the same UpdateAction.
            CheckForUpdateAction checkForUpdateAction = new CheckForUpdateAction("https://updates.example/installers/updates.xml", versionModel, false, propertiesModel);
            UpdateAction updateAction = new UpdateAction("699");
            checkForUpdateAction.setUpdateAction(updateAction);
            checkForUpdateAction.setNoUpdateAction(new NoUpdateAction(parentComponent));
            actionMap.put("update", checkForUpdateAction);

            final CheckForUpdateAction checkNewUpdateAction = new CheckForUpdateAction("https://updates.example/installers/updates.xml", versionModel, true, propertiesModel);
            checkNewUpdateAction.setUpdateAction(new NewUpdateAction(parentComponent, TreeMap.getApplicationModel(), updateAction));

            // The background check starts as soon as the actions are installed, during
            // construction, and every throwable it raises is swallowed, so a failed check never
            // reaches the user or the UI thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // check for a new update in the background
                    try {
                        if (checkNewUpdateAction != null) {
                            checkNewUpdateAction.actionPerformed(new ActionEvent(this, 0, null));
                        }
                    } catch (NoClassDefFoundError e) {
                    } catch (RuntimeException e) {
                    } catch (Exception e) {
                        //silent fail
                    } catch (Error e) {
                        //silent fail
                    } catch (Throwable e) {
                        //silent fail
                    }
                }
            }).start();


        } catch (NoClassDefFoundError e) {
            // just skip
        }
    }

    /**
     * A URL is loaded right away: the file filter picks the DataSource, its table is read and
     * wrapped in a DefaultCalculatedMTreeMapModel, and the FileDataModel around it does nothing in
     * openData and returns that model from getData. Other data goes to the superclass.
     */
    public DataModel newData(Object data) throws DataModelException {
        DataModel fileDataModel = null;
        if (data instanceof URL) {
            try {
                final URL url = (URL) data;
                final DataSource dataSource = DataSourceFactory.getDataSource(url, new DaltevexTreeMapFileFilter());
                final TableModel tableModel = dataSource.load(null);
                DefaultCalculatedMTreeMapModel model = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, null);

                // URLDecoder turns escapes in the URL path back into file-name characters, for
                // example "/data/my%20map.csv" becomes "/data/my map.csv".
                fileDataModel = new FileDataModel(getFileFormat(), new File(URLDecoder.decode(url.getFile()))) {
                    @Override
                    public void openData() throws DataModelException {
                        // the model is already loaded
                    }

                    @Override
                    public Object getData() {
                        return model;
                    }
                };
                // If the superclass rejects the model, the error is logged and the model built
                // here is still returned; if loading failed earlier with IOException or
                // SQLException, the method logs it and returns null.
                try {
                    super.newData(fileDataModel);
                } catch (DataModelException e) {
                    Logging.getInstance().process(e);
                }
            } catch (IOException e) {
                Logging.getInstance().process(e);
            } catch (SQLException e) {
                Logging.getInstance().process(e);
            }
        } else {
            fileDataModel = super.newData(data);
        }
        return fileDataModel;
    }

    /**
     * Works like newData, including the URL loading and the error handling, but hands the prebuilt
     * model to the superclass openData so it opens as an existing file.
     */
    public DataModel openData(Object data) throws DataModelException {
        DataModel fileDataModel = null;
        if (data instanceof URL) {
            try {
                final URL url = (URL) data;
                final DataSource dataSource = DataSourceFactory.getDataSource(url, new DaltevexTreeMapFileFilter());
                final TableModel tableModel = dataSource.load(null);
                DefaultCalculatedMTreeMapModel model = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, null);

                fileDataModel = new FileDataModel(getFileFormat(), new File(URLDecoder.decode(url.getFile()))) {
                    @Override
                    public void openData() throws DataModelException {
                        // the model is already loaded
                    }

                    @Override
                    public Object getData() {
                        return model;
                    }
                };
                try {
                    super.openData(fileDataModel);
                } catch (DataModelException e) {
                    Logging.getInstance().process(e);
                }
            } catch (IOException e) {
                Logging.getInstance().process(e);
            } catch (SQLException e) {
                Logging.getInstance().process(e);
            }
        } else {
            fileDataModel = super.openData(data);
        }
        return fileDataModel;
    }

    public synchronized void run(String[] args) {
        started = true;
        // Arguments stored before startup take precedence over the parameter, so a file requested
        // through open before run is not lost.
        if (this.args != null) {
            // With saved file settings, the application starts with no arguments; the first
            // argument is then opened and those settings are loaded into its model, which must be
            // a DefaultCalculatedMTreeMapModel inside a FileDataModel.
            if (getApp().getFileSettings() != null) {
                super.run(null);
                if (this.args.length > 0) {
                    try {
                        ((DefaultCalculatedMTreeMapModel) ((FileDataModel) openData(this.args[0])).getData()).load(getApp().getFileSettings());
                    } catch (DataModelException e1) {
                        e1.printStackTrace();  
                    }
                }
            } else {
                super.run(this.args);
            }
        } else {
            // Same order as above, but using the run parameter; a null or empty array just starts
            // the application.
            if (getApp().getFileSettings() != null) {
                super.run(null);
                if (args != null && args.length > 0) {
                    try {
                        ((DefaultCalculatedMTreeMapModel) ((FileDataModel) openData(args[0])).getData()).load(getApp().getFileSettings());
                    } catch (DataModelException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                super.run(args);
            }
        }
    }

    /**
     * Sharing the instance lock with run means a call made while run is in progress waits until
     * started is set. Before that point the file replaces any stored arguments as a one-element
     * array.
     */
    public synchronized void open(String file) throws DataModelException {
        if (started) {
            openData(file);
        } else {
            setArgs(new String[]{file});
        }
    }

    public synchronized void setArgs(String[] args) {
        this.args = args;
    }

    public TreeMap getApp() {
        return app;
    }

    /**
     * The "about" entry comes from the framework's action map, so the result is null if that entry
     * is absent.
     */
    public Action getAboutAction() {
        ActionMap actionMap = getActionMap();
        return actionMap.get("about");
    }
}
