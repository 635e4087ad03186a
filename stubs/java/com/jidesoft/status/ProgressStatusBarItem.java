// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.status;

import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Status bar progress bar with a cancel button. Progress runs from 0 to 100; below 100 the work
 * is running and the cancel button, once a {@link CancelCallback} is set, is enabled. 100 or more
 * means the work is over: the bar is emptied and leaves indeterminate mode.
 */
public class ProgressStatusBarItem extends JPanel {

    private static final int DONE = 100;

    private final JProgressBar progressBar = new JProgressBar(0, DONE);

    private final JideButton cancelButton = new JideButton("\u00d7");

    private CancelCallback cancelCallback;

    private boolean running;

    public ProgressStatusBarItem() {
        super(new BorderLayout(2, 0));
        setBorder(BorderFactory.createEtchedBorder());
        progressBar.setBorderPainted(false);
        add(progressBar, BorderLayout.CENTER);

        cancelButton.setToolTipText("Cancel");
        cancelButton.addActionListener(e -> {
            if (cancelCallback != null) {
                cancelCallback.cancelPerformed();
            }
        });
        add(cancelButton, BorderLayout.LINE_END);
        updateCancelButton();
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    /**
     * Shows the progress in percent; see the class comment for 100 and above.
     */
    public void setProgress(int progress) {
        running = progress < DONE;
        if (running) {
            progressBar.setValue(progress);
            progressBar.setStringPainted(!progressBar.isIndeterminate());
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setStringPainted(false);
            progressBar.setValue(0);
        }
        updateCancelButton();
    }

    public void setCancelCallback(CancelCallback callback) {
        cancelCallback = callback;
        updateCancelButton();
    }

    private void updateCancelButton() {
        cancelButton.setEnabled(running && cancelCallback != null);
    }

    /**
     * Called when the user presses the cancel button while work is running.
     */
    public interface CancelCallback {
        void cancelPerformed();
    }
}
