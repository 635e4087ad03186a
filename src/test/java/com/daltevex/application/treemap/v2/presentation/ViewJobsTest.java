/*
 * Drives the desktop tree map program end to end. It writes a five-row sales file, starts the
 * application once in expert mode, and sets the shared model's variables from the Region, Name,
 * Profit and Sales columns. Tests open docked frames, find components by type in the window tree,
 * dispatch synthetic mouse, wheel and key events or move a real pointer with Robot, then check
 * probing, selection, zoom and current root on the model. OpenGL tests read the matrices of a
 * drawn frame and are skipped when no OpenGL canvas exists. Several tests put back what they
 * change and wait for the layout with ready().
 */
package com.daltevex.application.treemap.v2.presentation;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.TreeMapStatusBar;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.presentation.implementation.TreeMapPanel;
import com.daltevex.application.treemap.v2.presentation.implementation.treedee.OpenGLPanel;
import com.daltevex.application.treemap.v2.presentation.implementation.treedee.OpenGLPanel2;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.TreePlotPanel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.GridTreePlotRenderer;
import com.daltevex.application.treemap.v2.view.TreeMapDataView;
import com.daltevex.jide.MListComboBox;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.slider.range.JRangeSlider;
import com.daltevex.treemap.DefaultTreeMapController;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapWorker;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.view.MTreeMapView;
import com.daltevex.util.swing.logo.Java2DLogoView;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.status.MemoryStatusBarItem;
import com.jidesoft.swing.JideButton;

import java.awt.*;
import java.awt.event.*;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.glu.GLU;
import javax.swing.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Tree plot, 3D treemap, status bar, and what TreeMapViewTest leaves of the treemap view, in the
 * desktop program (expert mode, under xvfb-run) showing five sales (one of 0) grouped by region.
 */
class ViewJobsTest {

    @TempDir
    static Path dir;
    static TreeMapGUIApplication application;
    static CalculatedMTreeMapModel<AbstractMTreeMapNode> model;
    static Window window;
    static DockingManager docking;

    @BeforeAll
    static void start() throws Exception {
        Path data = Files.writeString(dir.resolve("sales.txt"), "Region\tName\tSales\tProfit\n"
                + "East\talpha\t10\t1\nEast\tbeta\t20\t-2\nWest\tgamma\t30\t3\nWest\tdelta\t5\t4\nWest\tepsilon\t0\t0\n");
        // Set before the application is built, and reset in stop().
        TreeMap.expertMode = true;
        application = new TreeMapGUIApplication(new TreeMap(), null);
        application.setExitOnClose(false);
        application.run(new String[]{data.toString()});
        // The focused document's data is the calculated model that every test reads and changes.
        model = (CalculatedMTreeMapModel) ((BasicDataModel) application.getFocusedModel()).getData();
        window = SwingUtilities.getWindowAncestor((TreeMapDataView) application.getDataView(application.getFocusedModel()));
        docking = ((DockableHolder) window).getDockingManager();
        // Variables are set on the event thread; ready() then waits for the layout this starts.
        SwingUtilities.invokeAndWait(() -> model.setVariables("Region", "Name", null, "Profit", "Sales", "Sales"));
        ready();
    }

    @AfterAll
    static void stop() {
        application.exit();
        TreeMap.expertMode = false;
    }

    @Test
    void treePlotPlacesLeavesByTheirValuesSelectsAndZooms() throws Exception {
        edt(() -> docking.showFrame("TreePlot"));
        TreePlotView<AbstractMTreeMapNode> view = edt(() -> find(TreePlotView.class, window));
        AbstractMTreeMapNode alpha = node("alpha"), beta = node("beta"), gamma = node("gamma"), delta = node("delta");
        edt(() -> {
            assertEquals("Sales", view.getModel().getXVariable().getSelected().getName());
            assertEquals("Profit", view.getModel().getYVariable().getSelected().getName());
            // x by sales, y by profit (upwards), the circle sized by sales
            assertTrue(centre(view, delta).x < centre(view, alpha).x && centre(view, alpha).x < centre(view, beta).x);
            assertTrue(centre(view, delta).y < centre(view, gamma).y && centre(view, gamma).y < centre(view, beta).y);
            // Circle size follows sales: gamma's 30 against alpha's 10.
            assertTrue(view.getScreenBounds(gamma).width > view.getScreenBounds(alpha).width);
            // The pixel at gamma's centre differs from the background, so the circle is really
            // painted.
            assertNotEquals(view.getBackground().getRGB(), image(view).getRGB(centre(view, gamma).x, centre(view, gamma).y));
        });
        // A move probes gamma; a press and release then make it the only selection.
        mouse(view, MOUSE_MOVED, centre(view, gamma), 0);
        assertSame(gamma, model.getProbing());
        mouse(view, MOUSE_PRESSED, centre(view, gamma), 0);
        mouse(view, MOUSE_RELEASED, centre(view, gamma), 0);
        assertEquals(List.of(gamma), model.getSelection());
        // a band around alpha and beta selects them; with Shift it zooms into it instead
        Point from = new Point(centre(view, alpha).x - 8, centre(view, alpha).y - 8);
        Point to = new Point(centre(view, beta).x + 8, centre(view, beta).y + 8);
        band(view, from, to, 0);
        assertEquals(Set.of(alpha, beta), Set.copyOf(model.getSelection()));
        band(view, from, to, SHIFT_DOWN_MASK);
        // With Shift, the x extent must shrink below half the axis range. A double click at the
        // band's end then restores the full range.
        await(() -> edt(() -> view.getXRangeModel().getExtent() < 0.5 * (view.getXRangeModel().getMaximum() - view.getXRangeModel().getMinimum())));
        mouse(view, MOUSE_CLICKED, to, 0, 2);
        await(() -> edt(() -> view.getXRangeModel().getExtent() == view.getXRangeModel().getMaximum() - view.getXRangeModel().getMinimum()));

        // Y by sales through its chooser: the leaves then rise with their sales
        edt(() -> {
            TreePlotPanel panel = find(TreePlotPanel.class, window);
            // The second list combo box is taken as the y chooser; giving it the x variable plots
            // y by sales as well.
            finds(MListComboBox.class, panel).get(1).getModel().setSelectedItem(view.getModel().getXVariable().getSelected());
            assertEquals("Sales", view.getModel().getYVariable().getSelected().getName());
            // Screen y grows downwards, so smaller sales lie lower: delta (5) below alpha (10),
            // and beta (20) below gamma (30).
            assertTrue(centre(view, delta).y > centre(view, alpha).y && centre(view, beta).y > centre(view, gamma).y);
            // bounded by minimal enclosing circles, a region's circle runs through its two leaves
            finds(JComboBox.class, panel).stream().filter(c -> !(c instanceof MListComboBox)).findFirst().get()
                    .setSelectedItem(TreePlotView.BoundingMode.MEC);
            // Alpha's parent is East, whose circle must hold alpha and beta but not gamma from
            // West.
            Rectangle region = view.getScreenBounds(alpha.getParent());
            assertTrue(region.contains(centre(view, alpha)) && region.contains(centre(view, beta)) && !region.contains(centre(view, gamma)));
        });
    }

    @Test
    void treePlotGridIsDrawnTheSameWhereverTheViewSitsInItsParent() {
        edt(() -> {
            // A standalone view with no model and only the grid renderer, so nothing but the grid
            // is drawn.
            TreePlotView<AbstractMTreeMapNode> view = new TreePlotView<>(null);
            view.addProgressiveRenderer(new GridTreePlotRenderer());
            view.setBounds(0, 0, 200, 100);
            // Axis screen sizes match the 200 by 100 bounds, so the grid spans the whole view.
            view.getXCoordinateAxis().setScreenSize(200);
            view.getYCoordinateAxis().setScreenSize(100);
            int[] atCorner = image(view).getRGB(0, 0, 200, 100, null, 0, 200);
            // Some pixel must differ from the background; otherwise the equality check after the
            // move would pass on a blank image.
            assertTrue(Arrays.stream(atCorner).anyMatch(rgb -> rgb != view.getBackground().getRGB()));
            view.setLocation(60, 40);
            // After moving to (60, 40), the painted pixels must be identical to those drawn at the
            // origin.
            assertArrayEquals(atCorner, image(view).getRGB(0, 0, 200, 100, null, 0, 200));
        });
    }

    @Test
    void treePlotDropsTheShapesOfAChangedVariableAndPlacesNothingByText() throws Exception {
        edt(() -> docking.showFrame("TreePlot"));
        TreePlotView<AbstractMTreeMapNode> view = edt(() -> find(TreePlotView.class, window));
        AbstractMTreeMapNode alpha = node("alpha"), gamma = node("gamma"), delta = node("delta");
        MutableSingleSelection<TreeMapField> size = edt(() -> view.getModel().getTreeMapModel().getSettings().getSizeVariableSelection());
        // Fields follow the file's column order: 0 Region, 1 Name, 2 Sales and 3 Profit.
        TreeMapField sales = model.getTreeMapField(2), name = model.getTreeMapField(1);
        edt(() -> {
            TreePlotModel<AbstractMTreeMapNode> plot = view.getModel();
            TreeMapField x = plot.getXVariable().getSelected(), y = plot.getYVariable().getSelected();
            TreePlotView.BoundingMode mode = view.getBoundingMode().getSelected();
            // The original choices are saved first and put back in finally, so later tests see the
            // shared plot as it was.
            try {
                // sized by sales gamma's circle is the larger; sized by profit, delta's (4) is at once
                assertTrue(view.getScreenBounds(gamma).width > view.getScreenBounds(delta).width);
                size.setSelected(model.getTreeMapField(3));
                assertTrue(view.getScreenBounds(delta).width > view.getScreenBounds(gamma).width);
                // x by the names, whose range stays as it was: no leaf has a place
                plot.getXVariable().setSelected(name);
                assertNull(view.getScreenBounds(gamma));
                plot.getXVariable().setSelected(x);
                // y by the names: no region is bounded by a hull
                plot.getYVariable().setSelected(name);
                view.getBoundingMode().setSelected(TreePlotView.BoundingMode.CH);
                assertNull(view.getScreenShape(alpha.getParent()));
            } finally {
                view.getBoundingMode().setSelected(mode);
                plot.getXVariable().setSelected(x);
                plot.getYVariable().setSelected(y);
                size.setSelected(sales);
            }
        });
        // The restored size variable may relayout the model; ready() waits before the next test.
        ready();
    }

    @Test
    void threeDeeTreeMapDrawsTheLeavesAndProbesTheOneUnderTheMouse() throws Exception {
        // find returns null when no OpenGLPanel2 was built, and the test takes that as OpenGL
        // being unavailable.
        OpenGLPanel2<?> canvas = edt(() -> find(OpenGLPanel2.class, window));
        Assumptions.assumeTrue(canvas != null, "OpenGL is not available");
        edt(() -> docking.showFrame("3D TreeMap"));
        // Gives the newly shown frame time to be realized and drawn before any pixel is read.
        Thread.sleep(1000);
        Robot robot = new Robot();
        // The canvas centre in its own coordinates; a copy is converted to screen coordinates for
        // Robot.
        Point centre = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        Point onScreen = edt(() -> screen(new Point(centre), canvas));
        // the canvas draws its leaves again, none probed, once the window of the test before is gone
        await(() -> !robot.getPixelColor(onScreen.x, onScreen.y).equals(Color.black) && !yellow(robot.getPixelColor(onScreen.x, onScreen.y)));
        Color leaf = robot.getPixelColor(onScreen.x, onScreen.y);
        assertFalse(leaf.equals(Color.black) || yellow(leaf));

        // A synthetic move reaches the canvas listeners without moving the real pointer, so Robot
        // keeps reading the same screen pixel.
        mouse(canvas, MOUSE_MOVED, centre, 0);
        await(() -> model.getProbing() != null);
        assertTrue(model.isLeaf(model.getProbing()));
        // the probed leaf is drawn yellow, until the mouse leaves it
        await(() -> yellow(robot.getPixelColor(onScreen.x, onScreen.y)));
        // (2, 2) is taken as a point off every leaf: probing clears, and the pixel returns to its
        // first colour.
        mouse(canvas, MOUSE_MOVED, new Point(2, 2), 0);
        await(() -> model.getProbing() == null && robot.getPixelColor(onScreen.x, onScreen.y).equals(leaf));
    }

    @Test
    void threeDeeTreeMapKeepsAZoomPickedBeforeItsFrameAndProbesLeavesOverLabels() throws Exception {
        OpenGLPanel2<?> canvas = edt(() -> find(OpenGLPanel2.class, window));
        Assumptions.assumeTrue(canvas != null, "OpenGL is not available");
        edt(() -> docking.showFrame("3D TreeMap"));
        Thread.sleep(1000);
        Point centre = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        try {
            // a wheel zoom, then a move picks before the zoomed frame is drawn
            edt(() -> {
                // A rotation of -30, then a move in the same event-thread task, so the pick
                // happens before any zoomed frame is drawn.
                canvas.dispatchEvent(wheel(canvas, -30));
                canvas.dispatchEvent(new MouseEvent(canvas, MOUSE_MOVED, 0, 0, centre.x, centre.y, 0, false));
            });
            // Index 0 holds the modelview matrix and index 1 the projection.
            double[][] picked = frame(canvas);
            // a wheel turn of 0 rebuilds the projection at the same zoom
            edt(() -> canvas.dispatchEvent(wheel(canvas, 0)));
            // Only the projections are compared: after a zero turn, the projection must equal the
            // one from the frame with the pick.
            assertArrayEquals(frame(canvas)[1], picked[1]);
        } finally {
            // Zooms back out and draws, even when an assertion above has failed.
            edt(() -> canvas.dispatchEvent(wheel(canvas, 100)));
            frame(canvas);
        }

        // East's label is drawn on the ground at its top left, below its leaves
        double[][] matrices = frame(canvas);
        // East's bounds in layout coordinates. Its y is mirrored against the root's height, and
        // the 8-pixel offset moves the point inward from the top-left corner.
        Rectangle2D east = model.getBounds(node("alpha").getParent());
        double[] at = new double[3];
        // gluProject maps that ground point (z 0) through the drawn frame's matrices to window
        // coordinates. Their y counts from the bottom, hence the canvas height minus at[1] below.
        new GLU().gluProject(east.getX() + 8, model.getBounds(model.getRoot()).getHeight() - east.getY() - 8, 0,
                matrices[0], 0, matrices[1], 0, new int[]{0, 0, canvas.getWidth(), canvas.getHeight()}, 0, at, 0);
        mouse(canvas, MOUSE_MOVED, new Point((int) at[0], canvas.getHeight() - (int) at[1]), 0);
        frame(canvas);
        // A leaf, not the East region, is probed even though the label lies under the pointer.
        assertTrue(model.getProbing() != null && model.isLeaf(model.getProbing()));
        mouse(canvas, MOUSE_MOVED, new Point(2, 2), 0);
        frame(canvas);
    }

    @Test
    void threeDeeTreeMapWithoutAModelIgnoresTheMouse() throws Exception {
        // Two panels built with no model get a move and draw a frame; the test passes when neither
        // throws.
        Assumptions.assumeTrue(edt(() -> find(OpenGLPanel2.class, window)) != null, "OpenGL is not available");
        JFrame frame = edt(() -> {
            JFrame f = new JFrame();
            f.setLayout(new GridLayout(1, 2));
            f.add(new OpenGLPanel2<>());
            f.add(new OpenGLPanel<>(new GLCapabilities(GLProfile.getDefault())));
            f.setSize(400, 200);
            f.setVisible(true);
            return f;
        });
        try {
            // Gives the new window time to realize both canvases before events reach them.
            Thread.sleep(500);
            OpenGLPanel2<?> canvas = edt(() -> find(OpenGLPanel2.class, frame));
            mouse(canvas, MOUSE_MOVED, new Point(100, 100), 0);
            frame(canvas);
            OpenGLPanel<?> panel = edt(() -> find(OpenGLPanel.class, frame));
            mouse(panel, MOUSE_MOVED, new Point(100, 100), 0);
            edt(panel::display);
        } finally {
            edt(frame::dispose);
        }
    }

    @Test
    void openGLPanelProbesTheLeafUnderTheMouseFromItsFirstFrame() throws Exception {
        Assumptions.assumeTrue(edt(() -> find(OpenGLPanel2.class, window)) != null, "OpenGL is not available");
        OpenGLPanel<AbstractMTreeMapNode> panel = edt(() -> new OpenGLPanel<AbstractMTreeMapNode>(new GLCapabilities(GLProfile.getDefault())));
        edt(() -> panel.setModel(model));
        // a move before the first frame
        mouse(panel, MOUSE_MOVED, new Point(10, 10), 0);
        JFrame frame = edt(() -> {
            JFrame f = new JFrame();
            f.add(panel);
            f.setSize(600, 500);
            f.setVisible(true);
            return f;
        });
        try {
            Thread.sleep(1000);
            // seen from the front, the layout sits at the bottom left of the canvas
            AbstractMTreeMapNode alpha = node("alpha");
            Rectangle2D bounds = model.getBounds(alpha);
            // The front view draws the layout against the bottom edge, so a layout y maps to panel
            // y by adding the gap above the root's height.
            int top = edt(() -> panel.getHeight()) - (int) model.getBounds(model.getRoot()).getHeight();
            mouse(panel, MOUSE_MOVED, new Point((int) bounds.getCenterX(), top + (int) bounds.getCenterY()), 0);
            // display() draws a frame in which the pending move is picked, after which alpha is
            // the probed node.
            edt(panel::display);
            assertSame(alpha, model.getProbing());
        } finally {
            edt(frame::dispose);
            // The model is shared, so probing is cleared for the tests that follow.
            edt(() -> model.setProbing(null));
        }
    }

    private static MouseWheelEvent wheel(Component target, int rotation) {
        // A unit-scroll wheel event at (10, 10) with a scroll amount of 1; rotation is the number
        // of notches turned.
        return new MouseWheelEvent(target, MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation);
    }

    /**
     * Draws a frame of the canvas now and returns its modelview and projection matrices.
     */
    private static double[][] frame(OpenGLPanel2<?> canvas) {
        // Filled by the reader's display callback during canvas.display(), and read after
        // invokeAndWait has returned.
        double[][] matrices = new double[2][16];
        GLEventListener reader = new GLEventListener() {
            public void init(GLAutoDrawable drawable) {
            }

            public void dispose(GLAutoDrawable drawable) {
            }

            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
            }

            public void display(GLAutoDrawable drawable) {
                drawable.getGL().getGL2().glGetDoublev(GL2.GL_MODELVIEW_MATRIX, matrices[0], 0);
                drawable.getGL().getGL2().glGetDoublev(GL2.GL_PROJECTION_MATRIX, matrices[1], 0);
            }
        };
        edt(() -> {
            // Added after the canvas's own listeners, so in this display call it runs after them
            // and reads the matrices they left. It is removed in finally so later frames run
            // without it.
            canvas.addGLEventListener(reader);
            try {
                canvas.display();
            } finally {
                canvas.removeGLEventListener(reader);
            }
        });
        return matrices;
    }

    private static boolean yellow(Color c) {
        // A rough test for the probe colour: strong red and green with little blue.
        return c.getRed() > 100 && c.getGreen() > 100 && c.getBlue() < 40;
    }

    @Test
    void statusBarShowsProgressCancelsTheWorkerAndShowsPathLogoAndMemory() throws Exception {
        TreeMapStatusBar bar = edt(() -> find(TreeMapStatusBar.class, window));
        JProgressBar progress = edt(() -> find(JProgressBar.class, bar.getProgress()));
        JideButton cancel = edt(() -> find(JideButton.class, bar.getProgress()));
        // The cancel button is disabled while no layout runs.
        assertFalse(edt(cancel::isEnabled));

        // at the first report of a new layout the bar runs, and its button cancels the worker
        AtomicReference<String> seen = new AtomicReference<>();
        // Acts on the first progress report only. It cancels through the button, then records the
        // new value, whether the bar is indeterminate and whether the worker was cancelled, giving
        // for example "0 true true".
        PropertyChangeListener listener = e -> {
            if (seen.get() == null) {
                TreeMapWorker worker = model.getWorker();
                cancel.doClick();
                seen.set(e.getNewValue() + " " + progress.isIndeterminate() + " " + worker.isCancelled());
            }
        };
        model.addPropertyChangeListener("progress", listener);
        Dimension size = model.getSettings().getDimension();
        // Narrowing the layout by 10 pixels starts a new layout, whose progress reports the
        // listener sees.
        edt(() -> model.getSettings().setDimension(new Dimension(size.width - 10, size.height)));
        await(() -> seen.get() != null);
        model.removePropertyChangeListener("progress", listener);
        assertEquals("0 true true", seen.get());
        // The original size is restored and its layout waited for, after which the button and the
        // bar must go idle.
        edt(() -> model.getSettings().setDimension(size));
        ready();
        await(() -> edt(() -> !cancel.isEnabled() && !progress.isIndeterminate()));

        // the path of the probed node, below the root
        edt(() -> model.setProbing(node("gamma")));
        // Only labels with text are compared: the path reads West then gamma, without the root.
        await(() -> edt(() -> finds(JLabel.class, bar.getPathPanel()).stream().map(JLabel::getText).filter(t -> t != null).toList().equals(List.of("West", "gamma"))));

        edt(() -> {
            Java2DLogoView logo = find(Java2DLogoView.class, bar);
            assertTrue(logo.isShowing());
            BufferedImage image = image(logo);
            // The centre pixel differs from the corner pixel, so the logo draws something.
            assertNotEquals(image.getRGB(0, 0), image.getRGB(logo.getWidth() / 2, logo.getHeight() / 2));

            // The memory item reads used/max in megabytes, with max taken from the JVM limit; for
            // example, a 4096 MB limit gives "45/4096M".
            long max = Runtime.getRuntime().maxMemory() / (1024 * 1024);
            assertTrue(find(JProgressBar.class, find(MemoryStatusBarItem.class, bar)).getString().matches("\\d+/" + max + "M"));
        });
    }

    @Test
    void zoomSliderWheelZoomsAndDrillDownAndUpMoveTheRoot() throws Exception {
        edt(() -> docking.showFrame("TreeMap"));
        TreeMapPanel panel = edt(() -> find(TreeMapPanel.class, window));
        MTreeMapView<AbstractMTreeMapNode> view = panel.getTreeMapView();
        AbstractMTreeMapNode gamma = node("gamma");
        JRangeSlider xSlider = edt(() -> find(JRangeSlider.class, panel));
        // Gamma's rendered width before the wheel turn, for comparison afterwards.
        int width = edt(() -> view.getRenderedShape(gamma).getBounds().width);
        // the wheel on the X slider zooms in
        edt(() -> xSlider.dispatchEvent(new MouseWheelEvent(xSlider, MOUSE_WHEEL, 0, 0, xSlider.getWidth() / 2,
                xSlider.getHeight() / 2, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -2)));
        assertTrue(edt(() -> view.getRenderedShape(gamma).getBounds().width) > width);

        // Down with the mouse over a region drills into it
        Rectangle bounds = edt(() -> view.getRenderedShape(gamma).getBounds().intersection(view.getVisibleRect()));
        Point over = edt(() -> screen(new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 3), view));
        // A real pointer move is needed here, because the drill looks for its node under
        // view.getMousePosition().
        new Robot().mouseMove(over.x, over.y);
        await(() -> edt(() -> view.getMousePosition() != null));
        KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        // Calls the action bound to Down in the view's when-focused input map directly, so the
        // view need not own the focus.
        edt(() -> SwingUtilities.notifyAction(view.getActionMap().get(view.getInputMap(JComponent.WHEN_FOCUSED).get(down)), down,
                new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED), view, 0));
        // Gamma's parent, West, becomes the current root.
        assertSame(gamma.getParent(), model.getCurrentRoot());
        ready();

        // the popup menu offers drill up, back to the root
        edt(() -> {
            Point p = view.getMousePosition();
            // A right-button press with the popup-trigger flag set opens the controller's popup
            // menu.
            view.dispatchEvent(new MouseEvent(view, MOUSE_PRESSED, 0, 0, p.x, p.y, 1, true, BUTTON3));
            JPopupMenu popup = ((DefaultTreeMapController<?>) panel.getTreeMap().getController()).getPopupMenu();
            assertTrue(popup.isVisible());
            finds(JMenuItem.class, popup).stream().filter(i -> i.getText().equals("Drill Up")).findFirst().get().doClick();
            popup.setVisible(false);
            assertSame(model.getRoot(), model.getCurrentRoot());
        });
        ready();
    }

    @Test
    void aClickGivesTheViewTheFocusSoThatDownAndUpDrill() throws Exception {
        edt(() -> docking.showFrame("TreeMap"));
        MTreeMapView<AbstractMTreeMapNode> view = edt(() -> find(TreeMapPanel.class, window)).getTreeMapView();
        AbstractMTreeMapNode gamma = node("gamma");
        // a combo box has the focus, as after choosing a group
        edt(() -> finds(JComboBox.class, window).stream().filter(Component::isShowing).findFirst().get().requestFocusInWindow());
        Rectangle bounds = edt(() -> view.getRenderedShape(gamma).getBounds().intersection(view.getVisibleRect()));
        Point over = edt(() -> screen(new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 3), view));
        Robot robot = new Robot();
        robot.mouseMove(over.x, over.y);
        // A real press and release, so the focus moves as it would for a user.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // the view has the focus, and the pointer is seen over it, where the drill looks for its node
        await(() -> edt(() -> view.isFocusOwner() && view.getMousePosition() != null));
        robot.keyPress(KeyEvent.VK_DOWN);
        robot.keyRelease(KeyEvent.VK_DOWN);
        // Down drills into West; Up then returns to the full tree.
        await(() -> model.getCurrentRoot() == gamma.getParent());
        ready();
        robot.keyPress(KeyEvent.VK_UP);
        robot.keyRelease(KeyEvent.VK_UP);
        await(() -> model.getCurrentRoot() == model.getRoot());
        ready();
    }

    private static BufferedImage image(Component component) {
        // A component of zero width or height would make this BufferedImage constructor throw.
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        return image;
    }

    private static Point screen(Point p, Component component) {
        // Converts in place and returns the same Point.
        SwingUtilities.convertPointToScreen(p, component);
        return p;
    }

    private static void band(Component view, Point from, Point to, int modifiers) {
        mouse(view, MOUSE_PRESSED, from, modifiers);
        mouse(view, MOUSE_DRAGGED, to, modifiers);
        mouse(view, MOUSE_RELEASED, to, modifiers);
    }

    private static void mouse(Component target, int id, Point p, int modifiers, int... clicks) {
        // Moves carry no button; every other event is a left-button event, with the button-down
        // mask added to the given modifiers.
        int button = id == MOUSE_MOVED ? NOBUTTON : BUTTON1;
        int mask = id == MOUSE_MOVED ? 0 : BUTTON1_DOWN_MASK;
        // The clicks argument is optional, and the click count defaults to 1.
        edt(() -> target.dispatchEvent(new MouseEvent(target, id, 0, modifiers | mask, p.x, p.y, clicks.length > 0 ? clicks[0] : 1, false, button)));
    }

    private static Point centre(TreePlotView<AbstractMTreeMapNode> view, AbstractMTreeMapNode node) {
        // A node with no screen bounds makes this throw a NullPointerException.
        Rectangle r = view.getScreenBounds(node);
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    private static AbstractMTreeMapNode node(String name) {
        // Walks the whole tree depth first and returns the first node with that label; region and
        // leaf labels do not repeat in this data.
        for (AbstractMTreeMapNode node : model.depthFirstIterator(model.getRoot())) {
            if (name.equals(node.getLabelName())) {
                return node;
            }
        }
        // fail always throws, so nothing is returned here.
        return fail(name);
    }

    static void ready() throws Exception {
        // Waits for the model's layout, then flushes the events it queued on the Swing thread.
        model.waitForTreeMapReady();
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Polls every 100 ms at most 100 times, about ten seconds. The final assert fails the test
        // when time runs out.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T> T edt(Callable<T> callable) {
        // Runs the callable on the event thread and waits. Any exception it throws, including a
        // failed assertion, comes back as an AssertionError that carries the cause.
        FutureTask<T> task = new FutureTask<>(callable);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e.getCause());
        }
    }

    static void edt(Runnable runnable) {
        // Adapts a Runnable to a Callable that returns null.
        edt(Executors.callable(runnable));
    }

    static <T> T find(Class<T> type, Component component) {
        // The first match in depth-first order, parent before children, or null when there is
        // none.
        return finds(type, component).stream().findFirst().orElse(null);
    }

    static <T> List<T> finds(Class<T> type, Component component) {
        // Starts with the component itself when it matches, then recurses through its children in
        // order.
        List<T> found = new ArrayList<>(type.isInstance(component) ? List.of(type.cast(component)) : List.of());
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(finds(type, child));
            }
        }
        return found;
    }
}
