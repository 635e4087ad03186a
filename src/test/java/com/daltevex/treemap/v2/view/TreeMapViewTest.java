/*
 * Drives a DefaultMTreeMapView over a three-leaf model and reads the results back from painted
 * images, rendered shapes and model state. Mouse events go straight into the view, with a
 * DefaultTreeMapController attached, to reach probing, tooltips and selection. Zooming into the
 * top left quarter checks that drawing and hit testing scale by two. Further cases check the
 * rendering hints model, how cushion rendering responds to the light source, and the background
 * variable's effect on the picture.
 */
package com.daltevex.treemap.v2.view;

import com.daltevex.treemap.DefaultTreeMapController;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.DefaultMTreeMapModel;
import com.daltevex.util.java2d.SimpleRenderingHintsModel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A DefaultMTreeMapView of 300 x 200 showing three rows sized 6, 3 and 1, colored by size.
 */
class TreeMapViewTest {

    /**
     * Fresh model, view and sorted leaf list for each test, built in setUp.
     */
    private DefaultMTreeMapModel model;
    private DefaultMTreeMapView<AbstractMTreeMapNode> view;
    private final List<AbstractMTreeMapNode> leaves = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        // Sizes 6, 3 and 1, with column classes declared so that the second column is numeric.
        final DefaultTableModel table = new DefaultTableModel(new Object[][]{{"a", 6.0}, {"b", 3.0}, {"c", 1.0}}, new Object[]{"Name", "Size"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                return column == 0 ? String.class : Double.class;
            }
        };
        model = new DefaultMTreeMapModel(null, table, null);
        // Coloring by size gives the three leaves different colors, and FLAT rendering fills each
        // one with its color, which the pixel checks rely on.
        model.getSettings().setColorTreeMapField(model.getTreeMapField(1));
        model.getSettings().setRendering(RenderingFactory.FLAT);
        view = new DefaultMTreeMapView<>();
        view.setModel(model);
        // The size is set before the wait, so the layout uses 300 x 200.
        view.setSize(300, 200);
        model.waitForTreeMapReady();
        // lets the model's own event-thread work (clearing probing and selection) run first
        SwingUtilities.invokeAndWait(() -> { });
        model.getChildren(model.getRoot()).forEach(leaves::add);
        // Sorting by label makes the order a, b, c, with sizes 6, 3 and 1.
        leaves.sort(Comparator.comparing(AbstractMTreeMapNode::getLabelName));
    }

    @Test
    void paintsLeavesAtTheirShapesAndVeilsFiltered() {
        assertEquals(new Dimension(300, 200), model.getSettings().getDimension());
        assertEquals(3, leaves.size());
        final BufferedImage image = print();
        double area = 0;
        for (AbstractMTreeMapNode leaf : leaves) {
            final Rectangle bounds = view.getRenderedShape(leaf).getBounds();
            // Unzoomed, the rendered shape is exactly the model's shape.
            assertEquals(model.getShape(leaf).getBounds(), bounds);
            assertEquals(model.getColor(leaf).getRGB(), pixel(image, leaf), leaf.getLabelName());
            area += bounds.getWidth() * bounds.getHeight();
        }
        // The leaves tile the whole 60000-pixel area, to within one pixel.
        assertEquals(300 * 200, area, 1);
        assertNotEquals(model.getColor(leaves.get(0)), model.getColor(leaves.get(2)));

        model.getFilter().setFiltered(leaves.get(2), true, this);
        final BufferedImage filtered = print();
        // Only the filtered leaf loses its plain color; the unfiltered one keeps its own.
        assertNotEquals(model.getColor(leaves.get(2)).getRGB(), pixel(filtered, leaves.get(2)));
        assertEquals(model.getColor(leaves.get(0)).getRGB(), pixel(filtered, leaves.get(0)));

        // zoomed into the top left quarter, shapes are drawn twice as large
        view.zoom(false, 0, 150, 0, 100);
        final Rectangle world = model.getShape(leaves.get(0)).getBounds();
        assertEquals(new Rectangle(world.x * 2, world.y * 2, world.width * 2, world.height * 2), view.getRenderedShape(leaves.get(0)).getBounds());
    }

    @Test
    void hoverProbesAndClickSelectsThroughTheController() {
        // The controller wires itself to the view; with select-on-popup on, a popup-trigger press
        // also selects.
        new DefaultTreeMapController<>(view).setSelectOnPopupTrigger(true);
        final AbstractMTreeMapNode a = leaves.get(0);
        final AbstractMTreeMapNode b = leaves.get(1);

        mouse(MouseEvent.MOUSE_MOVED, centre(a), 0, false);
        assertSame(a, model.getProbing());
        assertSame(a, model.getProbingSelection().getSelected());
        // The HTML tooltip shows the probed node's Name value.
        assertTrue(view.getToolTipText().contains("Name:</b> a<"), view.getToolTipText());

        mouse(MouseEvent.MOUSE_CLICKED, centre(a), 0, false);
        assertEquals(Collections.singletonList(a), model.getSelection());
        mouse(MouseEvent.MOUSE_CLICKED, centre(b), InputEvent.CTRL_DOWN_MASK, false);
        // Ctrl-click adds a node to the selection, and ctrl-click on a node that is already
        // selected removes it.
        assertEquals(Arrays.asList(a, b), model.getSelection());
        mouse(MouseEvent.MOUSE_CLICKED, centre(a), InputEvent.CTRL_DOWN_MASK, false);
        assertEquals(Collections.singletonList(b), model.getSelection());

        // the popup trigger selects the node under the mouse
        mouse(MouseEvent.MOUSE_PRESSED, centre(a), 0, true);
        assertEquals(Collections.singletonList(a), model.getSelection());

        mouse(MouseEvent.MOUSE_EXITED, centre(a), 0, false);
        assertNull(model.getProbing());

        // zoomed, the view's lower right corner shows the area's centre
        view.zoom(false, 0, 150, 0, 100);
        mouse(MouseEvent.MOUSE_MOVED, new Point(299, 199), 0, false);
        // At scale 2, the view point (299, 199) maps to (149.5, 99.5), which falls in the same
        // node as the model point (149, 99).
        assertSame(model.getNode(new Point(149, 99)), model.getProbing());
    }

    @Test
    void followsTheRenderingHintsModelUntilItIsTakenAway() {
        final SimpleRenderingHintsModel hints = new SimpleRenderingHintsModel();
        // The view copies hints from this model whenever they change.
        view.setRenderingHintsModel(hints);
        hints.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, view.getRenderingHints().get(RenderingHints.KEY_ANTIALIASING));

        // without a model, the hints stay as they are
        view.setRenderingHintsModel(null);
        hints.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, view.getRenderingHints().get(RenderingHints.KEY_ANTIALIASING));
    }

    @Test
    void cushionFollowsTheLightSourceOfTheSettings() {
        model.getSettings().setRendering(RenderingFactory.CUSHION);
        // Painted rather than printed, so the check shows that the kept picture is redrawn when
        // the light source changes.
        final int before = pixel(paint(), leaves.get(0));
        // lit from the right, the lower right corner turns bright
        model.getSettings().setLightSourceX(10);
        assertNotEquals(before, pixel(paint(), leaves.get(0)));
    }

    @Test
    void leavesShowTheirValueOfTheBackgroundVariable() {
        final BufferedImage plain = print();
        model.getSettings().getBackgroundVariableSelection().setSelected(model.getTreeMapField(1));
        final BufferedImage background = print();
        int changed = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                changed += plain.getRGB(x, y) != background.getRGB(x, y) ? 1 : 0;
            }
        }
        // More than 2000 of the 60000 pixels must differ once a background variable is set.
        assertTrue(changed > 2000, changed + " pixels changed");
    }

    /** The pixel near a node's lower right corner, away from its label and border. */
    private int pixel(BufferedImage image, AbstractMTreeMapNode node) {
        final Rectangle bounds = view.getRenderedShape(node).getBounds();
        // Four pixels in from the rendered shape's lower right corner.
        return image.getRGB(bounds.x + bounds.width - 4, bounds.y + bounds.height - 4);
    }

    private Point centre(AbstractMTreeMapNode node) {
        final Rectangle bounds = view.getRenderedShape(node).getBounds();
        // The centre of the rendered bounds, truncated to whole pixels.
        return new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
    }

    private void mouse(int id, Point point, int modifiers, boolean popupTrigger) {
        // Button 3 for a popup trigger, button 1 for clicks, and no button otherwise; every event
        // has a click count of 1.
        final int button = popupTrigger ? MouseEvent.BUTTON3 : id == MouseEvent.MOUSE_CLICKED ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON;
        // dispatchEvent hands the event to the view's listeners at once on this thread, so the
        // assertions that follow see the effect.
        view.dispatchEvent(new MouseEvent(view, id, 0, modifiers, point.x, point.y, 1, popupTrigger, button));
    }

    /** Paints the view on screen, through its kept picture. */
    private BufferedImage paint() {
        // An opaque image the size of the view.
        final BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();
        return image;
    }

    private BufferedImage print() {
        final BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        // Print renders the view into the image; the cases that need the kept picture use paint
        // instead.
        view.print(g);
        g.dispose();
        return image;
    }
}
