/*
 * Drives the applet end to end through an applet host whose getCalls list records each page
 * function the applet calls. The first test checks that the page's calls (search, grouping,
 * algorithm, panels, context menu items, table loading) and the menu's reload reach the treemap
 * model and view. The second checks that choosing a sample while its server stalls leaves the
 * event thread free, and the third that the language parameter changes the menu texts. Each test
 * writes its data into a JUnit temporary folder and disposes the applet's window in finally. The
 * helpers poll or walk Swing trees instead of assuming timings.
 */
package com.daltevex.application.treemap.v2;

import applethost.AppletHost;
import com.daltevex.application.treemap.v2.action.ReloadAction;
import com.daltevex.application.treemap.v2.file.ImportFileFormat;
import com.daltevex.application.treemap.v2.file.TreeMapFileFormat;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.treemap.v2.MTreeMap;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts {@link TreeMapApplet} the way a page does, through the example host (needs a display: run
 * under xvfb-run), and calls its JavaScript-callable methods.
 */
class AppletTest {

    @Test
    void appletLoadsItsFileAndAnswersThePagesCalls(@TempDir Path dir) throws Exception {
        // Five countries in three regions: grouped by Region, the root has three children and the
        // leaves sit one level below them, which the await further down checks.
        Path file = dir.resolve("countries.txt");
        Files.writeString(file, "Region\tCountry\tPopulation\tGrowth\nEurope\tFrance\t67\t0.3\n"
                + "Europe\tGermany\t83\t0.1\nAsia\tJapan\t125\t-0.5\nAsia\tIndia\t1400\t1.0\nAfrica\tKenya\t54\t2.2\n");
        // A second, two-row table that the page loads later in place of the first.
        Path other = dir.resolve("cities.txt");
        Files.writeString(other, "City\tInhabitants\nParis\t2\nTokyo\t14\n");

        // The document base is the temporary folder; the parameters name the data file, its
        // format, the group, size and colour columns, and the page function the applet reports its
        // events to.
        AppletHost host = new AppletHost(dir.toUri().toURL(), Map.of("fileURL", file.toUri().toString(),
                "format", "TabDelimited", "groupBy", "Region", "size", "Population", "color", "Growth", "listener", "onTreeMap"));
        TreeMapApplet applet = (TreeMapApplet) host.start(TreeMapApplet.class.getName());
        try {
            // The test polls until the applet has called the page's listener with init before it
            // looks for the treemap.
            await(() -> host.getCalls().contains("onTreeMap[init]"));
            MTreeMap treeMap = find(MTreeMap.class, applet);
            MTreeMapModel model = treeMap.getModel();
            assertEquals("Population", model.getSettings().getSizeTreeMapField().getName());
            assertEquals("Growth", model.getSettings().getColorTreeMapField().getName());
            // Three regions at the root and a depth of two (region, then country) show the
            // grouping applied; the model is filled while the test runs, hence the wait.
            await(() -> model.getChildCount(model.getRoot()) == 3 && depth(model) == 2);
            // Counting rows from zero below the header and columns from zero, row 2, column 1 is
            // Japan's Country cell.
            assertEquals("Japan", applet.getValueAt(2, 1));

            // A search marks the leaves that do not match.
            applet.setSearch("Kenya");
            // Collects column 1 of each leaf the search leaves unfiltered; with Kenya searched,
            // only Kenya's leaf remains.
            List<Object> searched = new ArrayList<>();
            for (Object node : model.breadthFirstIterator(model.getRoot())) {
                if (model.isLeaf(node) && !model.getSearch().isFiltered(node)) {
                    searched.add(model.getValueAt(node, 1));
                }
            }
            assertEquals(List.of("Kenya"), searched);

            // Grouping and layout by the page's calls.
            applet.setGroupByByNames(new String[]{"Region", "Country"});
            // Grouping by Region, then Country adds a level, so the first path from the root is
            // region, country group, leaf.
            await(() -> depth(model) == 3);
            // Strip is set by name and read back through the default field settings' algorithm.
            applet.setAlgorithm("Strip");
            assertEquals("Strip", model.getSettings().getDefaultFieldSettings().getAlgorithm().toString());

            // Panels hide and show by name.
            SwingUtilities.invokeAndWait(() -> applet.setPanelVisible("Filters", false));
            assertFalse(applet.getDockingManager().getFrame("Filters").isShowing());
            SwingUtilities.invokeAndWait(() -> applet.setPanelVisible("Filters", true));
            assertTrue(applet.getDockingManager().getFrame("Filters").isShowing());

            // A context menu item calls the page's function with the selected nodes.
            SwingUtilities.invokeAndWait(() -> applet.addContextMenuItem("Tell the page", "onItem"));
            JMenuItem item = (JMenuItem) ((com.daltevex.treemap.v2.controller.DefaultMTreeMapController) treeMap.getController())
                    .getPopupMenu().getComponent(0);
            SwingUtilities.invokeAndWait(item::doClick);
            // No node is selected, so the page's function is called with an empty list, which the
            // host records as onItem[[]].
            assertTrue(host.getCalls().contains("onItem[[]]"), host.getCalls().toString());

            // The page loads another table and shows it.
            applet.setTableModel(applet.load(other.toUri().toString(), "TabDelimited"));
            assertNotSame(model, treeMap.getModel());
            assertEquals("Tokyo", applet.getValueAt(1, 0));

            // Reload from the File menu keeps the page's table, which has no source to read again.
            for (Component entry : applet.getJMenuBar().getMenu(0).getMenuComponents()) {
                if (entry instanceof JMenuItem && ((JMenuItem) entry).getAction() instanceof ReloadAction) {
                    SwingUtilities.invokeAndWait(((JMenuItem) entry)::doClick);
                }
            }
            // The page's table survives the reload, so Tokyo is still in row 1.
            assertEquals("Tokyo", applet.getValueAt(1, 0));
        } finally {
            // Disposing the applet's window ends its UI before the next test starts its own.
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(applet).dispose());
        }
    }

    @Test
    void appletStaysResponsiveWhileASampleLoadsFromASlowServer(@TempDir Path dir) throws Exception {
        // The model file is written in the program's own treemap format from the cities table, for
        // the stalling server to return as the sample.
        Path file = Files.writeString(dir.resolve("cities.txt"), "City\tInhabitants\nParis\t2\nTokyo\t14\n");
        File mtm = dir.resolve("sample.mtm").toFile();
        DataSource source = DataSourceFactory.getDataSource(file.toFile());
        new TreeMapFileFormat(DataSourceFactory.getTreeMapDataFormat(), TreeMap.getApplicationModel())
                .writeData(mtm, ImportFileFormat.createTreeMapModel(mtm, source, source.load(null), null));
        // The sample host is reached through this server as the proxy, which answers once released.
        CountDownLatch requested = new CountDownLatch(1);
        // requested opens once the server has received a request; released holds the answer back
        // until the finally block.
        CountDownLatch released = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, which is read back for the proxy
        // setting.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requested.countDown();
            try {
                // The handler blocks here, so the sample's load stays pending while the test
                // checks the event thread.
                released.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = Files.readAllBytes(mtm.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The standard http.proxyHost and http.proxyPort properties route the applet's plain HTTP
        // requests through the local server, whatever host the sample names; they affect the whole
        // JVM, so finally clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        AppletHost host = new AppletHost(dir.toUri().toURL(), Map.of("fileURL", file.toUri().toString(), "format", "TabDelimited"));
        TreeMapApplet applet = (TreeMapApplet) host.start(TreeMapApplet.class.getName());
        try {
            // Searches the whole menu bar, submenus included, for the sample's item by its text.
            JMenuItem sample = menuItem(applet.getJMenuBar(), "EM-DAT v. 12.07");
            SwingUtilities.invokeAndWait(sample::doClick);
            // Waits until the request reaches the server, so the load is known to be in progress.
            assertTrue(requested.await(30, TimeUnit.SECONDS));
            CountDownLatch ran = new CountDownLatch(1);
            // A task queued on the event thread must run within two seconds while the server still
            // holds its answer; had the load run on the event thread, the task would wait until
            // the answer came.
            SwingUtilities.invokeLater(ran::countDown);
            assertTrue(ran.await(2, TimeUnit.SECONDS));
        } finally {
            // The handler is released first, so server.stop, which waits up to one second for open
            // exchanges, and the pending load can finish.
            released.countDown();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(1);
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(applet).dispose());
        }
    }

    @Test
    void languageParameterSetsTheAppletsLanguage(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("cities.txt"), "City\tInhabitants\nParis\t2\nTokyo\t14\n");
        // Saved and restored in finally, so a default locale changed while the applet starts in zh
        // does not carry into other tests.
        Locale locale = Locale.getDefault();
        AppletHost host = new AppletHost(dir.toUri().toURL(), Map.of("fileURL", file.toUri().toString(), "format", "TabDelimited", "language", "zh"));
        TreeMapApplet applet = (TreeMapApplet) host.start(TreeMapApplet.class.getName());
        try {
            // The first menu's text must equal its label in the zh resources, showing the language
            // parameter was applied.
            assertEquals("文件", applet.getJMenuBar().getMenu(0).getText());
        } finally {
            Locale.setDefault(locale);
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(applet).dispose());
        }
    }

    /**
     * @return the levels below the root along the first children
     */
    private static int depth(MTreeMapModel model) {
        // Follows only the first child at each level, so it measures one path: 0 for a leaf root,
        // 1 when the root's first child is a leaf.
        int depth = 0;
        for (Object node = model.getRoot(); !model.isLeaf(node); depth++) {
            node = model.getChildren(node).iterator().next();
        }
        return depth;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds. Each round's empty invokeAndWait
        // waits until events already queued have run, and the final assertTrue fails the test on
        // timeout.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> { });
        }
        assertTrue(condition.call());
    }

    /**
     * Depth-first search of a menu tree through its sub-elements; returns the first item whose
     * text equals the one given, or null when none does.
     */
    private static JMenuItem menuItem(MenuElement element, String text) {
        for (MenuElement child : element.getSubElements()) {
            if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
                return (JMenuItem) child;
            }
            JMenuItem found = menuItem(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search of a component tree that starts with the given component itself; returns
     * the first instance of the type, showing or not, or null.
     */
    private static <T> T find(Class<T> type, Component component) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
