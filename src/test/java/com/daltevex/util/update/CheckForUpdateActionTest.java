/*
 * Serves a fixed update description from a local HTTP server on a free port, runs
 * CheckForUpdateAction against it with two recording actions, and asserts which of them fired.
 * Each test owns its server and stops it in a finally block, so a failed assertion still frees the
 * port.
 */
package com.daltevex.util.update;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.Action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class CheckForUpdateActionTest {

    /**
     * The server's context and the address built in check both use this path, so the request
     * always reaches the handler.
     */
    private static final String PATH = "/installers/updates.xml";
    private static final ApplicationModel PROGRAM = ApplicationModelFactory.TREEMAP_V2;

    @Test
    void newerVersionInTheShippedStubGoesToTheUpdateActionWithItsDownloadAddress() throws Exception {
        // The stub file is read relative to the working directory, so the test must run from the
        // project root.
        final HttpServer server = serve(Files.readAllBytes(Paths.get("stubs/updates/installers/updates.xml")));
        try {
            final ActionEvent[] received = check(server);
            final UpdateEvent update = (UpdateEvent) received[0];
            assertEquals("2.1.0.0", update.getVersion());
            // The port changes each run and cannot appear in the stub, so the expected address
            // shows that the download address is resolved against the address the update file came
            // from.
            assertEquals(base(server) + "/installers/", update.getDownloadUrl().toString());
            assertNull(received[1]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void sameVersionGoesToTheNoUpdateAction() throws Exception {
        // Announces the program's own version, so nothing newer is found and only the no-update
        // slot is filled.
        final HttpServer server = serve(("<update version=\"" + PROGRAM.getVersion() + "\" url=\"./\"/>").getBytes(StandardCharsets.UTF_8));
        try {
            final ActionEvent[] received = check(server);
            assertNull(received[0]);
            assertNotNull(received[1]);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Runs the desktop program's check off the event thread, so it returns after the follow-up
     * action: index 0 holds what the update action got, 1 what the no-update action got.
     */
    private static ActionEvent[] check(HttpServer server) {
        final ActionEvent[] received = new ActionEvent[2];
        final CheckForUpdateAction action = new CheckForUpdateAction(base(server) + PATH, PROGRAM.getVersionModel(), false, null);
        action.setUpdateAction(recorder(received, 0));
        action.setNoUpdateAction(recorder(received, 1));
        // The server is passed only because an event source must not be null.
        action.actionPerformed(new ActionEvent(server, ActionEvent.ACTION_PERFORMED, null));
        return received;
    }

    /**
     * Stores each event it gets in its own slot; a slot whose action never fires stays null.
     */
    private static Action recorder(final ActionEvent[] received, final int index) {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                received[index] = e;
            }
        };
    }

    private static HttpServer serve(final byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String base(HttpServer server) {
        // Reads the port that was chosen when the server was bound.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
