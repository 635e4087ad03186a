package com.daltevex.util.logging;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * LoggingOutput that writes to the standard error stream and, when asked for, to a logging window
 * with the given title as well. Without verbose, messages below INFO are left out; errors are
 * always written with their stack trace.
 */
public class ConsoleLoggingOutput implements LoggingOutput {

    private final boolean verbose;
    /**
     * Null when no window was asked for or there is no display.
     */
    private final JTextArea textArea;

    public ConsoleLoggingOutput(final String title, boolean showWindow, boolean verbose) {
        this.verbose = verbose;
        // In a headless environment no window is made even when asked for, since creating a JFrame
        // there throws HeadlessException.
        if (showWindow && !GraphicsEnvironment.isHeadless()) {
            textArea = new JTextArea();
            textArea.setEditable(false);
            textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            // The text area is created on the calling thread so the final field is set before the
            // constructor returns. The frame itself is built later on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final JFrame frame = new JFrame(title);
                    frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                    frame.getContentPane().add(new JScrollPane(textArea));
                    frame.setSize(640, 400);
                    frame.setVisible(true);
                }
            });
        } else {
            textArea = null;
        }
    }

    public boolean isLoggable(Level level) {
        // With verbose off, only INFO, WARNING and SEVERE pass. CONFIG, FINE, FINER and FINEST are
        // dropped.
        return verbose || level.intValue() >= Level.INFO.intValue();
    }

    public void log(Level level, String source, Object message, Throwable throwable) {
        final StringWriter text = new StringWriter();
        final PrintWriter writer = new PrintWriter(text);
        // The text comes out as "[WARNING] source: message", followed by the stack trace lines
        // when a throwable is given.
        writer.print("[" + level + "] ");
        if (source != null) {
            writer.print(source + ": ");
        }
        writer.println(message);
        if (throwable != null) {
            throwable.printStackTrace(writer);
        }
        writer.flush();
        write(text.toString());
    }

    public void process(Component parent, Throwable throwable) {
        // The throwable serves as both the message (its toString) and the stack trace. This goes
        // straight to log without an isLoggable check, which SEVERE passes anyway.
        log(Level.SEVERE, null, throwable, throwable);
    }

    private void write(final String text) {
        // The console is written on the calling thread and the window append is queued on the
        // event dispatch thread, so the window may lag behind the console.
        System.err.print(text);
        if (textArea != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    textArea.append(text);
                }
            });
        }
    }
}
