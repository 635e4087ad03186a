/*
 * Opens documents in the desktop treemap program through its own actions and answers their dialogs
 * from the test thread. A listener registered before the program runs adds the data model of each
 * view that opens to the queue. fire clears that queue and posts the action, fireAndAnswer also
 * approves a file in the chooser, and awaitDocument takes the next model, keeps it in last and
 * unwraps its treemap model. Local HTTP, H2 and IMAP servers serve the remote sources, and
 * slowLink delays their connections to check that the event thread keeps running. Every open
 * document is closed after each test.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.file.ImportFileFormat;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.data.db.DatabaseDriverFactory;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.data.source.IMAPDataSource;
import com.daltevex.data.table.YahooFinanceTableModel;
import com.daltevex.data.table.YahooIndustryBrowserTableModel;
import com.daltevex.treemap.TreeMapField;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.DataViewAdapter;
import com.jidesoft.app.framework.gui.DataViewEvent;
import com.sun.net.httpserver.HttpServer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.RootPaneContainer;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import yahoo.YahooStandIn;

/**
 * Opening files, URLs, directories, databases, mailboxes and quotes, saving and reloading in the
 * desktop program, run through its own actions: each is fired the way its menu item fires it, and
 * the dialog it brings up is answered from here.
 */
@Timeout(60)
class OpenAndSaveTest {

    /**
     * Built and run once in start and shared by every test.
     */
    private static TreeMapGUIApplication app;
    /** The documents opened and not yet awaited, and the one awaited last. */
    private static final BlockingQueue<DataModel> opened = new LinkedBlockingQueue<>();
    /**
     * Written only by awaitDocument; tests cast it to FileDataModel or read the name it was given.
     */
    private static DataModel last;

    /**
     * Static, so one directory serves the whole class and file names must differ between tests.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        TreeMap.expertMode = true;
        app = new TreeMapGUIApplication(new TreeMap(), null);
        app.setExitOnClose(false);
        // Registered before run, so no opening can be missed; tests read the models through opened
        // and awaitDocument.
        app.addDataViewListener(new DataViewAdapter() {
            @Override
            public void dataViewOpening(DataViewEvent event) {
                // The queue is thread-safe, so the event thread can add to it while the test
                // thread polls.
                opened.add(app.getDataModel(event.getDataView()));
            }
        });
        // No arguments, so the program starts with no document open.
        app.run(new String[0]);
    }

    /** Each test starts with no document open, so the one it opens has the focus. */
    @AfterEach
    void closeDocuments() {
        // Repeats while any document has the focus. assertTrue fails the test, and so ends the
        // loop, if a close is refused.
        for (DataModel model; (model = app.getFocusedModel()) != null; ) {
            assertTrue(app.closeData(model));
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // Disposes of every window, including dialogs a failed test left showing.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        TreeMap.expertMode = false;
    }

    @Test
    void opensTabAndCommaTextThroughTheOpenDialog() throws Exception {
        final File tab = write("sales.txt", "Region\tAmount\nNorth\t10\nSouth\t20\nEast\t30\n");
        final File csv = write("sales.csv", "Region,Amount\nNorth,10\nSouth,20\n");

        // rows counts data rows, so the header line is not counted.
        assertEquals(3, rows(fire(app.getActionMap().get("open"), tab)));
        final CalculatedMTreeMapModel model = fire(app.getActionMap().get("open"), csv);
        assertEquals(2, rows(model));
        // Column 1 is named from the CSV header, so the comma file's first line is read as the
        // header too.
        assertEquals("Amount", model.getOriginalTableModel().getColumnName(1));
    }

    @Test
    void opensATableWithoutRows() throws Exception {
        final List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Installed on the event thread itself, so exceptions thrown by tasks run there are
        // collected instead of only printed.
        SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e)));
        try {
            final CalculatedMTreeMapModel model = fire(app.getActionMap().get("open"), write("empty.txt", "Region\tAmount\n"));
            assertEquals(0, rows(model));
            // the tree table fits its columns once the layout is done, on the event thread
            model.waitForTreeMapReady();
            // Gives layout work that runs after the load a second to happen; the empty task after
            // it flushes anything still queued.
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            // Null hands uncaught exceptions on the event thread back to the default handling.
            SwingUtilities.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
        }
        // Equal to List.of() only when nothing was thrown.
        assertEquals(List.of(), thrown);
    }

    @Test
    void savesAsMtmAndSavesAgainThenOpensTheMtm() throws Exception {
        fire(app.getActionMap().get("open"), write("budget.txt", "Item\tCost\nA\t1\nB\t2\n"));
        final File mtm = dir.resolve("budget-saved.mtm").toFile();

        // Answers the chooser and returns without waiting for a document, because saving opens
        // none.
        fireAndAnswer(app.getActionMap().get("saveAs"), mtm);
        // Polls until the archive has bytes, since saving may finish after the chooser closes.
        await(() -> mtm.length() > 0 ? mtm : null);
        SwingUtilities.invokeAndWait(() -> { });
        // last is still the document opened at the start of this test, and Save As must have moved
        // it onto the new file.
        final FileDataModel document = (FileDataModel) last;
        assertEquals(mtm.getAbsoluteFile(), document.getFile().getAbsoluteFile());

        // Deleted so the plain save has to write the archive again to the file the document now
        // names.
        assertTrue(mtm.delete());
        // Save shows no dialog, so it runs straight on the event thread and the file can be
        // checked as soon as this returns.
        SwingUtilities.invokeAndWait(() -> app.getActionMap().get("save").actionPerformed(new ActionEvent(app, 0, "save")));
        try (ZipFile zip = new ZipFile(mtm)) {
            assertNotNull(zip.getEntry("datasource.ser"));
            assertNotNull(zip.getEntry("treemap.xml"));
        }
        // Closed first so that opening the archive makes a new document rather than finding this
        // one.
        assertTrue(app.closeData(document));
        final CalculatedMTreeMapModel reopened = fire(app.getActionMap().get("open"), mtm);
        assertEquals(2, rows(reopened));
        assertEquals("Cost", reopened.getOriginalTableModel().getColumnName(1));
    }

    @Test
    void aSaveThatCannotWriteItsFileFailsAndKeepsTheDocumentsFile() throws Exception {
        final File text = write("locked.txt", "Item\tCost\nA\t1\n");
        fire(app.getActionMap().get("open"), text);
        final FileDataModel document = (FileDataModel) last;
        // a folder where the archive should go makes writing it fail
        final File blocked = Files.createDirectory(dir.resolve("blocked.mtm")).toFile();

        // Calls saveDataAs directly rather than the action, so the exception reaches the test.
        assertThrows(DataModelException.class, () -> app.saveDataAs(document, blocked, app.getFileFormat()));
        assertEquals(text.getAbsoluteFile(), document.getFile().getAbsoluteFile());
    }

    @Test
    void opensAnMtmFromAUrl() throws Exception {
        final File mtm = dir.resolve("served.mtm").toFile();
        // Builds an archive from a three-row text file so the server has something to serve.
        final DataSource source = DataSourceFactory.getDataSource(write("served.txt", "K\tV\nx\t1\ny\t2\nz\t3\n"));
        app.getFileFormat().writeData(mtm, ImportFileFormat.createTreeMapModel(mtm, source, source.load(null), null));
        // Port 0 on the loopback address lets the system pick a free port.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context matches every path under /treemap/, and each request gets the whole archive.
        server.createContext("/treemap/", exchange -> {
            final byte[] body = Files.readAllBytes(mtm.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // %20 encodes the space in the path; the document is expected to be named "Sample
            // Set.mtm".
            final URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/treemap/Sample%20Set.mtm");
            // No file is given, so no chooser is answered.
            final CalculatedMTreeMapModel model = fire(new URLOpenAction(app, "Sample Set", url, null), null);
            assertEquals(3, rows(model));
            assertEquals("Sample Set.mtm", last.getName());
        } finally {
            // Stops at once, with no grace period for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void opensADirectory() throws Exception {
        final File folder = Files.createDirectory(dir.resolve("listing")).toFile();
        Files.writeString(folder.toPath().resolve("a.txt"), "alpha");
        Files.writeString(folder.toPath().resolve("b.txt"), "beta");

        // Found by type in the menu bar, since the test has no key for this action.
        final CalculatedMTreeMapModel model = fire(menuAction(OpenDirectoryAction.class), folder);
        // One row per file in the folder.
        assertEquals(2, rows(model));
        // The document takes the folder's name with .mtm added.
        assertEquals("listing.mtm", last.getName());
    }

    @Test
    void opensADatabaseQuery() throws Exception {
        fire(app.getActionMap().get("Open Database..."));
        // The database dialog is the showing dialog that holds a text area.
        final JDialog dialog = await(() -> showing(JDialog.class, JTextArea.class));
        SwingUtilities.invokeAndWait(() -> {
            all(dialog, JComboBox.class).get(0).setSelectedItem(DatabaseDriverFactory.find("JDBC"));
            // An in-memory H2 URL, so no database has to exist beforehand.
            textFields(dialog).get(0).setText("jdbc:h2:mem:");
            // An inline VALUES table with three rows and two columns.
            all(dialog, JTextArea.class).get(0).setText("SELECT * FROM (VALUES ('a', 1), ('b', 2), ('c', 3)) AS T(NAME, N)");
            button(dialog, "Open").doClick();
        });
        assertEquals(3, rows(awaitDocument()));
        // Waits until the dialog has been hidden after the document opened.
        await(() -> dialog.isShowing() ? null : dialog);
    }

    @Test
    void opensAnImapMailbox() throws Exception {
        // A dynamic port, so the IMAP server does not clash with other servers on the machine.
        final GreenMail mail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
        mail.start();
        try {
            // One user with one message, so the mailbox opens as a single row.
            mail.setUser("bob@localhost", "bob", "secret").deliver(
                    GreenMailUtil.createTextEmail("bob@localhost", "alice@localhost", "Hello", "Hi", mail.getImap().getServerSetup()));
            fire(app.getActionMap().get("Open Mailbox..."));
            // The mail dialog is the showing dialog that holds a spinner, which it uses for the
            // port.
            final JDialog dialog = await(() -> showing(JDialog.class, JSpinner.class));
            SwingUtilities.invokeAndWait(() -> {
                all(dialog, JComboBox.class).get(0).setSelectedItem(IMAPDataSource.ConnectionSecurity.NONE);
                all(dialog, JSpinner.class).get(0).setValue(mail.getImap().getPort());
                // Plain text fields are counted in depth-first order, the host first and then the
                // user.
                textFields(dialog).get(0).setText("127.0.0.1");
                textFields(dialog).get(1).setText("bob");
                all(dialog, JPasswordField.class).get(0).setText("secret");
                button(dialog, "Open").doClick();
            });
            final CalculatedMTreeMapModel model = awaitDocument();
            assertEquals(1, rows(model));
            // Column 2 of the mail table is expected to hold the subject, "Hello".
            assertEquals("Hello", model.getOriginalTableModel().getValueAt(0, 2));
            // The document is named after the host with .mtm added.
            assertEquals("127.0.0.1.mtm", last.getName());
            // Hidden here because the test expects the mail dialog to stay up after the open.
            SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        } finally {
            mail.stop();
        }
    }

    @Test
    void slowServersLeaveTheWindowsResponsiveWhileTheyLoad() throws Exception {
        final File mtm = dir.resolve("slow.mtm").toFile();
        final DataSource source = DataSourceFactory.getDataSource(write("slow.txt", "K\tV\nx\t1\ny\t2\n"));
        app.getFileFormat().writeData(mtm, ImportFileFormat.createTreeMapModel(mtm, source, source.load(null), null));
        final HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/treemap/", exchange -> {
            final byte[] body = Files.readAllBytes(mtm.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        // Port 0 picks a free port, and -ifNotExists lets the remote URL create the database
        // mem:slow.
        final org.h2.tools.Server database = org.h2.tools.Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
        final GreenMail mail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
        mail.start();
        try {
            // an online sample
            CountDownLatch connected = new CountDownLatch(1);
            CountDownLatch released = new CountDownLatch(1);
            // The link forwards to the web server. Closing it at the end of the block makes its
            // accept loop fail, and that thread then ends silently.
            try (ServerSocket link = slowLink(web.getAddress().getPort(), connected, released)) {
                // The URL names the link's port, so the download has to pass through the delay.
                fire(new URLOpenAction(app, "Slow Set", new URL("http://localhost:" + link.getLocalPort() + "/treemap/Slow%20Set.mtm"), null));
                assertTrue(eventThreadAnswers(connected, released));
                assertEquals(2, rows(awaitDocument()));
            }

            // a database query
            connected = new CountDownLatch(1);
            released = new CountDownLatch(1);
            try (ServerSocket link = slowLink(database.getPort(), connected, released)) {
                // The JDBC URL also goes through the link, not straight to the database port.
                final String url = "jdbc:h2:tcp://127.0.0.1:" + link.getLocalPort() + "/mem:slow";
                fire(app.getActionMap().get("Open Database..."));
                final JDialog dialog = await(() -> showing(JDialog.class, JTextArea.class));
                SwingUtilities.invokeAndWait(() -> {
                    all(dialog, JComboBox.class).get(0).setSelectedItem(DatabaseDriverFactory.find("JDBC"));
                    textFields(dialog).get(0).setText(url);
                    all(dialog, JTextArea.class).get(0).setText("SELECT * FROM (VALUES ('a', 1), ('b', 2)) AS T(NAME, N)");
                    button(dialog, "Open").doClick();
                });
                assertTrue(eventThreadAnswers(connected, released));
                assertEquals(2, rows(awaitDocument()));
            }

            // a mailbox
            mail.setUser("carol@localhost", "carol", "secret").deliver(
                    GreenMailUtil.createTextEmail("carol@localhost", "alice@localhost", "Hello", "Hi", mail.getImap().getServerSetup()));
            connected = new CountDownLatch(1);
            released = new CountDownLatch(1);
            try (ServerSocket link = slowLink(mail.getImap().getPort(), connected, released)) {
                fire(app.getActionMap().get("Open Mailbox..."));
                final JDialog dialog = await(() -> showing(JDialog.class, JSpinner.class));
                SwingUtilities.invokeAndWait(() -> {
                    all(dialog, JComboBox.class).get(0).setSelectedItem(IMAPDataSource.ConnectionSecurity.NONE);
                    // The spinner is set to the link's port, not the mail server's port.
                    all(dialog, JSpinner.class).get(0).setValue(link.getLocalPort());
                    textFields(dialog).get(0).setText("127.0.0.1");
                    textFields(dialog).get(1).setText("carol");
                    all(dialog, JPasswordField.class).get(0).setText("secret");
                    button(dialog, "Open").doClick();
                });
                assertTrue(eventThreadAnswers(connected, released));
                assertEquals(1, rows(awaitDocument()));
                SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
            }
        } finally {
            web.stop(0);
            database.stop();
            mail.stop();
        }
    }

    @Test
    void opensYahooIndexQuotesAndTheIndustryBrowser() throws Exception {
        // A local HTTP server that serves the companies CSV; the path is relative to the working
        // directory.
        final HttpServer server = YahooStandIn.start(0, Paths.get("stubs/yahoo/companies.csv"));
        final String base = "http://localhost:" + server.getAddress().getPort();
        // These properties are expected to point the quote and browser table models at the local
        // server; both are cleared in finally.
        System.setProperty(YahooFinanceTableModel.URL_PROPERTY, base);
        System.setProperty(YahooIndustryBrowserTableModel.URL_PROPERTY, base + "/p/");
        try {
            // The index is expected to load as 27 rows from the served data.
            assertEquals(27, rows(fire(app.getActionMap().get("Dow Jones Industrial Average"), null)));
            assertEquals("Dow Jones Industrial Average.mtm", last.getName());
            // The industry browser only has to load at least one row.
            assertTrue(rows(fire(app.getActionMap().get("Industry Browser"), null)) > 0);
        } finally {
            server.stop(0);
            System.clearProperty(YahooFinanceTableModel.URL_PROPERTY);
            System.clearProperty(YahooIndustryBrowserTableModel.URL_PROPERTY);
        }
    }

    @Test
    void reloadAndEditVariablesItemsDoNothingBeforeADocumentIsSet() {
        // Both actions are built with null where a document would be, and the items are clicked
        // with no document set.
        for (Action action : new Action[]{new ReloadAction(null, null, app.getApp().getResourcesModel()), new EditVariablesAction(null)}) {
            final JMenuItem item = new JMenuItem(action);
            // doClick fires the action on the current thread; the item must not throw.
            assertDoesNotThrow(() -> item.doClick());
        }
    }

    @Test
    void reloadsTheFileAfterItChanged() throws Exception {
        final File file = write("growing.txt", "Name\tSize\na\t1\n");
        final CalculatedMTreeMapModel model = fire(app.getActionMap().get("open"), file);
        assertEquals(1, rows(model));
        // Rewritten with three rows after the open, so only a reload can show them.
        Files.writeString(file.toPath(), "Name\tSize\na\t1\nb\t2\nc\t3\n");

        final Window window = SwingUtilities.getWindowAncestor((Component) app.getDataView(last));
        // The window of this document is made active before reload runs, and the next line waits
        // until focus has actually moved.
        SwingUtilities.invokeAndWait(window::requestFocus);
        await(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == window ? window : null);
        SwingUtilities.invokeAndWait(() -> app.getActionMap().get("reload").actionPerformed(new ActionEvent(app, 0, "reload")));
        // The same model object now reports three rows, so the reload updated it in place.
        assertEquals(3, rows(model));
    }

    @Test
    void reloadTakesTheNumericRangesFromTheChangedFile() throws Exception {
        final File file = write("ranges.txt", "Name\tSize\na\t1\nb\t2\n");
        final CalculatedMTreeMapModel model = fire(app.getActionMap().get("open"), file);
        final TreeMapField size = model.getTreeMapField("Size");
        assertEquals(2.0, model.getNumericMax(size));
        Files.writeString(file.toPath(), "Name\tSize\na\t1\nb\t2\nc\t30\n");

        // Called directly on the model and on the event thread; the new row raises the maximum
        // from 2 to 30.
        SwingUtilities.invokeAndWait(() -> model.reload(null));
        assertEquals(30.0, model.getNumericMax(size));
    }

    /**
     * A loopback port standing for a slow network in front of the target port: each connection is
     * accepted at once (counting down connected) but passed on only once released.
     */
    private static ServerSocket slowLink(int target, CountDownLatch connected, CountDownLatch released) throws Exception {
        // A backlog of 50, and port 0 on the loopback address for a free port.
        final ServerSocket link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            // Ends only when accept throws after the link closes; daemon swallows that exception.
            while (true) {
                final Socket client = link.accept();
                connected.countDown();
                // Each connection waits here until released; because the latch stays at zero
                // afterwards, later connections pass straight through.
                released.await();
                daemon(() -> {
                    // Both sockets close once the copy from client to server ends.
                    try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), target)) {
                        // The other direction runs on its own thread. shutdownOutput tells the
                        // client the server has finished sending.
                        daemon(() -> {
                            server.getInputStream().transferTo(client.getOutputStream());
                            client.shutdownOutput();
                            return null;
                        });
                        return client.getInputStream().transferTo(server.getOutputStream());
                    }
                });
            }
        });
        return link;
    }

    private static void daemon(Callable<?> task) {
        final Thread thread = new Thread(() -> {
            try {
                task.call();
            } catch (Exception e) {
                // the link or one of its connections closed
            }
        });
        // Daemon threads, so forwarders left blocked do not keep the JVM alive after the tests
        // end.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Once a load has reached its slow link, whether the event thread still runs a task within two
     * seconds; then releases the link.
     */
    private static boolean eventThreadAnswers(CountDownLatch connected, CountDownLatch released) throws Exception {
        // Up to 30 seconds for the load to reach the link before the test gives up.
        assertTrue(connected.await(30, TimeUnit.SECONDS), "the load did not reach the server");
        final CountDownLatch ran = new CountDownLatch(1);
        // A task posted behind whatever the load put on the event thread; it runs within two
        // seconds only if nothing there is blocking.
        SwingUtilities.invokeLater(ran::countDown);
        final boolean answered = ran.await(2, TimeUnit.SECONDS);
        // Released even when the answer is false, so the load can still finish and its document be
        // awaited.
        released.countDown();
        return answered;
    }

    private static File write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    private static int rows(CalculatedMTreeMapModel model) {
        // The table as it was loaded; rows exclude the header line.
        return model.getOriginalTableModel().getRowCount();
    }

    /** Fires the action, picks the file (if given) in the chooser it shows, and waits for the new document. */
    private static CalculatedMTreeMapModel fire(Action action, File file) throws Exception {
        fireAndAnswer(action, file);
        return awaitDocument();
    }

    private static void fire(Action action) {
        assertNotNull(action);
        // Cleared so that only documents opened by this action are awaited; anything left from
        // earlier is dropped.
        opened.clear();
        // Posted with invokeLater because the action may block inside a modal dialog that the test
        // thread must then answer.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, null)));
    }

    private static void fireAndAnswer(Action action, File file) throws Exception {
        fire(action);
        if (file == null) {
            return;
        }
        // The first showing dialog that holds a chooser; await allows it about 30 seconds to
        // appear.
        final JFileChooser chooser = await(() -> showing(JFileChooser.class, JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static CalculatedMTreeMapModel awaitDocument() throws Exception {
        // Waits up to 30 seconds for the listener to report a new document.
        last = opened.poll(30, TimeUnit.SECONDS);
        assertNotNull(last, "no document opened");
        // Lets the event thread finish setting up the view before the model is read.
        SwingUtilities.invokeAndWait(() -> { });
        return (CalculatedMTreeMapModel) ((BasicDataModel) last).getData();
    }

    /** The action of the File menu item whose action is of the type. */
    private static Action menuAction(Class<? extends Action> type) {
        // all descends into menus through getMenuComponents, so items inside the File menu are
        // found. Items with no action give null, which isInstance rejects; null is returned if no
        // item matches.
        return all(((RootPaneContainer) app.getRootWindow()).getRootPane().getJMenuBar(), JMenuItem.class).stream()
                .map(JMenuItem::getAction).filter(type::isInstance).findFirst().orElse(null);
    }

    /** The first component of the type in a showing dialog holding a component of the marker type. */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T showing(Class<T> type, Class<? extends Component> marker) {
        for (Window window : Window.getWindows()) {
            // The first match in Window.getWindows order wins. If the dialog itself has the type
            // it is returned as is; otherwise get(0) throws when the dialog holds the marker but
            // nothing of the type.
            if (window.isShowing() && window instanceof JDialog && !all(window, marker).isEmpty()) {
                return type.isInstance(window) ? (T) window : all(window, type).get(0);
            }
        }
        return null;
    }

    private static List<JTextField> textFields(Container container) {
        return all(container, JTextField.class).stream()
                .filter(field -> !(field instanceof JPasswordField) && !(field instanceof JFormattedTextField)).toList();
    }

    private static AbstractButton button(Container container, String text) {
        // Matches the exact text; get throws NoSuchElementException if no button has it.
        return all(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
    }

    private static <T> List<T> all(Container container, Class<T> type) {
        final List<T> found = new ArrayList<>();
        // A JMenu keeps its items in its popup rather than among its own components, so
        // getMenuComponents is used to reach them.
        final Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        // Depth first, each parent before its children, which fixes the order the index-based
        // lookups rely on.
        for (Component child : children) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        // 600 tries at 50 ms, about 30 seconds. Null means not yet; the condition runs on the test
        // thread.
        for (int i = 0; i < 600; i++) {
            final T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
