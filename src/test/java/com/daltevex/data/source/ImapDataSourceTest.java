/*
 * Runs an in-process GreenMail IMAP server on a free port and delivers two messages to one user.
 * It then checks that IMAPDataSource loads one row per message, with folder, sender, subject, sent
 * date and a positive fifth value. A wrong password must end in an IOException whose message names
 * the login at the host.
 */
package com.daltevex.data.source;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Date;

import javax.swing.table.TableModel;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;

class ImapDataSourceTest {

    @Test
    void loadsOneRowPerMessageAndRefusesAWrongPassword() throws Exception {
        // dynamicPort lets the server take any free port; the real port is read back after start.
        final GreenMail server = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
        server.start();
        try {
            final GreenMailUser user = server.setUser("bob@localhost", "bob", "secret");
            user.deliver(message("Hello", new Date(1600000000000L)));
            user.deliver(message("Report", new Date(1700000000000L)));
            final int port = server.getImap().getPort();

            // NONE matches the plain IMAP server. Row 1 is the second message delivered, the one
            // with subject Report.
            final TableModel table = new IMAPDataSource("127.0.0.1", port, "bob", "secret", IMAPDataSource.ConnectionSecurity.NONE).load(null);

            assertEquals(2, table.getRowCount());
            assertEquals("INBOX", table.getValueAt(1, 0));
            assertEquals("alice@localhost", table.getValueAt(1, 1));
            assertEquals("Report", table.getValueAt(1, 2));
            assertEquals(new Date(1700000000000L), table.getValueAt(1, 3));
            assertTrue((Integer) table.getValueAt(1, 4) > 0);

            final IOException error = assertThrows(IOException.class, () ->
                    new IMAPDataSource("127.0.0.1", port, "bob", "wrong", IMAPDataSource.ConnectionSecurity.NONE).load(null));
            // The message must contain login@host so a failed login shows which account was tried.
            assertTrue(error.getMessage().contains("bob@127.0.0.1"), error.getMessage());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Builds the message without a mail session, which is enough for deliver to store it. The text
     * body gives the message a non-zero size.
     */
    private static MimeMessage message(String subject, Date sent) throws Exception {
        final MimeMessage message = new MimeMessage((jakarta.mail.Session) null);
        message.setFrom(new InternetAddress("alice@localhost"));
        message.setSubject(subject);
        message.setSentDate(sent);
        message.setText("Text of " + subject);
        return message;
    }
}
