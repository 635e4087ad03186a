package com.daltevex.jide.logging;

import com.daltevex.util.logging.ConsoleLoggingOutput;
import com.daltevex.util.logging.LoggingOutput;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.basic.BasicJideOptionPaneUI;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.OptionPaneUI;

/**
 * LoggingOutput that shows each error in a JIDE option pane, with the stack trace as its
 * details, over the parent given to {@link #process} or, when that is null, over the parent given
 * here (null = no parent). Log messages, and errors when there is no display, go to the console.
 */
public class JideLoggingOutput implements LoggingOutput {

    private final Component parent;
    /**
     * Log messages, and errors when there is no display, go here.
     */
    private final LoggingOutput console = new ConsoleLoggingOutput(null, false, false);

    public JideLoggingOutput(Component parent) {
        this.parent = parent;
    }

    public boolean isLoggable(Level level) {
        return console.isLoggable(level);
    }

    public void log(Level level, String source, Object message, Throwable throwable) {
        console.log(level, source, message, throwable);
    }

    public void process(Component component, final Throwable throwable) {
        // Without a display no dialog can be shown, so the error goes to the console.
        if (GraphicsEnvironment.isHeadless()) {
            console.process(component, throwable);
            return;
        }
        // The component given for this error takes precedence over the one given at construction.
        final Component dialogParent = component != null ? component : parent;
        final Runnable show = new Runnable() {
            public void run() {
                // A throwable without a message falls back to toString, which names its class.
                final String message = throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString();
                final JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.ERROR_MESSAGE, JideOptionPane.CLOSE_OPTION);
                // The look and feel gives option panes a UI without the details area unless JIDE's
                // extension replaced it, so JIDE's UI is set here.
                optionPane.setUI((OptionPaneUI) BasicJideOptionPaneUI.createUI(optionPane));
                final StringWriter stackTrace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stackTrace));
                optionPane.setDetails(stackTrace.toString());
                // createDialog makes a modal dialog, so setVisible returns only once it is closed.
                // Only then does dispose free it.
                final JDialog dialog = optionPane.createDialog(dialogParent, "Error");
                // Resizable so the details area can be enlarged to read the stack trace.
                dialog.setResizable(true);
                dialog.setVisible(true);
                dialog.dispose();
            }
        };
        // Runs at once on the event dispatch thread, otherwise it is queued there. Callers on
        // other threads do not wait for the dialog.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
