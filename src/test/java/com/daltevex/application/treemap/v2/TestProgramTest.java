/*
 * Exercises the file-based application built by the template class Test. The first test opens a
 * text file, edits and saves it, and checks that a save to another format is refused. The second
 * checks how lifecycle listeners that veto closing or opening affect exit and the windows. Both
 * tests turn off exit-on-close, so exit does not end the JVM.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.ApplicationLifecycleAdapter;
import com.jidesoft.app.framework.ApplicationLifecycleEvent;
import com.jidesoft.app.framework.ApplicationVetoException;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileFormat;
import com.jidesoft.app.framework.file.TextFileFormat;
import com.jidesoft.app.framework.gui.filebased.FileBasedApplication;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the framework template {@link Test} (needs a display: run under xvfb-run).
 */
class TestProgramTest {

    /**
     * JUnit's annotation is written out in full because Test in this package is the template
     * program.
     */
    @org.junit.jupiter.api.Test
    void textFileOpensInTextViewAndEditIsSavedBackThroughItsFormat(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("note.txt");
        Files.writeString(file, "first line");
        FileBasedApplication application = (FileBasedApplication) new Test().getApplication();
        application.setExitOnClose(false);
        // The file named on the command line is opened and becomes the focused model.
        application.run(new String[]{file.toString()});
        DataModel model = application.getFocusedModel();
        try {
            // The text document is shown in a TextView holding a JTextArea with the file's
            // content.
            TextView view = assertInstanceOf(TextView.class, application.getDataView(model));
            JTextArea textArea = find(JTextArea.class, view);
            assertEquals("first line", textArea.getText());

            // Edited on the event thread; the append alone marks the model modified.
            SwingUtilities.invokeAndWait(() -> textArea.append(", edited"));
            assertTrue(((BasicDataModel) model).isModified());
            // saveData writes through the model's own format back to note.txt and clears the
            // modified flag.
            assertTrue(application.saveData(model));
            assertEquals("first line, edited", Files.readString(file));
            assertFalse(((BasicDataModel) model).isModified());

            // Text documents convert to no other format: saving as one is refused, nothing written.
            FileFormat other = new TextFileFormat();
            // Checked afterwards, to show the refused save left no partial file.
            Path copy = dir.resolve("copy.txt");
            assertThrows(DataModelException.class, () -> application.saveDataAs(model, copy.toFile(), other));
            assertFalse(Files.exists(copy));
        } finally {
            ((BasicDataModel) model).setModified(false);
            application.exit();
        }
    }

    @org.junit.jupiter.api.Test
    void lifecycleVetoKeepsTheApplicationOpen() throws Exception {
        List<String> events = new ArrayList<>();
        // A one-element array lets the anonymous listener read a flag the test changes later.
        boolean[] veto = {true};
        FileBasedApplication application = (FileBasedApplication) new Test().getApplication();
        application.setExitOnClose(false);
        application.addLifecycleListener(new ApplicationLifecycleAdapter() {
            @Override
            public void applicationClosing(ApplicationLifecycleEvent event) throws ApplicationVetoException {
                events.add("closing");
                if (veto[0]) {
                    // The veto from applicationClosing cancels the exit: exit returns false, the
                    // window stays and closed is never reported.
                    throw new ApplicationVetoException("busy");
                }
            }

            @Override
            public void applicationClosed(ApplicationLifecycleEvent event) {
                events.add("closed");
            }
        });
        application.run(new String[0]);
        Container window = application.getApplicationUIManager().getWindowsUI().getWindows()[0];

        assertFalse(application.exit());
        assertTrue(window.isDisplayable());
        assertEquals(List.of("closing"), events);

        // With the veto off, the same listener sees closing again, then closed, and no window
        // remains.
        veto[0] = false;
        assertTrue(application.exit());
        assertFalse(window.isDisplayable());
        assertEquals(0, application.getApplicationUIManager().getWindowsUI().getWindows().length);
        assertEquals(List.of("closing", "closing", "closed"), events);

        // A second application whose listener vetoes opening; run then shows no window at all.
        FileBasedApplication vetoed = (FileBasedApplication) new Test().getApplication();
        vetoed.addLifecycleListener(new ApplicationLifecycleAdapter() {
            @Override
            public void applicationOpening(ApplicationLifecycleEvent event) throws ApplicationVetoException {
                throw new ApplicationVetoException("not now");
            }
        });
        vetoed.run(new String[0]);
        assertEquals(0, vetoed.getApplicationUIManager().getWindowsUI().getWindows().length);
    }

    private static <T> T find(Class<T> type, Container container) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find(type, (Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
