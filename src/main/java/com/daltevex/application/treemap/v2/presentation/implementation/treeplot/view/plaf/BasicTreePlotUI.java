/*
 * Paints a tree plot view for Swing by passing the graphics to the view's renderers, then drawing
 * the rubberband outline and an optional timing readout on top. Progressive renderers run before
 * the regular ones, and each gets a null future, so none of them sees the pass as cancelled. Later
 * renderers paint over earlier output. The class also owns a one-thread executor whose threads are
 * named after the runtime UI class.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.plaf;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.TreePlotRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

public class BasicTreePlotUI extends TreePlotUI {
    private final boolean enabled = false;
    private boolean visible = true;

    /**
     * At most one worker thread exists. With no core threads and an unbounded queue, the pool
     * starts a thread when a task arrives and none is alive, runs queued tasks in submission
     * order, and lets the thread end after sixty idle seconds. Threads are non-daemon, run at
     * normal priority, and join the security manager's thread group if one is installed, otherwise
     * the creating thread's group.
     */
    private final ExecutorService renderExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        ThreadGroup threadGroup = System.getSecurityManager() != null ? System.getSecurityManager().getThreadGroup() : Thread.currentThread().getThreadGroup();

        @Override
        public Thread newThread(Runnable runnable) {
            // getSelf() is needed because a plain this here would mean the anonymous factory; for
            // a SynthTreePlotUI the thread is therefore named SynthTreePlotUI.
            final Thread thread = new Thread(threadGroup, runnable, getSelf().getClass().getSimpleName(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    });

    public BasicTreePlotUI() {
    }

    @Override
    public void paint(final Graphics g, JComponent c) {
        // Throws ClassCastException if this UI is installed on a component that is not a
        // TreePlotView.
        final TreePlotView<?> treePlotView = (TreePlotView<?>) c;

        long startTime = System.currentTimeMillis();
        final Graphics2D g2d = (Graphics2D) g;
        treePlotView.getSize();

        for (TreePlotRenderer progressiveRenderer : treePlotView.getProgressiveRenderers()) {
            progressiveRenderer.paint(g2d, treePlotView, null);
        }

        for (TreePlotRenderer treePlotRenderer : treePlotView.getRenderers()) {
            treePlotRenderer.paint(g2d, treePlotView, null);
        }

        if (treePlotView.getRubberband() != null) {
            g2d.setColor(Color.black);
            // The dash pattern draws 10 pixels, skips 2, draws 2, skips 2, and repeats. The
            // caller's stroke is saved and restored around the draw so later painting keeps its
            // own stroke.
            float dash[] = {10.0f, 2.0f, 2.0f, 2.0f};
            final Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10.0f, dash, 0f);
            Stroke stroke = g2d.getStroke();
            g2d.setStroke(dashStroke);
            g2d.draw(treePlotView.getRubberbandScreen());
            g2d.setStroke(stroke);
        }

        if (treePlotView.isShowTiming()) {
            g2d.setColor(Color.red);
            // The elapsed time covers the renderers and the rubberband. It is drawn 5 pixels in
            // from the left, with its baseline 5 pixels above the bottom edge.
            g2d.drawString((System.currentTimeMillis() - startTime) + " milliseconds", 5, treePlotView.getSize().height - 5);
        }
    }

    private BasicTreePlotUI getSelf() {
        return this;
    }
}
