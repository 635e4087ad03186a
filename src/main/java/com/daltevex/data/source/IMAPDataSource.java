/*
 * Reads every message of an IMAP account into a five-column table, and saves the connection
 * settings as XML. The load method builds JavaMail properties from the chosen security and
 * connects with the stored credentials. It then walks every folder of the account and passes each
 * one that can hold messages to readMessages, which appends one row per message to a shared list.
 * The store is closed once the rows become a SimpleTableModel, and any MessagingException surfaces
 * as an IOException.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.SimpleTableModel;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.table.TableModel;

import jakarta.mail.Address;
import jakarta.mail.FetchProfile;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.InternetAddress;
import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Reads the messages of all folders of an IMAP account, one row per message, with the columns
 * Folder (the folder's full name), From, Subject, Date (sent, else received) and Size (bytes).
 * Folders are opened read-only, so no message is marked as read.
 */
public class IMAPDataSource implements DataSource {

    /**
     * The two arrays are parallel: entry i of COLUMN_CLASSES is the class of column i, so both
     * must change together.
     */
    private static final String[] COLUMN_NAMES = {"Folder", "From", "Subject", "Date", "Size"};
    private static final Class<?>[] COLUMN_CLASSES = {String.class, String.class, String.class, Date.class, Integer.class};
    /**
     * Kept as a string because Properties values are strings; it is used both for the connect
     * timeout and the read timeout.
     */
    private static final String TIMEOUT_MILLIS = "30000";

    /**
     * How the IMAP connection is secured, as chosen in OpenMailboxDialog.
     */
    public enum ConnectionSecurity {
        /** Plain text. */
        NONE("None", 143),
        /** TLS from the first byte (IMAPS). */
        SSL_TLS("SSL/TLS", 993),
        /** Plain connection switched to TLS before logging in; refused if the server cannot. */
        STARTTLS("STARTTLS", 143);

        private final String label;
        /**
         * OpenMailboxDialog reads this to refill the port when the security changes.
         */
        private final int defaultPort;

        ConnectionSecurity(String label, int defaultPort) {
            this.label = label;
            this.defaultPort = defaultPort;
        }

        int getDefaultPort() {
            return defaultPort;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private final String hostname;
    private final int port;
    private final String username;
    private final String password;
    private final ConnectionSecurity connectionSecurity;

    public IMAPDataSource(String hostname, int port, String username, String password, ConnectionSecurity connectionSecurity) {
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
        this.connectionSecurity = connectionSecurity;
    }

    /**
     * @throws IOException when the server cannot be reached, refuses the login or fails to list
     *                     the messages
     */
    @Override
    public TableModel load(Component parent) throws IOException {
        // JavaMail property names carry the protocol, so SSL_TLS gives keys such as
        // "mail.imaps.timeout" and the other two choices give "mail.imap.timeout".
        final String protocol = connectionSecurity == ConnectionSecurity.SSL_TLS ? "imaps" : "imap";
        final Properties properties = new Properties();
        properties.setProperty("mail." + protocol + ".connectiontimeout", TIMEOUT_MILLIS);
        properties.setProperty("mail." + protocol + ".timeout", TIMEOUT_MILLIS);
        // STARTTLS runs over plain "imap", hence the fixed "mail.imap" prefix; "required" makes
        // the connection fail instead of falling back to plain text.
        if (connectionSecurity == ConnectionSecurity.STARTTLS) {
            properties.setProperty("mail.imap.starttls.enable", "true");
            properties.setProperty("mail.imap.starttls.required", "true");
        }
        try {
            final Store store = Session.getInstance(properties).getStore(protocol);
            store.connect(hostname, port, username, password);
            try {
                final List<Object[]> rows = new ArrayList<Object[]>();
                // The "*" pattern matches folders at every depth, not only the top level.
                for (Folder folder : store.getDefaultFolder().list("*")) {
                    // A folder may hold only subfolders; opening such a folder for messages would
                    // fail, so it is skipped.
                    if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
                        readMessages(folder, rows);
                    }
                }
                return new SimpleTableModel(COLUMN_NAMES, COLUMN_CLASSES, rows.toArray(new Object[0][]));
            } finally {
                // Runs after the table model is built, and also when reading fails, so the
                // connection is released either way.
                store.close();
            }
        } catch (MessagingException e) {
            // The message names the user and host but not the password.
            throw new IOException("Reading the mailbox " + username + "@" + hostname + " failed: " + e.getMessage(), e);
        }
    }

    private static void readMessages(Folder folder, List<Object[]> rows) throws MessagingException {
        folder.open(Folder.READ_ONLY);
        try {
            final Message[] messages = folder.getMessages();
            // Prefetching the envelope and size for the whole folder avoids one server round trip
            // per message in the loop below.
            final FetchProfile profile = new FetchProfile();
            profile.add(FetchProfile.Item.ENVELOPE);
            profile.add(FetchProfile.Item.SIZE);
            folder.fetch(messages, profile);
            for (Message message : messages) {
                final Address[] from = message.getFrom();
                // If both dates are missing, the Date cell is null.
                final Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
                final int size = message.getSize();
                // Only the first sender is shown, and a message with no From header gets null; a
                // size of -1, meaning unknown, also becomes null.
                rows.add(new Object[]{folder.getFullName(), from == null || from.length == 0 ? null : text(from[0]),
                        message.getSubject(), date, size < 0 ? null : size});
            }
        } finally {
            // False means deleted messages are not expunged on close.
            folder.close(false);
        }
    }

    private static String text(Address address) {
        // toUnicodeString shows the personal name and address in readable form rather than in
        // encoded header form.
        return address instanceof InternetAddress ? ((InternetAddress) address).toUnicodeString() : address.toString();
    }

    @Override
    public DataSource getOriginalDataSource() {
        return this;
    }

    /**
     * Appends the server, port, user name and security; the password is left out.
     */
    @Override
    public void save(Element element) {
        // Neither a file nor a URL applies to a mailbox, so both are null.
        final Element dataSource = DataSourceFactory.createDataSourceElement(DataSourceFactory.IMAP_TYPE, null, null);
        dataSource.addAttribute(new Attribute("hostname", hostname));
        dataSource.addAttribute(new Attribute("port", String.valueOf(port)));
        dataSource.addAttribute(new Attribute("username", username));
        // Stores the enum constant name, so SSL_TLS is saved as "SSL_TLS" and not as its label
        // "SSL/TLS".
        dataSource.addAttribute(new Attribute("security", connectionSecurity.name()));
        element.appendChild(dataSource);
    }

    /**
     * @return null: a mailbox holds no settings
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }
}
