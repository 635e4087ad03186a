// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.ApplicationLifecycleEvent;
import com.jidesoft.app.framework.ApplicationLifecycleListener;
import com.jidesoft.app.framework.ApplicationVetoException;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.BasicDataModelFactory;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.DataView;
import com.jidesoft.app.framework.HelpSource;
import com.jidesoft.app.framework.gui.plaf.crossplaf.CrossPlatformApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.linux.gnome.LinuxGnomeApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.macosx.MacOSXApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.windowsxp.WindowsXPApplicationUIManager;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultEditorKit;

/**
 * Swing desktop application shell. It owns the action map with the standard actions ("new",
 * "close", "print", "exit", "cut", "copy", "paste", "delete", "selectAll", "preferences", "help",
 * "about"), the UI manager of the platform it runs on (windows, menu bars, toolbars, dialogs), the
 * customizers and listeners, and the open documents: each {@link DataModel} is shown by a
 * {@link DataViewPane} in a window of its own. The focused view is the one of the window last
 * activated; data view listeners hear when it changes. Closing the last window exits; closing a
 * document by the "close" action leaves an empty window when it was the last one.
 * <p>
 * Documents and windows are handled on the event dispatch thread; the public methods may be
 * called from any thread.
 */
public abstract class GUIApplication {

    /** Style: each document gets a window of its own. */
    public static final int SDI_APPLICATION_STYLE = 0;
    /** Style: one window; opening a document first closes the one shown. */
    public static final int SINGLE_WINDOW_APPLICATION_STYLE = 1;

    private final int style;
    private final ActionMap actionMap = new ActionMap();
    private final ApplicationUIManager uiManager;
    private final List<ApplicationLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<MenuBarCustomizer> menuBarCustomizers = new CopyOnWriteArrayList<>();
    private final List<ToolBarCustomizer> toolBarCustomizers = new CopyOnWriteArrayList<>();
    private final List<DataViewAdapter> dataViewListeners = new CopyOnWriteArrayList<>();
    private final List<BasicDataModelFactory> dataModelFactories = new CopyOnWriteArrayList<>();
    private final Map<String, PreferencesPane> preferencesPanes = new LinkedHashMap<>();
    private final List<Document> documents = new CopyOnWriteArrayList<>();
    private volatile Document focused;
    private HelpSource help;
    private String applicationName = "Application";
    private boolean exitOnClose = true;
    private int untitledCount;

    /**
     * @param style {@link #SDI_APPLICATION_STYLE} or {@link #SINGLE_WINDOW_APPLICATION_STYLE}
     */
    protected GUIApplication(int style) {
        this.style = style;
        this.uiManager = createUIManager();
        putAction("new", "New", menuShortcut(KeyEvent.VK_N), () -> perform(() -> newData(null)));
        putAction("close", "Close", menuShortcut(KeyEvent.VK_W), () -> {
            DataModel model = getFocusedModel();
            if (model != null) {
                closeData(model);
            }
        });
        putAction("print", "Print...", menuShortcut(KeyEvent.VK_P), this::print);
        putAction("exit", "Exit", menuShortcut(KeyEvent.VK_Q), this::exit);
        putFocusOwnerAction("cut", "Cut", menuShortcut(KeyEvent.VK_X), (String) TransferHandler.getCutAction().getValue(Action.NAME));
        putFocusOwnerAction("copy", "Copy", menuShortcut(KeyEvent.VK_C), (String) TransferHandler.getCopyAction().getValue(Action.NAME));
        putFocusOwnerAction("paste", "Paste", menuShortcut(KeyEvent.VK_V), (String) TransferHandler.getPasteAction().getValue(Action.NAME));
        putFocusOwnerAction("delete", "Delete", null, DefaultEditorKit.deleteNextCharAction);
        putFocusOwnerAction("selectAll", "Select All", menuShortcut(KeyEvent.VK_A), DefaultEditorKit.selectAllAction, "selectAll");
        putAction("preferences", "Preferences...", null, () -> uiManager.getDialogsUI().showPreferencesDialog(preferencesPanes, getRootWindow()));
        putAction("help", "Help", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), () -> help.openHelp(getFocusedView()));
        putAction("about", "About", null, () -> uiManager.getDialogsUI().showAboutDialog(getRootWindow()));
        actionMap.get("preferences").setEnabled(false);
        actionMap.get("help").setEnabled(false);
    }

    private ApplicationUIManager createUIManager() {
        String os = System.getProperty("os.name", "");
        String desktop = System.getenv("XDG_CURRENT_DESKTOP") + " " + System.getenv("DESKTOP_SESSION");
        if (os.startsWith("Mac")) {
            return new MacOSXApplicationUIManager(this);
        } else if (os.startsWith("Windows")) {
            return new WindowsXPApplicationUIManager(this);
        } else if (os.startsWith("Linux") && desktop.toUpperCase(Locale.ROOT).contains("GNOME")) {
            return new LinuxGnomeApplicationUIManager(this);
        }
        return new CrossPlatformApplicationUIManager(this);
    }

    /**
     * The key stroke of the key with the platform's menu shortcut modifier (Ctrl, or Command on
     * macOS).
     */
    protected static KeyStroke menuShortcut(int keyCode) {
        int modifier = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_DOWN_MASK : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        return KeyStroke.getKeyStroke(keyCode, modifier);
    }

    /**
     * Puts an action with that label and accelerator (may be null) into the action map.
     */
    protected final void putAction(String key, String label, KeyStroke accelerator, Runnable work) {
        Action action = new AbstractAction(label) {
            public void actionPerformed(ActionEvent e) {
                work.run();
            }
        };
        action.putValue(Action.ACCELERATOR_KEY, accelerator);
        actionMap.put(key, action);
    }

    private void putFocusOwnerAction(String key, String label, KeyStroke accelerator, String... targetKeys) {
        putAction(key, label, accelerator, () -> {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (owner instanceof JComponent) {
                for (String targetKey : targetKeys) {
                    Action target = ((JComponent) owner).getActionMap().get(targetKey);
                    if (target != null) {
                        target.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, targetKey));
                        return;
                    }
                }
            }
        });
    }

    public ActionMap getActionMap() {
        return actionMap;
    }

    public ApplicationUIManager getApplicationUIManager() {
        return uiManager;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * The name in window titles and the default about dialog.
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Whether {@link #exit} ends the Java VM once the application is closed (the default).
     */
    public void setExitOnClose(boolean exitOnClose) {
        this.exitOnClose = exitOnClose;
    }

    public void addLifecycleListener(ApplicationLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addMenuBarCustomizer(MenuBarCustomizer customizer) {
        menuBarCustomizers.add(customizer);
    }

    public void addToolBarCustomizer(ToolBarCustomizer customizer) {
        toolBarCustomizers.add(customizer);
    }

    List<MenuBarCustomizer> getMenuBarCustomizers() {
        return menuBarCustomizers;
    }

    List<ToolBarCustomizer> getToolBarCustomizers() {
        return toolBarCustomizers;
    }

    /**
     * The help the "help" action opens; the action is enabled once there is one.
     */
    public void setHelp(HelpSource help) {
        this.help = help;
        actionMap.get("help").setEnabled(help != null);
    }

    /**
     * Adds a page to the preferences dialog of the "preferences" action, which is enabled once
     * there is a page.
     */
    public void addPreferencesPane(String title, PreferencesPane pane) {
        preferencesPanes.put(title, pane);
        actionMap.get("preferences").setEnabled(true);
    }

    /**
     * Adds a factory asked, in the order added, for the data model of objects to open or create.
     */
    public void addDataModelFactory(BasicDataModelFactory factory) {
        dataModelFactories.add(factory);
    }

    public void addDataViewListener(DataViewAdapter listener) {
        dataViewListeners.add(listener);
    }

    /**
     * Starts the application: fires applicationOpening (a veto ends here, with no window), opens
     * each argument with {@link #openData} (errors are shown), shows an empty window if no
     * document opened, then fires applicationOpened.
     */
    public void run(String[] args) {
        ApplicationLifecycleEvent event = new ApplicationLifecycleEvent(this);
        try {
            for (ApplicationLifecycleListener listener : lifecycleListeners) {
                listener.applicationOpening(event);
            }
        } catch (ApplicationVetoException e) {
            return;
        }
        updateActions();
        if (args != null) {
            for (String arg : args) {
                if (arg != null) {
                    perform(() -> openData(arg));
                }
            }
        }
        onEdtUnchecked(() -> {
            if (uiManager.getWindowsUI().getDocumentWindows().isEmpty()) {
                showEmptyWindow(null);
            }
            return null;
        });
        for (ApplicationLifecycleListener listener : lifecycleListeners) {
            listener.applicationOpened(event);
        }
    }

    /**
     * Creates a document and shows it in a new window: null creates an empty document
     * ({@link #createNewDataModel}); anything else goes through {@link #createDataModel} and is
     * opened (a DataModel that already holds its data opens with nothing to read). Saving a new
     * document asks where.
     */
    public DataModel newData(Object data) throws DataModelException {
        DataModel model;
        if (data == null) {
            model = createNewDataModel();
        } else {
            model = createDataModel(data);
            if (model instanceof BasicDataModel) {
                ((BasicDataModel) model).openData();
            }
        }
        showData(model, true);
        return model;
    }

    /**
     * Opens the document the criteria names (a file, a data model...) and shows it in a new
     * window; when a document with the same criteria is open already, its window comes to the
     * front and its model is returned.
     */
    public DataModel openData(Object criteria) throws DataModelException {
        DataModel model = createDataModel(criteria);
        Document open = null;
        for (Document document : documents) {
            if (model.getCriteria() != null && model.getCriteria().equals(document.model.getCriteria())) {
                open = document;
            }
        }
        if (open != null) {
            Document existing = open;
            onEdt(() -> {
                existing.window.toFront();
                setFocused(existing);
                return null;
            });
            return existing.model;
        }
        if (model instanceof BasicDataModel) {
            ((BasicDataModel) model).openData();
        }
        showData(model, false);
        return model;
    }

    /**
     * Closes the document after {@link #confirmClose} agreed; returns false when it did not or
     * the document is not open.
     */
    public boolean closeData(DataModel model) {
        return onEdtUnchecked(() -> {
            Document document = find(model);
            if (document == null || !confirmClose(model)) {
                return false;
            }
            Rectangle bounds = document.window.getBounds();
            documents.remove(document);
            if (focused == document) {
                // The window activated next takes the focus; until then the latest document has it.
                setFocused(documents.isEmpty() ? null : documents.get(documents.size() - 1));
            }
            uiManager.getWindowsUI().disposeWindow(document.window);
            if (uiManager.getWindowsUI().getDocumentWindows().isEmpty()) {
                showEmptyWindow(bounds);
            }
            return true;
        });
    }

    /**
     * Closes the application: fires applicationClosing (a veto keeps it running), asks
     * {@link #confirmClose} for every document (a refusal keeps it running), disposes the
     * windows, fires applicationClosed and, when exitOnClose is set, ends the VM. Returns whether
     * the application closed.
     */
    public boolean exit() {
        return onEdtUnchecked(() -> {
            ApplicationLifecycleEvent event = new ApplicationLifecycleEvent(this);
            try {
                for (ApplicationLifecycleListener listener : lifecycleListeners) {
                    listener.applicationClosing(event);
                }
            } catch (ApplicationVetoException e) {
                return false;
            }
            for (Document document : documents) {
                if (!confirmClose(document.model)) {
                    return false;
                }
            }
            setFocused(null);
            documents.clear();
            for (DocumentWindow window : uiManager.getWindowsUI().getDocumentWindows()) {
                uiManager.getWindowsUI().disposeWindow(window);
            }
            for (ApplicationLifecycleListener listener : lifecycleListeners) {
                listener.applicationClosed(event);
            }
            if (exitOnClose) {
                System.exit(0);
            }
            return true;
        });
    }

    /**
     * The document a view shows, or null.
     */
    public DataModel getDataModel(DataView view) {
        for (Document document : documents) {
            if (document.view == view) {
                return document.model;
            }
        }
        return null;
    }

    /**
     * The view showing a document, or null when it is not open.
     */
    public DataView getDataView(DataModel model) {
        Document document = find(model);
        return document != null ? document.view : null;
    }

    public DataView getFocusedView() {
        Document document = focused;
        return document != null ? document.view : null;
    }

    public DataModel getFocusedModel() {
        Document document = focused;
        return document != null ? document.model : null;
    }

    /**
     * The window of the focused document, else the first application window, else null; the
     * parent of the application's dialogs.
     */
    public Window getRootWindow() {
        Document document = focused;
        if (document != null) {
            return document.window;
        }
        List<DocumentWindow> windows = uiManager.getWindowsUI().getDocumentWindows();
        return windows.isEmpty() ? null : windows.get(0);
    }

    /**
     * The data model for an object to open or create: the first factory's, else the object itself
     * when it is a DataModel.
     */
    protected DataModel createDataModel(Object object) throws DataModelException {
        for (BasicDataModelFactory factory : dataModelFactories) {
            DataModel model = factory.createDataModel(object);
            if (model != null) {
                return model;
            }
        }
        if (object instanceof DataModel) {
            return (DataModel) object;
        }
        throw new DataModelException("Cannot open " + object);
    }

    /**
     * The data model of a new, empty document: the factories' model for null, named "Untitled-n".
     */
    protected DataModel createNewDataModel() throws DataModelException {
        DataModel model = createDataModel(null);
        if (model instanceof BasicDataModel) {
            ((BasicDataModel) model).setName(nextUntitledName());
        }
        return model;
    }

    protected String nextUntitledName() {
        return "Untitled-" + (++untitledCount);
    }

    /**
     * Creates the view that shows the document.
     */
    protected abstract DataViewPane createDataView(DataModel model) throws DataModelException;

    /**
     * Whether the document may be closed; a modified {@link BasicDataModel} is closed only when
     * the user agrees to discard the changes.
     */
    protected boolean confirmClose(DataModel model) {
        if (model instanceof BasicDataModel && ((BasicDataModel) model).isModified()) {
            return JOptionPane.showConfirmDialog(getRootWindow(), "Discard the changes to " + model.getName() + "?",
                    applicationName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
        }
        return true;
    }

    /**
     * An icon for the windows of the document, or null for none; this application has none.
     */
    protected Icon getDataIcon(DataModel model) {
        return null;
    }

    /**
     * Lets the document's view store its edits into the document (before saving).
     */
    protected void updateDataModel(DataModel model) throws DataModelException {
        onEdt(() -> {
            Document document = find(model);
            if (document != null) {
                document.view.updateModel(model);
            }
            return null;
        });
    }

    /**
     * Whether the document was created by {@link #newData} and has not been saved since.
     */
    protected boolean isNewData(DataModel model) {
        Document document = find(model);
        return document != null && document.isNew;
    }

    /**
     * Records that the document was saved: it is no longer new and its window title follows its
     * name.
     */
    protected void dataSaved(DataModel model) {
        Document document = find(model);
        if (document != null) {
            document.isNew = false;
            SwingUtilities.invokeLater(() -> updateWindow(document));
        }
    }

    /**
     * Enables the actions that need a focused document ("close", "save", "saveAs", "print") when
     * there is one.
     */
    protected void updateActions() {
        boolean hasDocument = focused != null;
        for (String key : new String[]{"close", "save", "saveAs", "print"}) {
            Action action = actionMap.get(key);
            if (action != null) {
                action.setEnabled(hasDocument);
            }
        }
    }

    /**
     * Shows the message in an error dialog over the root window.
     */
    protected void showError(String message) {
        onEdtUnchecked(() -> {
            JOptionPane.showMessageDialog(getRootWindow(), message, applicationName, JOptionPane.ERROR_MESSAGE);
            return null;
        });
    }

    /**
     * Runs the work and shows the message of a DataModelException it throws.
     */
    protected void perform(Callable<?> work) {
        try {
            work.call();
        } catch (DataModelException e) {
            showError(e.getMessage());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            showError(String.valueOf(e));
        }
    }

    void windowActivated(DocumentWindow window) {
        setFocused(documentOf(window));
    }

    void windowClosing(DocumentWindow window) {
        Document document = documentOf(window);
        if (uiManager.getWindowsUI().getDocumentWindows().size() <= 1) {
            exit();
        } else if (document != null) {
            closeData(document.model);
        } else {
            uiManager.getWindowsUI().disposeWindow(window);
        }
    }

    private void showData(DataModel model, boolean isNew) throws DataModelException {
        onEdt(() -> {
            DataViewPane view = createDataView(model);
            DocumentWindow window = windowForNewDocument();
            if (window == null) {
                throw new DataModelException("The document shown was not closed, so " + model.getName() + " was not opened");
            }
            Document document = new Document(model, view, window, isNew);
            documents.add(document);
            view.setDataModel(model);
            view.setApplication(this);
            fire(document, DataViewAdapter::dataViewOpening);
            window.setView(view);
            view.initializeComponents(model);
            view.updateView(model);
            if (window.getDockingManager() != null) {
                window.getDockingManager().loadLayoutData();
            }
            updateWindow(document);
            window.setVisible(true);
            window.toFront();
            setFocused(document);
            return null;
        });
    }

    private DocumentWindow windowForNewDocument() {
        if (style == SINGLE_WINDOW_APPLICATION_STYLE && !documents.isEmpty() && !closeData(documents.get(0).model)) {
            return null;
        }
        for (DocumentWindow window : uiManager.getWindowsUI().getDocumentWindows()) {
            if (documentOf(window) == null) {
                return window;
            }
        }
        return uiManager.getWindowsUI().createWindow();
    }

    private void showEmptyWindow(Rectangle bounds) {
        DocumentWindow window = uiManager.getWindowsUI().createWindow();
        if (bounds != null) {
            window.setBounds(bounds);
        }
        window.setTitle(applicationName);
        window.setVisible(true);
    }

    private void updateWindow(Document document) {
        document.window.setTitle(applicationName + " - " + document.model.getName());
        Icon icon = getDataIcon(document.model);
        if (icon instanceof ImageIcon) {
            document.window.setIconImage(((ImageIcon) icon).getImage());
        }
    }

    private void print() {
        Document document = focused;
        if (document == null) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(document.model.getName());
        job.setPrintable(document.view.getPrintable());
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                showError("Printing failed: " + e.getMessage());
            }
        }
    }

    private void setFocused(Document document) {
        Document previous = focused;
        if (previous == document) {
            return;
        }
        focused = document;
        if (previous != null) {
            fire(previous, DataViewAdapter::dataViewDeactivated);
        }
        if (document != null) {
            fire(document, DataViewAdapter::dataViewActivated);
        }
        updateActions();
    }

    private void fire(Document document, BiConsumer<DataViewAdapter, DataViewEvent> callback) {
        DataViewEvent event = new DataViewEvent(this, document.view, document.window);
        for (DataViewAdapter listener : dataViewListeners) {
            callback.accept(listener, event);
        }
    }

    private Document find(DataModel model) {
        for (Document document : documents) {
            if (document.model == model) {
                return document;
            }
        }
        return null;
    }

    private Document documentOf(DocumentWindow window) {
        for (Document document : documents) {
            if (document.window == window) {
                return document;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> task) throws DataModelException {
        FutureTask<T> future = new FutureTask<>(task);
        if (SwingUtilities.isEventDispatchThread()) {
            future.run();
        } else {
            SwingUtilities.invokeLater(future);
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DataModelException("Interrupted while waiting for the event dispatch thread", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof DataModelException) {
                throw (DataModelException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static <T> T onEdtUnchecked(Callable<T> task) {
        try {
            return onEdt(task);
        } catch (DataModelException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An open document: its model, its view, its window, and whether it is new (never saved).
     */
    private static final class Document {
        final DataModel model;
        final DataViewPane view;
        final DocumentWindow window;
        boolean isNew;

        Document(DataModel model, DataViewPane view, DocumentWindow window, boolean isNew) {
            this.model = model;
            this.view = view;
            this.window = window;
            this.isNew = isNew;
        }
    }
}
