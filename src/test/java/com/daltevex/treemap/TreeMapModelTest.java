/*
 * Tests the tree map model over a small five-row sales table. Each case changes settings and calls
 * waitForTreeMapReady before it reads the tree, because the grouping is rebuilt by a worker task
 * (see the cancellation case). The cases cover grouping, sizing and aggregation, layout and hit
 * testing, cancelling a task, resetting settings, field overrides that relay their defaults, and
 * removing a point from the Spoint structure.
 */
package com.daltevex.treemap;

import com.daltevex.treemap.v2.model.DefaultMTreeMapModel;
import com.daltevex.treemap.v2.model.ParentMTreeMapNode;
import com.daltevex.treemap.v2.model.Spoint;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import static org.junit.jupiter.api.Assertions.*;

class TreeMapModelTest {

    /**
     * Five rows, two of them EU/DE, so grouping by Region and Country merges those two into one DE
     * node of size 10 + 4 = 14. The US/CA row has the negative size -5, so the positive total is
     * 10 + 6 + 4 + 15 = 35.
     */
    private static TestModel model() {
        return new TestModel(new String[]{"Region", "Country", "Sales"}, new Object[]{"EU", "DE", 10.0}, new Object[]{"EU", "FR", 6.0},
                new Object[]{"EU", "DE", 4.0}, new Object[]{"US", "NY", 15.0}, new Object[]{"US", "CA", -5.0});
    }

    /**
     * Labels of the node's children in tree order, taken from each child's toString.
     */
    private static List<String> names(TestModel.Node node) {
        return node.children.stream().map(Object::toString).toList();
    }

    /**
     * Finds a child by label; a missing label gives indexOf -1, so get throws rather than
     * returning null.
     */
    private static TestModel.Node child(TestModel.Node node, String name) {
        return node.children.get(names(node).indexOf(name));
    }

    @Test
    void groupsByOneAndTwoFieldsWithSizesAndAggregates() {
        var model = model();
        var settings = (DefaultTreeMapSettings) model.getSettings();
        // Column 2 is the only numeric column, which is why it becomes the default size field.
        var sales = model.getTreeMapField(2);
        model.waitForTreeMapReady();
        // defaults: sized by the first numeric column, not grouped
        assertEquals(sales, settings.getSizeTreeMapField());
        // Ungrouped, the root has one leaf per table row, and the negative row is still among
        // them.
        assertEquals(5, model.getChildCount(model.getRoot()));

        settings.setGroupByTreeMapFields(new TreeMapField[]{model.getTreeMapField(0)});
        model.waitForTreeMapReady();
        assertEquals(List.of("EU", "US"), names(model.getRoot()));
        var us = child(model.getRoot(), "US");
        // US holds 15 and -5; the size counts only the 15.
        assertEquals(15.0, model.getSize(us), "a negative size gets no area");
        assertEquals(35.0, model.getSumSize(model.getRoot()));
        // The aggregate keeps the negative row that the size drops: 15 + (-5) = 10.
        assertEquals(10.0, us.getAggregateValue(2));
        assertSame(model.getTreeMapField(0), model.getGroupByField(us));
        settings.getFieldSettings(sales).setAggregation(AggregationFactory.AVERAGE);
        settings.getFieldSettings(sales).setFormat(new DecimalFormat("0.0"));
        // EU averages (10 + 6 + 4) / 3 = 6.666…, which the "0.0" format rounds to 6.7; no wait is
        // needed because aggregation and format changes take effect on read.
        assertEquals("6.7", model.getStringValue(child(model.getRoot(), "EU"), sales));

        settings.setGroupByTreeMapFields(new TreeMapField[]{model.getTreeMapField(0), model.getTreeMapField(1)});
        settings.setDimension(new Dimension(400, 300));
        model.waitForTreeMapReady();
        var eu = child(model.getRoot(), "EU");
        var de = child(eu, "DE");
        assertEquals(List.of("DE", "FR"), names(eu));
        assertEquals(14.0, model.getSize(de));

        // the root fills the area; siblings share their parent's shape in proportion to size
        assertEquals(new Rectangle2D.Double(0, 0, 400, 300), model.getShape(model.getRoot()));
        var deBounds = model.getBounds(de);
        var frBounds = model.getBounds(child(eu, "FR"));
        // DE's area over FR's area must match their sizes, 14 / 6, up to 1e-9.
        assertEquals(14.0 / 6.0, deBounds.getWidth() * deBounds.getHeight() / (frBounds.getWidth() * frBounds.getHeight()), 1e-9);
        assertTrue(model.getBounds(eu).contains(deBounds));
        // CA's only size is -5, so it gets no shape at all.
        assertNull(model.getShape(child(child(model.getRoot(), "US"), "CA")));
        // The point at DE's centre hits one of DE's leaves, whose parent is DE itself.
        assertSame(de, model.getParent(model.getNode(new Point((int) deBounds.getCenterX(), (int) deBounds.getCenterY()))));

        // hidden leaves lose their size
        model.getFilter().setFiltered(de.children.get(0), true, this);
        // Filtering changes sizes only once hideFilterResults is on.
        settings.setHideFilterResults(true);
        model.waitForTreeMapReady();
        assertEquals(4.0, model.getSize(de));
    }

    @Test
    void cancelledGroupingKeepsTheTreeAndIsTakenOverByTheNextTask() throws Exception {
        var model = model();
        model.waitForTreeMapReady();
        var root = model.getRoot();
        // A thread-safe list, because progress events may arrive off the test thread.
        List<Object> progress = new CopyOnWriteArrayList<>();
        model.addPropertyChangeListener("progress", e -> progress.add(e.getNewValue()));
        // The test model waits on these latches: started tells the test the task has begun, and
        // release holds the task until the test has cancelled it.
        model.started = new CountDownLatch(1);
        model.release = new CountDownLatch(1);
        model.getSettings().setGroupByTreeMapFields(new TreeMapField[]{model.getTreeMapField(0)});
        model.started.await();
        var worker = model.getWorker();
        // The task is cancelled while it is held, then released so it can see the cancellation.
        worker.cancel();
        model.release.countDown();
        model.waitForTreeMapReady();
        assertTrue(worker.isCancelled());
        // The cancelled grouping must leave the old tree in place.
        assertSame(root, model.getRoot());
        // the cancelled task ends its progress, so that a status bar shows idle again
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(100, progress.get(progress.size() - 1));

        // a layout request also redoes the grouping the cancelled task left undone
        model.started = null;
        model.getSettings().setDimension(new Dimension(100, 100));
        model.waitForTreeMapReady();
        assertEquals(List.of("EU", "US"), names(model.getRoot()));
    }

    @Test
    void resetToDefaultsRestoresTheHeaderEffectColor() {
        // A one-row table with a text and a numeric column; the first and third arguments are
        // null.
        var model = new DefaultMTreeMapModel(null, new DefaultTableModel(new Object[][]{{"a", 1.0}}, new Object[]{"A", "B"}), null);
        model.waitForTreeMapReady();
        var defaults = model.getSettings().getDefaultFieldSettings();
        defaults.setHeaderEffectColor(Color.red);
        model.getSettings().resetToDefaults();
        // The reset brings back gray 128 for both the color and its selection.
        assertEquals(new Color(128, 128, 128), defaults.getHeaderEffectColor());
        assertEquals(new Color(128, 128, 128), defaults.getHeaderEffectColorSelection().getSelected());
    }

    @Test
    void parentNodeWithoutChildrenFindsNone() {
        // A node built with null children answers a lookup with null.
        assertNull(new ParentMTreeMapNode<>("EU", null, null, null).getChild("DE"));
    }

    @Test
    void pointTreeDeleteOfATwoChildPointKeepsEveryOtherPoint() {
        // x <= y: the list neighbour before the point takes its place; here its own left child
        var root = new Spoint(0, 5);
        var left = new Spoint(-5, 0);
        var right = new Spoint(5, 0);
        root.Insert(left);
        root.Insert(right);
        assertSame(left, root.Delete());
        // Inserting (6, 0) under the new top reaches the old right point, so that point stayed in
        // the structure.
        assertSame(right, left.VirtualInsert(new Spoint(6, 0)));

        // a deeper neighbour hands its own child up to its parent
        root = new Spoint(0, 5);
        left = new Spoint(-10, 0);
        var before = new Spoint(-5, 0);
        var beforeChild = new Spoint(-7, 0);
        root.Insert(left);
        root.Insert(new Spoint(5, 0));
        root.Insert(before);
        root.Insert(beforeChild);
        // The deeper neighbour before replaces the root, and a probe at (-6, 0) still reaches
        // beforeChild, showing that it moved up rather than being lost.
        assertSame(before, root.Delete());
        assertSame(beforeChild, before.VirtualInsert(new Spoint(-6, 0)));
    }

    @Test
    void overrideFallsBackToTheDefaultsUntilSet() {
        var model = new TestModel(new String[]{"A", "B"}, new Object[]{"a", 1});
        model.waitForTreeMapReady();
        var settings = (DefaultTreeMapSettings) model.getSettings();
        var defaults = settings.getDefaultFieldSettings();
        var field = settings.getFieldSettings(model.getTreeMapField(0));
        // A field's settings are created once and then returned as the same object.
        assertSame(field, settings.getFieldSettings(model.getTreeMapField(0)));
        // A field that is not in the model gets the shared defaults.
        assertSame(defaults, settings.getFieldSettings(new NoTreeMapField()));
        List<Object> events = new ArrayList<>();
        field.addPropertyChangeListener(evt -> events.add(evt.getNewValue()));
        List<Object> relayed = new ArrayList<>();
        // Records the property name for events the settings fire themselves, and the source object
        // for events they relay.
        settings.addPropertyChangeListener(evt -> relayed.add(evt.getSource() == settings ? evt.getPropertyName() : evt.getSource()));

        defaults.setBorderColor(Color.blue);
        field.setBorderColor(Color.red);
        defaults.setBorderColor(Color.green);
        defaults.setBorderColor(Color.green);
        assertEquals(Color.red, field.getBorderColor());
        // Blue reaches the field because it has no color of its own yet, and red is its own
        // change. Once red is set, green from the defaults no longer reaches it, and the repeated
        // green is no change at all.
        assertEquals(List.of(Color.blue, Color.red), events);
        // the size field B has an override of its own, which relays the defaults too
        relayed.removeIf(source -> source != defaults && source != field);
        // Blue gives defaults and then field, red gives field, and the first green gives defaults;
        // the repeated green fires nothing.
        assertEquals(List.of(defaults, field, field, defaults), relayed);
        field.setProperty("showLabel", false);
        // Turning off showLabel on the field turns off its showTooltipLabel too, while the
        // defaults keep theirs.
        assertEquals(false, field.getValue("showTooltipLabel"));
        assertTrue(defaults.getShowTooltipLabel());
        // An unknown property name throws instead of being ignored.
        assertThrows(IllegalArgumentException.class, () -> field.setProperty("nothing", 1));

        // only real changes fire; B is already the size field
        relayed.clear();
        settings.setGroupByTreeMapFields(new TreeMapField[]{model.getTreeMapField(0)});
        settings.setGroupByTreeMapFields(new TreeMapField[]{model.getTreeMapField(0)});
        settings.setSizeByName("B");
        settings.setLightSourceX(3);
        // The repeated group-by and the size field that is already B fire nothing, so only two
        // names are recorded.
        assertEquals(List.of("groupByField", "lightSourceX"), relayed);
    }
}
