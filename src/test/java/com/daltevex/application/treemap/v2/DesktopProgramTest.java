/*
 * Runs the desktop program's main with command-line options and a data file, then checks through
 * the live windows that the options reached the treemap settings, look and feel and menus. It also
 * checks that the about box opens and closes and that exit stores the chosen look and feel. The
 * test changes process-wide state: user preferences, the docking layout node, a system property,
 * the default locale, the look and feel and static fields of TreeMap. It snapshots that state
 * first and restores it in finally. waitFor and onEdt run every probe of the Swing tree on the
 * event thread, polling until a result is non-null.
 */
package com.daltevex.application.treemap.v2;

import com.daltevex.application.treemap.v2.view.TreeMapDataView;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.settings.MTreeMapSettings;
import com.daltevex.util.swing.window.AboutPanel;
import com.daltevex.util.update.CheckForUpdateAction;
import com.daltevex.util.swing.window.SplashPanel;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.Resources;
import com.jidesoft.docking.DockableFrame;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * {@code TreeMap [options] datafile} shows the splash and a document window with the treemap and
 * the options applied, the about box opens and closes, and exit stores the look and feel in the
 * preferences (needs a display: run under xvfb-run).
 */
class DesktopProgramTest {

    @Test
    void startsWithOptionsShowsAboutAndSavesLookAndFeelOnExit(@TempDir Path dir) throws Exception {
        // Five rows in three regions, with Sales and Profit columns for the size and colour
        // options.
        Path data = dir.resolve("sales.txt");
        Files.writeString(data, "Region\tProduct\tSales\tProfit\nEast\tApples\t100\t10\nEast\tPears\t50\t-5\n"
                + "West\tApples\t80\t8\nWest\tPlums\t30\t3\nNorth\tPears\t60\t6\n");
        // A settings file that only chooses Sales as the size variable, passed with --settings.
        Path settings = dir.resolve("size.mtms");
        Files.writeString(settings, "<TreeMap><Configuration><Size variableName=\"Sales\"/></Configuration></TreeMap>");
        // TreeMap.mtms beside the program (its install folder) gives the default layout.
        Files.writeString(dir.resolve("TreeMap.mtms"), "<TreeMap><Layout><Rendering name=\"Flat\"/></Layout></TreeMap>");

        // Both preference nodes persist between runs, so each is snapshotted before any change and
        // restored in finally.
        Preferences preferences = TreeMapResource.getPreferences();
        Map<String, String> savedPreferences = snapshot(preferences);
        // A first start: no window layout saved by an earlier one.
        Preferences layout = Preferences.userNodeForPackage(DockableFrame.class).node("layouts/treemap");
        Map<String, String> savedLayout = snapshot(layout);
        // Cleared only after its snapshot, so the restore puts back what a real user had saved.
        layout.clear();
        Locale locale = Locale.getDefault();
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        // Cleared in finally, so later runs in this JVM do not look in the temporary folder.
        System.setProperty("install4j.appDir", dir.toString());
        // Of the look and feels here, only Metal takes the JIDE extension (on Linux the others
        // fail for want of the Windows look and feel): start from another one so --lf shows.
        UIManager.setLookAndFeel(new NimbusLookAndFeel());
        // A stored value other than metal, so finding metal after exit shows that --lf was applied
        // and stored.
        preferences.put("lookandfeel", "synthetica-blueice");
        List<Window> opened = new CopyOnWriteArrayList<>();
        // Records every window as it opens, so the splash can be checked after it may already be
        // gone; the list is copy-on-write because AWT adds to it on the event thread while the
        // test thread reads it.
        AWTEventListener windowOpened = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED) {
                opened.add(((WindowEvent) e).getWindow());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(windowOpened, AWTEvent.WINDOW_EVENT_MASK);
        TreeMapGUIApplication application = null;
        try {
            // Options: settings file, group by Region, colour by Profit, depth 1, expert mode, the
            // Metal look and feel, Chinese labels, and last the data file.
            TreeMap.main(new String[]{"--settings", settings.toString(), "--groupby", "Region", "--color", "Profit",
                    "--depth", "1", "--expert", "--lf", "metal", "--language", "zh", data.toString()});

            // Polls for up to about 30 seconds for a showing data view among all windows.
            TreeMapDataView view = waitFor(() -> find(TreeMapDataView.class, Window.getWindows()));
            application = (TreeMapGUIApplication) view.getApplication();
            // The splash counts as seen if an opened JWindow has a SplashPanel as its first
            // content component.
            assertTrue(opened.stream().anyMatch(w -> w instanceof JWindow && ((JWindow) w).getContentPane().getComponent(0) instanceof SplashPanel));
            // Keeps closing the application from ending the JVM, and with it the test run.
            application.setExitOnClose(false);
            // The view's data model wraps the MTreeMapModel whose settings show what each option
            // set.
            MTreeMapModel model = (MTreeMapModel) ((BasicDataModel) application.getDataModel(view)).getData();
            MTreeMapSettings treeMapSettings = model.getSettings();
            assertEquals(List.of("Region"), names(treeMapSettings.getGroupByVariablesSelection().getSelectedSet()));
            // Sales comes from the --settings file, the grouping and colour from the command-line
            // options.
            assertEquals("Sales", treeMapSettings.getSizeVariableSelection().getSelected().getName());
            assertEquals("Profit", treeMapSettings.getColorVariableSelection().getSelected().getName());
            // Depth and rendering are compared by identity with the factories' shared instances;
            // Flat comes from the TreeMap.mtms in the install folder.
            assertSame(DepthFactory.getInstance().get("1"), treeMapSettings.getDepth());
            assertSame(RenderingFactory.getInstance().get("Flat"), treeMapSettings.getRendering());
            assertEquals("Metal", UIManager.getLookAndFeel().getName());
            // Check for Updates reads its descriptor over HTTPS.
            Field updatesUrl = CheckForUpdateAction.class.getDeclaredField("updatesUrl");
            updatesUrl.setAccessible(true);
            assertTrue(((String) updatesUrl.get(application.getActionMap().get("update"))).startsWith("https://"));

            Window window = SwingUtilities.getWindowAncestor(view);
            // The checks on live components run on the event thread; an assertion that fails in
            // there is rethrown to the test by onEdt.
            onEdt(() -> {
                assertTrue(window.isShowing());
                // Expert mode adds the Layout menu, labelled in the language asked for.
                String layoutMenu = (String) ResourceBundle.getBundle(TreeMapResource.class.getName(), Locale.CHINESE).getObject("menu.layout.label");
                JMenuBar menuBar = find(JMenuBar.class, window);
                List<String> menus = new ArrayList<>();
                for (int i = 0; i < menuBar.getMenuCount(); i++) {
                    menus.add(menuBar.getMenu(i).getText());
                }
                assertTrue(menus.contains(layoutMenu), menus.toString());
                // The File menu names the program's own actions by their texts, not their keys.
                List<String> fileItems = new ArrayList<>();
                for (Component item : menuBar.getMenu(0).getMenuComponents()) {
                    if (item instanceof JMenuItem) {
                        fileItems.add(((JMenuItem) item).getText());
                    }
                }
                // The expected text is the reload action's name from the application's resources.
                assertTrue(fileItems.contains(Resources.getInstance(TreeMapGUIApplication.class).getString("reload.name")), fileItems.toString());
                Component treeMap = view.getCurrentView();
                // The treemap and the Configuration frame must be laid out at real sizes, not
                // merely present.
                assertTrue(treeMap.isShowing() && treeMap.getWidth() > 200 && treeMap.getHeight() > 200, treeMap.getSize().toString());
                DockableFrame configuration = find(DockableFrame.class, window);
                assertEquals("Configuration", configuration.getKey());
                assertTrue(configuration.isShowing() && configuration.getWidth() > 150, configuration.getSize().toString());
                return null;
            });

            // Help > About shows the about box over the window; a click on it closes it.
            TreeMapGUIApplication app = application;
            // Queued with invokeLater, so the test thread is not held while the about action runs;
            // the box is then found by polling.
            SwingUtilities.invokeLater(() -> app.getAboutAction().actionPerformed(new ActionEvent(window, 0, "about")));
            AboutPanel about = waitFor(() -> find(AboutPanel.class, Window.getWindows()));
            Window aboutBox = SwingUtilities.getWindowAncestor(about);
            // A synthetic single click at (5, 5) on the about panel.
            SwingUtilities.invokeAndWait(() -> about.dispatchEvent(new MouseEvent(about, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
            // waitFor needs a non-null result, so the probe returns the box once it is no longer
            // displayable.
            waitFor(() -> aboutBox.isDisplayable() ? null : aboutBox);

            // Exit stores the look and feel chosen for the next start.
            assertTrue(application.exit());
            application = null;
            assertFalse(window.isDisplayable());
            // The stored value is the --lf option as it was given, in lower case.
            assertEquals("metal", preferences.get("lookandfeel", null));
        } finally {
            // The cleanup runs whether or not the test passed: it exits any application still
            // open, disposes every window, and restores preferences, property, locale and look and
            // feel. It also resets TreeMap's static options so a later start in this JVM does not
            // see this run's values.
            Toolkit.getDefaultToolkit().removeAWTEventListener(windowOpened);
            if (application != null) {
                application.exit();
            }
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
            });
            restore(preferences, savedPreferences);
            restore(layout, savedLayout);
            System.clearProperty("install4j.appDir");
            Locale.setDefault(locale);
            UIManager.setLookAndFeel(lookAndFeel);
            TreeMap.expertMode = false;
            for (String name : new String[]{"fileSettings", "configurationElement", "layoutElement", "defaultSettings"}) {
                Field field = TreeMap.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Copies each key and value of one node; child nodes are left out.
     */
    private static Map<String, String> snapshot(Preferences node) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String key : node.keys()) {
            values.put(key, node.get(key, null));
        }
        return values;
    }

    /**
     * Clears the node first so keys the test added disappear, then writes the snapshot back and
     * flushes it to the backing store.
     */
    private static void restore(Preferences node, Map<String, String> values) throws Exception {
        node.clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            node.put(entry.getKey(), entry.getValue());
        }
        node.flush();
    }

    /**
     * Field names in iteration order, for comparing a selection with a list.
     */
    private static List<String> names(Iterable<TreeMapField> fields) {
        List<String> names = new ArrayList<>();
        for (TreeMapField field : fields) {
            names.add(field.getName());
        }
        return names;
    }

    /**
     * Polls on the event thread up to 300 times at 100 ms, about 30 seconds, returning the first
     * non-null result and failing with an AssertionError after that.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            T found = onEdt(condition);
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs the task on the event thread and rethrows its failure on the calling thread, an Error
     * as an Error and anything else as an Exception, so assertion failures inside fail the test.
     * It must not be called on the event thread, where invokeAndWait throws.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }

    /**
     * Depth-first search over the given components and their children for the first showing
     * instance; a match that is not showing is passed over, but its children are still searched.
     */
    private static <T> T find(Class<T> type, Component... components) {
        for (Component component : components) {
            if (type.isInstance(component) && component.isShowing()) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find(type, ((Container) component).getComponents());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
