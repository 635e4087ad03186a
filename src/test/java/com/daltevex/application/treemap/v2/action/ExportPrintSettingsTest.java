/*
 * Drives the export, clipboard, print, settings and colour map jobs against one document. The
 * document is a four-row sales table opened once by the static setup, which also chooses its
 * variables before any test runs. Every test shares that application, view and model, so a test
 * that changes a setting either checks it against a file it exported itself or puts the setting
 * back. Most jobs go through choose, which fires an action on the event thread, waits for its file
 * chooser and approves a file in it. Print checks go through printPage instead, which renders a
 * Printable to a PostScript stream and then to an image.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.configuration.ColormapView;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.view.TreeMapDataView;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.treemap.EnhancedJLabel;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.logging.ConsoleLoggingOutput;
import com.daltevex.util.logging.Logging;
import com.jidesoft.app.framework.BasicDataModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.print.StreamPrintServiceFactory;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import nu.xom.Element;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Export, clipboard, print, settings and colour map jobs of the desktop program (expert mode, run
 * under xvfb-run), through the actions its menus run; file and print dialogs are answered in code,
 * the printer is a PostScript stream.
 */
class ExportPrintSettingsTest {

    /**
     * Static, so JUnit makes one directory for the whole class; files written by one test stay
     * visible to the others, which is why each test uses its own file names.
     */
    @TempDir
    static Path dir;
    /**
     * Set once in start and read by every test; none of the tests replaces them.
     */
    static TreeMapGUIApplication application;
    static TreeMapDataView view;
    static CalculatedMTreeMapModel model;

    @BeforeAll
    static void start() throws Exception {
        // Two regions with two names each, and one negative Profit; the text export test expects
        // five lines, which is this header plus the four rows.
        Path data = Files.writeString(dir.resolve("sales.txt"), "Region\tName\tSales\tProfit\n"
                + "East\talpha\t10\t1\nEast\tbeta\t20\t-2\nWest\tgamma\t30\t3\nWest\tdelta\t5\t4\n");
        // A static flag, so it is set before the application is built and cleared again in stop.
        TreeMap.expertMode = true;
        application = new TreeMapGUIApplication(new TreeMap(), null);
        application.setExitOnClose(false);
        // The data file's path is passed as the only argument, so the program opens it as the
        // focused document that the next two lines read.
        application.run(new String[]{data.toString()});
        view = (TreeMapDataView) application.getDataView(application.getFocusedModel());
        model = (CalculatedMTreeMapModel) ((BasicDataModel) application.getFocusedModel()).getData();
        // Runs on the event thread like the rest of the model changes. The fifth argument is the
        // one the settings tests later read back as the size variable.
        SwingUtilities.invokeAndWait(() -> model.setVariables(null, "Name", null, "Sales", "Sales", null));
        // Blocks until the treemap for these variables is ready.
        model.waitForTreeMapReady();
        // An empty task; once it has run, every event queued before it has been handled, so sizes
        // and painting have settled before any test reads them.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void stop() throws Exception {
        application.exit();
        // Cleared so the static flag does not carry over into other test classes run in the same
        // JVM.
        TreeMap.expertMode = false;
        // Disposes of every window still open, including dialogs a failed test left showing.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** Runs the action and answers its file dialog with the file, under the filter of its extension. */
    static void choose(Action action, Component source, File file) throws Exception {
        // Takes the text after the last dot, so "view.png" gives "png". A name with no dot gives
        // the whole name, because lastIndexOf returns -1.
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        // Counted down in finally, so the wait at the end returns even when the action throws; it
        // shows that the action finished, not that it worked.
        CountDownLatch done = new CountDownLatch(1);
        // Posted with invokeLater rather than invokeAndWait because the action blocks inside a
        // modal chooser, and the test thread has to stay free to answer it.
        SwingUtilities.invokeLater(() -> {
            try {
                action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
            } finally {
                done.countDown();
            }
        });
        JFileChooser[] chooser = new JFileChooser[1];
        // Polls up to 100 times at 100 ms, about ten seconds in all. Each scan runs on the event
        // thread, which keeps dispatching tasks while a modal dialog is open.
        for (int i = 0; i < 100 && chooser[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    // Takes the first showing dialog that holds a chooser. The null check keeps a
                    // later window from replacing it, and a dialog without a chooser leaves the
                    // slot empty so the polling goes on.
                    if (window instanceof JDialog && window.isShowing() && chooser[0] == null) {
                        chooser[0] = find(JFileChooser.class, window);
                    }
                }
            });
        }
        assertNotNull(chooser[0], "file dialog of " + action);
        SwingUtilities.invokeAndWait(() -> {
            for (FileFilter filter : chooser[0].getChoosableFileFilters()) {
                // Every choosable filter is cast to AbstractFileFilter, so a chooser with any
                // other kind of filter throws ClassCastException. If no filter's default extension
                // matches, the current filter stays selected.
                if (((AbstractFileFilter) filter).getDefaultExtension().equals(extension)) {
                    chooser[0].setFileFilter(filter);
                }
            }
            chooser[0].setSelectedFile(file);
            // Approving closes the dialog and returns control to the action, which then writes or
            // reads the file.
            chooser[0].approveSelection();
        });
        // Allows 30 seconds after approval for the action's work to end.
        assertTrue(done.await(30, TimeUnit.SECONDS), action + " finished");
    }

    /** The component, or the first one under it, of the type. */
    static <T> T find(Class<T> type, Component component) {
        // Searches depth first and checks the component itself before its children; returns null
        // if nothing in the tree has the type.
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

    /** The action of the first popup menu item with the label, of the component or one under it. */
    static Action popupAction(Component component, String label) {
        // Checks the component's own popup menu before its children. Only the direct items of a
        // popup are searched, and labels must match exactly.
        if (component instanceof JComponent && ((JComponent) component).getComponentPopupMenu() != null) {
            for (Component item : ((JComponent) component).getComponentPopupMenu().getComponents()) {
                if (item instanceof JMenuItem && label.equals(((JMenuItem) item).getText())) {
                    return ((JMenuItem) item).getAction();
                }
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                Action action = popupAction(child, label);
                if (action != null) {
                    return action;
                }
            }
        }
        return null;
    }

    static Image clipboardImage() throws Exception {
        // Checked first so that a clipboard without an image fails this assertion instead of
        // throwing UnsupportedFlavorException from getData.
        assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
        return (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
    }

    @Test
    void exportWritesEachFormatOfTheExportDialog() throws Exception {
        Action export = view.getActionMap().get("export");
        // Every format goes through the same dialog; the only difference is the filter that choose
        // picks from the extension.
        for (String extension : new String[]{"png", "jpg", "gif", "svg", "pdf", "ppt", "html", "txt"}) {
            choose(export, view, dir.resolve("view." + extension).toFile());
        }
        // The raster exports must match this component's size, not the size of the surrounding
        // view.
        Component treeMap = view.getCurrentView();
        for (String extension : new String[]{"png", "jpg", "gif"}) {
            BufferedImage image = ImageIO.read(dir.resolve("view." + extension).toFile());
            assertEquals(treeMap.getWidth(), image.getWidth(), extension);
            assertEquals(treeMap.getHeight(), image.getHeight(), extension);
        }
        DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
        // A Xerces feature: with it off, the parser does not fetch a DTD named in a doctype, so
        // parsing works offline.
        xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        assertEquals("svg", xml.newDocumentBuilder().parse(dir.resolve("view.svg").toFile()).getDocumentElement().getTagName());
        // The HTML is parsed as XML, so the export must also be well-formed XML and hold at least
        // one canvas element.
        assertEquals("canvas", xml.newDocumentBuilder().parse(dir.resolve("view.html").toFile()).getElementsByTagName("canvas").item(0).getNodeName());
        // Splitting on n occurrences gives n+1 pieces, or n when the text ends with one, so more
        // than four pieces means at least four fillRect calls, one per data row.
        assertTrue(Files.readString(dir.resolve("view.html")).split("fillRect").length > 4, "a rectangle per item");
        // ISO-8859-1 maps every byte to a character, so binary PDF content cannot make the read
        // fail the way a UTF-8 read would.
        assertTrue(Files.readString(dir.resolve("view.pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        try (FileInputStream in = new FileInputStream(dir.resolve("view.ppt").toFile())) {
            // The PowerPoint export must hold exactly one slide.
            assertEquals(1, new SlideShow(new HSLFSlideShow(in)).getSlides().length);
        }
        String text = Files.readString(dir.resolve("view.txt"));
        assertEquals(5, text.lines().count(), text);
        // Text values are quoted and numbers are not, with tabs between the fields.
        assertTrue(text.contains("\"gamma\"\t30\t3"), text);
    }

    @Test
    void svgExportClosesItsFile() throws Exception {
        Path svg = dir.resolve("closed.svg");
        choose(view.getActionMap().get("export"), view, svg.toFile());
        assertTrue(Files.size(svg) > 0);
        // the links of this process's open file descriptors name their files
        try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
            assertFalse(descriptors.anyMatch(descriptor -> {
                try {
                    // Links are compared with the absolute path. A descriptor that closes or
                    // cannot be read during the scan counts as no match.
                    return Files.readSymbolicLink(descriptor).equals(svg.toAbsolutePath());
                } catch (IOException e) {
                    return false;
                }
            }), "closed.svg is still open");
        }
    }

    /** Closes the overwrite question of an export to an existing file, which stays as it was. */
    @Test
    void closingTheOverwriteQuestionKeepsTheExistingFile() throws Exception {
        Window frame = application.getRootWindow();
        ColormapView legend = find(ColormapView.class, frame);
        // Each row holds an action, the component its event names as source, and a file name. The
        // popup actions come from the frame and the legend, so those two rows use them as the
        // source.
        Object[][] exports = {
                {view.getActionMap().get("export"), view, "kept.png"},
                {view.getActionMap().get("exportSettings"), view, "kept.mtms"},
                {popupAction(frame, "Export Colormap..."), frame, "kept.mtmc"},
                {popupAction(legend, "Export..."), legend, "kept-legend.png"}};
        for (Object[] export : exports) {
            // The file already exists with known content, so each export has to ask before
            // overwriting it.
            Path file = Files.writeString(dir.resolve((String) export[2]), "kept");
            // Runs on its own thread because choose blocks the test thread until the action ends,
            // and the question only shows up inside the action after the file is approved.
            Thread closer = new Thread(() -> {
                try {
                    JDialog[] question = new JDialog[1];
                    for (int i = 0; i < 100 && question[0] == null; i++) {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(() -> {
                            for (Window window : Window.getWindows()) {
                                // The chooser's dialog holds no JOptionPane, so only the question
                                // matches; if several match, the last one found wins.
                                if (window instanceof JDialog && window.isShowing() && find(JOptionPane.class, window) != null) {
                                    question[0] = (JDialog) window;
                                }
                            }
                        });
                    }
                    // WINDOW_CLOSING does what the title bar's close button does, so the export
                    // sees the question closed without an answer rather than a Yes or No.
                    SwingUtilities.invokeAndWait(() -> question[0].dispatchEvent(new WindowEvent(question[0], WindowEvent.WINDOW_CLOSING)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            closer.start();
            choose((Action) export[0], (Component) export[1], file.toFile());
            // Joined before the file is read, so the question has surely been handled by then.
            closer.join();
            assertEquals("kept", new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1), file.toString());
        }
    }

    @Test
    void copyPutsTheViewOnTheClipboardAsImage() throws Exception {
        // Replaces whatever is on the clipboard, so an image left by an earlier test cannot pass
        // the check below.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(""), null);
        // Called directly on the event thread, because copying shows no dialog.
        SwingUtilities.invokeAndWait(() -> view.getActionMap().get("exportToClipboard").actionPerformed(new ActionEvent(view, 0, null)));
        BufferedImage image = (BufferedImage) clipboardImage();
        assertEquals(view.getCurrentView().getWidth(), image.getWidth());
        // The unsigned shift keeps the alpha byte, from 0 to 255; a fully transparent middle pixel
        // would mean nothing was painted there.
        assertNotEquals(0, image.getRGB(image.getWidth() / 2, image.getHeight() / 2) >>> 24, "view painted");
    }

    /**
     * Prints the printable through a printer job on a PostScript stream, paints its first page on
     * an image of the job's default page, and returns two pixels of it, in the middle of the
     * component as scaled to fit the page: a tenth of its height above its bottom, and 5 points
     * below it.
     */
    static int[] printPage(Printable printable, Component component) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrinterJob job = PrinterJob.getPrinterJob();
        // Takes the first stream service that writes PostScript and points it at the in-memory
        // buffer, so no printer is needed.
        job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0].getPrintService(printed));
        job.setPrintable(printable);
        // Printed on the event thread because the printable paints Swing components;
        // assertDoesNotThrow turns a PrinterException into a test failure.
        SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> { job.print(); }));
        assertTrue(printed.toString(StandardCharsets.ISO_8859_1).startsWith("%!PS"), "PostScript printed");
        PageFormat format = job.defaultPage();
        // One pixel per point. TYPE_INT_RGB starts out black, so any pixel left unpainted reads as
        // 0.
        BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> assertEquals(Printable.PAGE_EXISTS, printable.print(page.createGraphics(), format, 0))));
        // The fit factor that keeps the aspect ratio. An imageable area of 468 by 648 and an 800
        // by 600 component give min(0.585, 1.08) = 0.585, so the component prints 468 wide and 351
        // tall.
        double scale = Math.min(format.getImageableWidth() / component.getWidth(), format.getImageableHeight() / component.getHeight());
        // Masking off the alpha leaves 0 only for black. Continuing the example with the imageable
        // area at 72,72: x = 72 + 234 = 306, the first y = 72 + 315.9 ≈ 387, and the second y = 72
        // + 351 + 5 = 428.
        return new int[]{page.getRGB((int) (format.getImageableX() + component.getWidth() * scale / 2), (int) (format.getImageableY() + component.getHeight() * scale * 0.9)) & 0xffffff,
                page.getRGB((int) (format.getImageableX() + component.getWidth() * scale / 2), (int) (format.getImageableY() + component.getHeight() * scale + 5)) & 0xffffff};
    }

    @Test
    void printPrintsTheViewFittedToAPage() throws Exception {
        // What the application's "print" hands to its printer job: the view, filling the page's width.
        int[] pixels = printPage(view.getPrintable(), view.getCurrentView());
        assertNotEquals(0, pixels[0], "view printed down to its bottom");
        // The page image starts out black, so 0 here means nothing was drawn 5 points below the
        // scaled view.
        assertEquals(0, pixels[1], "nothing printed below it");
    }

    @Test
    void settingsExportedThenImportedRestoreAChangedSetting() throws Exception {
        File file = dir.resolve("view.mtms").toFile();
        // Exported before the change, so the file holds the original size variable.
        choose(view.getActionMap().get("exportSettings"), view, file);
        TreeMapField size = model.getSettings().getSizeVariableSelection().getSelected();
        SwingUtilities.invokeAndWait(() -> model.setVariables(null, null, null, null, "Profit", null));
        // Makes sure the change really happened; without it, the restore check below would pass
        // even if the import did nothing.
        assertNotEquals(size, model.getSettings().getSizeVariableSelection().getSelected());
        choose(view.getActionMap().get("importSettings"), view, file);
        assertEquals(size, model.getSettings().getSizeVariableSelection().getSelected());
    }

    @Test
    void settingsImportedFindAColumnGivenByItsIndexAlone() throws Exception {
        // Only the index is given, with no name. Counting from 0 over Region, Name, Sales and
        // Profit, index 3 is Profit.
        File file = Files.writeString(dir.resolve("index.mtms"),
                "<TreeMap><Configuration><Size variableIndex=\"3\"/></Configuration></TreeMap>").toFile();
        // Starts from Sales, so the import has to switch the size variable to pass.
        SwingUtilities.invokeAndWait(() -> model.setVariables(null, null, null, null, "Sales", null));
        choose(view.getActionMap().get("importSettings"), view, file);
        assertEquals(model.getTreeMapField("Profit"), model.getSettings().getSizeVariableSelection().getSelected());
        // Puts Sales back so the shared model is left as this test found it.
        SwingUtilities.invokeAndWait(() -> model.setVariables(null, null, null, null, "Sales", null));
    }

    @Test
    void settingsExportedThenImportedKeepTheHeaderEffectApartFromTheLabelingEffect() throws Exception {
        File file = dir.resolve("effects.mtms").toFile();
        TreeMapFieldSettings region = model.getSettings().getFieldSettings(model.getTreeMapField("Region"));
        // Two different effects, so an import that swapped or merged them would show.
        SwingUtilities.invokeAndWait(() -> {
            region.setLabelingEffect(EnhancedJLabel.Effect.Shadow);
            region.setHeaderEffect(EnhancedJLabel.Effect.Glow);
        });
        choose(view.getActionMap().get("exportSettings"), view, file);
        // Only the header effect is reset; after the import both effects must again match what was
        // exported.
        SwingUtilities.invokeAndWait(() -> region.setHeaderEffect(EnhancedJLabel.Effect.None));
        choose(view.getActionMap().get("importSettings"), view, file);
        assertEquals(EnhancedJLabel.Effect.Glow, region.getHeaderEffect());
        assertEquals(EnhancedJLabel.Effect.Shadow, region.getLabelingEffect());
    }

    @Test
    void settingsExportThatCannotWriteItsFileIsReported() throws Exception {
        List<Throwable> reported = new CopyOnWriteArrayList<>();
        // Replaces the logging output with one that records each throwable handed to process
        // instead of showing it.
        Logging.getInstance().setOutput(new ConsoleLoggingOutput("Logging", false, false) {
            @Override
            public void process(Component parent, Throwable throwable) {
                reported.add(throwable);
            }
        });
        try {
            // The parent folder does not exist, so writing the settings file has to fail.
            choose(view.getActionMap().get("exportSettings"), view, dir.resolve("no such folder").resolve("view.mtms").toFile());
        } finally {
            // Restores a plain console output even when choose fails, so later tests are not
            // recorded.
            Logging.getInstance().setOutput(new ConsoleLoggingOutput("Logging", false, false));
        }
        // Exactly one report: the failure is neither silent nor reported twice.
        assertEquals(1, reported.size(), reported.toString());
    }

    @Test
    void colorMapExportImportRestoresTheMapAndTheLegendCopiesExportsAndPrints() throws Exception {
        Window window = application.getRootWindow();
        // The predefined map of the Sales column, looked up by the column's index.
        MutableColorMap colorMap = model.getPredefinedColorMap(model.getTreeMapField("Sales").getIndex());
        File file = dir.resolve("sales.mtmc").toFile();
        choose(popupAction(window, "Export Colormap..."), window, file);
        SwingUtilities.invokeAndWait(() -> {
            // Changes two properties so the import has something to undo.
            colorMap.setInverted(true);
            colorMap.getInterval().setStart(10);
        });
        choose(popupAction(window, "Import Colormap..."), window, file);
        assertFalse(colorMap.isInverted());
        // The exported interval starts at 5, which matches the smallest Sales value in the data.
        assertEquals(5, colorMap.getInterval().getStart());

        // The legend's popup menu: copy, export, print.
        ColormapView legend = find(ColormapView.class, window);
        SwingUtilities.invokeAndWait(() -> popupAction(legend, "Copy to Clipboard").actionPerformed(new ActionEvent(legend, 0, null)));
        assertEquals(legend.getWidth(), clipboardImage().getWidth(null));
        File png = dir.resolve("legend.png").toFile();
        choose(popupAction(legend, "Export..."), legend, png);
        assertEquals(legend.getHeight(), ImageIO.read(png).getHeight());
        // What the print action hands to its printer job once its dialogs are confirmed.
        Method createPrintable = PrintComponentAction.class.getDeclaredMethod("createPrintable");
        createPrintable.setAccessible(true);
        int[] pixels = printPage((Printable) createPrintable.invoke(popupAction(legend, "Print...")), legend);
        assertNotEquals(0, pixels[0], "legend printed");
    }

    @Test
    void categoricalColorMapExportedThenImportedKeepsItsMissingValuesColor() {
        // What the colour map panel's export and import do with a categorical map.
        int region = model.getTreeMapField("Region").getIndex();
        // Runs on the test thread and uses the model's own save and load calls, with no dialog
        // involved.
        MutableColorMap colorMap = model.getCategoricalColorMap(region);
        colorMap.setNullColor(Color.MAGENTA);
        Element saved = model.saveCategoricalColorMap(colorMap);
        colorMap.setNullColor(Color.LIGHT_GRAY);
        // loadColormap names the kind of map it loaded from the saved element.
        assertEquals("categorical", model.loadColormap(region, saved));
        assertEquals(Color.MAGENTA, colorMap.getNullColor());
    }

    @Test
    void legendExportWritesAJpeg() throws Exception {
        ColormapView legend = find(ColormapView.class, application.getRootWindow());
        File jpg = dir.resolve("legend.jpg").toFile();
        choose(popupAction(legend, "Export..."), legend, jpg);
        // JPEG export through the legend's popup; the image height must match the legend's.
        assertEquals(legend.getHeight(), ImageIO.read(jpg).getHeight());
    }
}
