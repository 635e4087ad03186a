// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.status;

import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Status bar item showing the used heap as a bar of the maximum heap, with the amount in
 * megabytes as text ("used/max M" when the maximum is shown), refreshed every second while the
 * item is displayed. A garbage-collect button shows next to it when it has an icon.
 */
public class MemoryStatusBarItem extends JPanel {

    private static final int REFRESH_MILLIS = 1000;

    private static final long MEGABYTE = 1024 * 1024;

    private final JProgressBar bar = new JProgressBar();

    private final JideButton gcButton = new JideButton();

    private final Timer timer = new Timer(REFRESH_MILLIS, e -> updateMemory());

    private boolean showMaxMemory;

    private int preferredWidth = -1;

    public MemoryStatusBarItem() {
        super(new BorderLayout(2, 0));
        setBorder(BorderFactory.createEtchedBorder());
        bar.setBorderPainted(false);
        bar.setStringPainted(true);
        add(bar, BorderLayout.CENTER);

        gcButton.setToolTipText("Run garbage collection");
        gcButton.addActionListener(e -> {
            System.gc();
            updateMemory();
        });
        add(gcButton, BorderLayout.LINE_END);
        setGcIcon(null);
        updateMemory();
    }

    public void setShowMaxMemory(boolean showMaxMemory) {
        this.showMaxMemory = showMaxMemory;
        updateMemory();
    }

    /**
     * The garbage-collect button's icon; {@code null} removes the button.
     */
    public void setGcIcon(Icon icon) {
        gcButton.setIcon(icon);
        gcButton.setVisible(icon != null);
    }

    /**
     * Fixes the preferred width, the height staying that of the content.
     */
    public void setPreferredWidth(int width) {
        preferredWidth = width;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (preferredWidth >= 0) {
            size.width = preferredWidth;
        }
        return size;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    private void updateMemory() {
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory() / MEGABYTE;
        long used = (runtime.totalMemory() - runtime.freeMemory()) / MEGABYTE;
        bar.setMaximum((int) max);
        bar.setValue((int) used);
        bar.setString(showMaxMemory ? used + "/" + max + "M" : used + "M");
    }
}
