/*
 * Starts the whole desktop application once for the class, in expert mode, on a four-row
 * tab-separated file written to a temporary directory, and keeps its frame and document model in
 * static fields. Each test finds Swing components by walking the frame's component tree (by type,
 * by the label before a combo box, or by menu text path). It changes them on the event dispatch
 * thread through edt, which then waits for the model, and reads the result back from the model's
 * settings, filters or layout. All tests share this one model, so several put back what they
 * change: grouping, size, search text and menu choices.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.action.LabelingToggleAction;
import com.daltevex.application.treemap.v2.action.NestingToggleAction;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.Labeling;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.Nesting;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.settings.MTreeMapSettings;
import com.daltevex.treemap.v2.settings.algorithm.MAlgorithmFactory;
import com.daltevex.treemap.v2.view.DefaultMTreeMapView;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.QuickFilterField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.MenuElement;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The configuration panel, filters and search, the settings property sheets and the layout panel
 * and menus of the desktop program, started in expert mode on a small table (run under
 * xvfb-run): each setting is changed through the side panel or menu item a user works.
 */
class ConfigurationJobsTest {

    /**
     * Because the field is static, JUnit creates this directory once for the class and removes it
     * after all tests.
     */
    @TempDir
    static Path dir;
    /**
     * Keeps the flag's earlier value so stop can restore the static setting for other test
     * classes.
     */
    static boolean expert;
    static TreeMapGUIApplication application;
    static JFrame window;
    static CalculatedMTreeMapModel<AbstractMTreeMapNode> model;

    @BeforeAll
    static void start() throws Exception {
        // Columns are Region, Name, Sales and Profit in that order; leaf and marked read Name at
        // index 1.
        Path data = Files.writeString(dir.resolve("sales.txt"), "Region\tName\tSales\tProfit\n"
                + "East\talpha\t10\t1\nEast\tbeta\t20\t-2\nWest\tgamma\t30\t3\nWest\tdelta\t5\t4\n");
        expert = TreeMap.expertMode;
        TreeMap.expertMode = true;
        application = new TreeMapGUIApplication(new TreeMap(), null);
        application.setExitOnClose(false);
        // The file path is the only argument and is opened as a document.
        application.run(new String[]{data.toString()});
        window = (JFrame) application.getRootWindow();
        // The focused model's data is cast to the calculated model of the opened file, reached
        // through the framework's BasicDataModel.
        model = (CalculatedMTreeMapModel<AbstractMTreeMapNode>) ((BasicDataModel) application.getFocusedModel()).getData();
        // Waits until the first layout is done, so no test starts on a half-built tree.
        ready();
    }

    @AfterAll
    static void stop() {
        application.exit();
        TreeMap.expertMode = expert;
    }

    @Test
    void configurationPanelChoosesGroupingLabelBackgroundSizeHeightAndColor() throws Exception {
        // Component 0 is the first level's combo box; after a choice the panel holds two
        // components, as checked below.
        final GroupByPanel groupBy = all(GroupByPanel.class, window).get(0);
        edt(() -> choose((JComboBox<?>) groupBy.getComponent(0), "Region"));
        assertArrayEquals(new TreeMapField[]{field("Region")}, s().getGroupByTreeMapFields());
        // two region groups of two rows each
        assertEquals(List.of(2, 2), childCounts());
        // a second level is offered below the first
        assertEquals(2, groupBy.getComponentCount());

        // after finds each combo box by the label text just before it in the same container.
        edt(() -> choose(after("Label:"), "Name"));
        assertArrayEquals(new TreeMapField[]{field("Name")}, s().getLabelTreeMapFields());
        edt(() -> choose(after("Background:"), "Region"));
        assertEquals(field("Region"), s().getBackgroundTreeMapField());
        edt(() -> choose(after("Height:"), "Sales"));
        assertEquals(field("Sales"), s().getHeightTreeMapField());

        edt(() -> choose(after("Size:"), "Profit"));
        assertEquals(field("Profit"), s().getSizeTreeMapField());
        // With Profit as the size, delta's size equals its Profit, 4.
        assertEquals(4.0, model.getSize(leaf("delta")));

        edt(() -> choose(after("Color:"), "Sales"));
        assertEquals(field("Sales"), s().getColorTreeMapField());
        // gamma and delta have Sales 30 and 5, so a Sales color map must tell them apart.
        assertNotEquals(model.getColor(leaf("gamma")), model.getColor(leaf("delta")));
        // no colour again: the colour map panel follows, with no column to read
        edt(() -> choose(after("Color:"), "None"));
        // Choosing None leaves a field that is not valid rather than null, and every leaf then
        // gets the same color.
        assertFalse(s().getColorTreeMapField().isValid());
        assertEquals(model.getColor(leaf("gamma")), model.getColor(leaf("delta")));

        edt(() -> choose((JComboBox<?>) groupBy.getComponent(0), "None"));
        assertEquals(0, s().getGroupByTreeMapFields().length);
        // Without grouping the four rows are direct children of the root, each with no children.
        assertEquals(List.of(0, 0, 0, 0), childCounts());
        // Leaves Size on Sales for the tests that share this model.
        edt(() -> choose(after("Size:"), "Sales"));
    }

    @Test
    void searchAndFiltersMarkTheRowsTheyExclude() throws Exception {
        // the search field marks the rows that do not match
        edt(() -> all(JTextField.class, all(QuickFilterField.class, window).get(0)).get(0).setText("alp"));
        // Search marks the rows it excludes: only alpha contains alp, so the other three are
        // listed, sorted.
        assertEquals(List.of("beta", "delta", "gamma"), marked(true));

        // the Region filter keeps the chosen region
        final CategoricalFilterPanel region = all(CategoricalFilterPanel.class, window).get(0);
        // The combo box takes an array of chosen values; keeping East marks the two West rows.
        // marked(false) reads only the filter, so the search's marks don't show here.
        edt(() -> all(JComboBox.class, region).get(0).setSelectedItem(new Object[]{"East"}));
        assertEquals(List.of("delta", "gamma"), marked(false));

        // the Sales slider's lower spinner leaves out rows below 15
        final RangeSliderFilterPanel sales = all(RangeSliderFilterPanel.class, window).get(0);
        // An empty array clears the region choice before the Sales range is tried.
        edt(() -> all(JComboBox.class, region).get(0).setSelectedItem(new Object[0]));
        // A lower bound of 15 leaves out alpha (10) and delta (5) and keeps beta (20) and gamma
        // (30).
        edt(() -> all(JSpinner.class, sales).get(0).setValue(15.0));
        assertEquals(List.of("alpha", "delta"), marked(false));
        // At 5.0 nothing is marked, so the bound is inclusive: delta's 5 stays in.
        edt(() -> all(JSpinner.class, sales).get(0).setValue(5.0));
        assertEquals(List.of(), marked(false));
        // Clears the search so later tests see unmarked rows.
        edt(() -> all(JTextField.class, all(QuickFilterField.class, window).get(0)).get(0).setText(""));
    }

    @Test
    void settingsSheetsEditTheModelSettings() throws Exception {
        final SettingsPanel settingsPanel = all(SettingsPanel.class, window).get(0);
        // Sheets come in component order: index 0 is the general sheet, 1 the sheet for the
        // variable chosen in the tool bar.
        final List<PropertyTable> sheets = all(PropertyTable.class, settingsPanel);
        // Picks the second depth the factory lists and writes it the way a committed edit would.
        edt(() -> edit(sheets.get(0), "Depth", DepthFactory.getInstance().getDepths().get(1)));
        assertEquals(DepthFactory.getInstance().getDepths().get(1), s().getDepth());
        // the layout panel shows the new depth
        assertEquals(s().getDepth(), after("Depth:").getSelectedItem());

        // the specific sheet edits the variable chosen in its tool bar
        edt(() -> choose(settingsPanel.variableComboBox, "Sales"));
        // The algorithm is looked up by toString among the factory's algorithms, so the value set
        // is one of the factory's own objects.
        final Object slice = find(MAlgorithmFactory.getInstance(true, true).getAlgorithms(), "Slice");
        edt(() -> edit(sheets.get(1), "Algorithm", slice));
        // Only the Sales field's own settings change; the default field settings keep their
        // algorithm.
        assertEquals(slice, s().getFieldSettings(field("Sales")).getAlgorithm());
        assertNotEquals(slice, s().getDefaultFieldSettings().getAlgorithm());
        // a change made elsewhere shows in the general sheet
        edt(() -> choose(after("Depth:"), "All"));
        // The general sheet shows the depth chosen in the layout panel, compared by toString.
        assertEquals("All", value(sheets.get(0), "Depth").toString());
    }

    @Test
    void settingsSheetsShowThePropertyNames() throws Exception {
        final PropertyTable sheet = all(PropertyTable.class, all(SettingsPanel.class, window).get(0)).get(0);
        // The image is the sheet's own size, so rectangles from getCellRect map straight onto its
        // pixels.
        final BufferedImage image = new BufferedImage(sheet.getWidth(), sheet.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting runs on the event dispatch thread, like all other work on the sheet.
        edt(() -> sheet.paint(image.createGraphics()));
        // the name is painted in dark text on the light cell, below rows painted before it
        final Rectangle cell = sheet.getCellRect(row(sheet, "Depth"), 0, false);
        // Masking with 0xff keeps the blue channel; any pixel below 100 on the cell's middle line
        // counts as dark name text.
        assertTrue(IntStream.range(cell.x, cell.x + cell.width).anyMatch(x -> (image.getRGB(x, (int) cell.getCenterY()) & 0xff) < 100));
    }

    @Test
    void layoutPanelAndMenusChangeTheLayout() throws Exception {
        edt(() -> choose(after("Algorithm:"), "Slice"));
        // The layout panel's choice lands in the default field settings.
        assertEquals("Slice", s().getDefaultFieldSettings().getAlgorithm().toString());
        // sliced: every leaf spans the full height or every leaf the full width
        final Rectangle2D all = model.getBounds(model.getRoot());
        // Exact double equality against the root's bounds: slicing in one direction gives every
        // leaf the root's full height, or else every leaf its full width.
        assertTrue(leaves().stream().allMatch(n -> model.getBounds(n).getHeight() == all.getHeight())
                || leaves().stream().allMatch(n -> model.getBounds(n).getWidth() == all.getWidth()));
        // the menu item shows the choice; choosing another one shows in the layout panel
        assertTrue(menuItem("Layout", "Algorithm", "Slice").isSelected());
        edt(() -> menuItem("Options", "Algorithm", "Squarified").doClick());
        assertEquals("Squarified", after("Algorithm:").getSelectedItem().toString());

        // each menu item sets the default field settings (or the depth, or the progressive mode)
        // that the layout panel shows; the view paints in the progressive mode chosen
        final String[][] items = {{"Layout", "Aggregation", "Average"}, {"Layout", "Nesting", "Margin"}, {"Layout", "Scale", "Logarithmic"},
                {"Layout", "Ordering", "Name"}, {"Options", "Labeling", "Leaves"}, {"Layout", "Depth", "1"}, {"Options", "Progressive", "Disabled"}};
        // For each path of menu, submenu and item, the layout panel's combo box labelled with the
        // submenu name is read before and after the click. Clicking the item named by the earlier
        // value restores it, which needs menu texts to equal the combo items' toString.
        for (String[] item : items) {
            final String before = after(item[1] + ":").getSelectedItem().toString();
            edt(() -> menuItem(item).doClick());
            assertEquals(item[2], after(item[1] + ":").getSelectedItem().toString());
            if (item[1].equals("Progressive")) {
                // Progressive is a view setting, so the view in the frame is checked as well.
                assertEquals(item[2], view().getProgressive().toString());
            }
            edt(() -> menuItem(item[0], item[1], before).doClick());
        }

        final String rendering = s().getRendering().toString();
        // Cushion is a toggle: one click changes the rendering and a second click restores the
        // earlier one.
        edt(() -> menuItem("Options", "Cushion").doClick());
        assertNotEquals(rendering, s().getRendering().toString());
        edt(() -> menuItem("Options", "Cushion").doClick());
        assertEquals(rendering, s().getRendering().toString());

        // antialiasing (of text) and the other rendering hints are hints of the program
        for (String[] hint : new String[][]{{"Options", "Antialiasing"}, {"Options", "Rendering Hints", "Fractional Metrics"}}) {
            // The hints come from the application's own rendering-hints model, not the tree-map
            // settings; RenderingHints is a Map, so equals compares the hint entries, and two
            // clicks must restore them.
            final RenderingHints before = application.getApp().getRenderingHintsModel().getRenderingHints();
            edt(() -> menuItem(hint).doClick());
            assertNotEquals(before, application.getApp().getRenderingHintsModel().getRenderingHints());
            edt(() -> menuItem(hint).doClick());
            assertEquals(before, application.getApp().getRenderingHintsModel().getRenderingHints());
        }
    }

    @Test
    void labelingAndNestingMenuActionsFollowOnlyTheDocumentLastSet() {
        // The factories must list at least two labelings and two nestings, since index 1 is used
        // below.
        final List<Labeling> labelings = LabelingFactory.getInstance().getLabelings();
        final List<Nesting> nestings = NestingFactory.getInstance().getNestings();
        // Both actions start on the first labeling and nesting, which neither document has
        // selected below.
        final LabelingToggleAction labeling = new LabelingToggleAction(labelings.get(0));
        final NestingToggleAction nesting = new NestingToggleAction(nestings.get(0));
        // Two separate documents over the same original table; each is set to the second labeling
        // and nesting and attached to both actions in turn, so the second document replaces the
        // first.
        final List<CalculatedMTreeMapModel<?>> documents = List.of(new DefaultCalculatedMTreeMapModel(null, model.getOriginalTableModel(), null),
                new DefaultCalculatedMTreeMapModel(null, model.getOriginalTableModel(), null));
        for (CalculatedMTreeMapModel<?> document : documents) {
            document.getSettings().getDefaultFieldSettings().getLabelingSelection().setSelected(labelings.get(1));
            document.getSettings().getDefaultFieldSettings().getNestingSelection().setSelected(nestings.get(1));
            labeling.setModel(document);
            nesting.setModel(document);
        }
        // a change in the document set before leaves the actions as the current document has them
        documents.get(0).getSettings().getDefaultFieldSettings().getLabelingSelection().setSelected(labelings.get(0));
        documents.get(0).getSettings().getDefaultFieldSettings().getNestingSelection().setSelected(nestings.get(0));
        // Document 0 now holds the actions' own labeling and nesting, so the actions would be
        // selected if they still followed it; they follow document 1, which keeps the second ones.
        assertFalse(labeling.isSelected());
        assertFalse(nesting.isSelected());
    }

    // ---- helpers

    static MTreeMapSettings s() {
        return model.getSettings();
    }

    static DefaultMTreeMapView<?> view() {
        // The first tree-map view in the frame, in component order.
        return all(DefaultMTreeMapView.class, window).get(0);
    }

    static TreeMapField field(String name) {
        return model.getTreeMapField(name);
    }

    static void ready() throws Exception {
        // An empty invokeAndWait returns once the events queued before it have run; the model wait
        // follows, and a second flush runs whatever the finished layout queued. invokeAndWait
        // throws when called on the dispatch thread, so ready and edt must be called from the test
        // thread.
        SwingUtilities.invokeAndWait(() -> { });
        model.waitForTreeMapReady();
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void edt(Runnable runnable) throws Exception {
        // Components are changed on the dispatch thread; ready then waits for the model before any
        // assertion reads it.
        SwingUtilities.invokeAndWait(runnable);
        ready();
    }

    static List<AbstractMTreeMapNode> leaves() {
        final List<AbstractMTreeMapNode> leaves = new ArrayList<>();
        for (AbstractMTreeMapNode node : model.breadthFirstIterator(model.getRoot())) {
            // Breadth-first over the whole tree; nodes with a negative row are skipped, so each
            // kept leaf has a table row to read.
            if (model.isLeaf(node) && node.getRow() >= 0) {
                leaves.add(node);
            }
        }
        return leaves;
    }

    static AbstractMTreeMapNode leaf(String name) {
        // Column 1 is Name; the first leaf with that name is returned, and NoSuchElementException
        // is thrown when none has it.
        return leaves().stream().filter(n -> name.equals(model.getTableModel().getValueAt(n.getRow(), 1))).findFirst().orElseThrow();
    }

    /** The names of the rows the filter (or the search) marks, sorted. */
    static List<String> marked(boolean search) {
        // The flag picks the search rather than the filter; sorting keeps the assertions
        // independent of tree order.
        return leaves().stream().filter(n -> (search ? model.getSearch() : model.getFilter()).isFiltered(n))
                .map(n -> (String) model.getTableModel().getValueAt(n.getRow(), 1)).sorted().toList();
    }

    static List<Integer> childCounts() {
        final List<Integer> counts = new ArrayList<>();
        // getChildren yields an Iterable, so each child's children are counted through a stream
        // over its spliterator; the list follows the root's child order.
        model.getChildren(model.getRoot()).forEach(child -> counts.add((int) StreamSupport.stream(model.getChildren(child).spliterator(), false).count()));
        return counts;
    }

    /**
     * Depth-first in component order, also collecting matches nested inside other matches, so
     * get(0) is the first match in tree order.
     */
    static <T extends Component> List<T> all(Class<T> type, Container container) {
        final List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all(type, (Container) child));
            }
        }
        return found;
    }

    /** The combo box placed right after the label with that text. */
    static JComboBox<?> after(String label) {
        for (JLabel candidate : all(JLabel.class, window)) {
            if (label.equals(candidate.getText())) {
                final Container parent = candidate.getParent();
                // Stops one short of the end so i + 1 stays in range; the first label with that
                // text whose next sibling is a combo box wins.
                for (int i = 0; i < parent.getComponentCount() - 1; i++) {
                    if (parent.getComponent(i) == candidate && parent.getComponent(i + 1) instanceof JComboBox) {
                        return (JComboBox<?>) parent.getComponent(i + 1);
                    }
                }
            }
        }
        throw new AssertionError("no combo box after " + label);
    }

    static Object find(Iterable<?> items, String text) {
        for (Object item : items) {
            // Matches on toString and skips null items; the first match is returned.
            if (item != null && text.equals(item.toString())) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    static void choose(JComboBox<?> comboBox, String text) {
        // Selects the object found among the combo box's own items, so the selection is one of its
        // model's entries rather than a new String.
        comboBox.setSelectedItem(find(IntStream.range(0, comboBox.getItemCount()).mapToObj(comboBox::getItemAt).toList(), text));
    }

    static int row(PropertyTable sheet, String name) {
        // Column 0 holds the property name; an unknown name throws NoSuchElementException.
        return IntStream.range(0, sheet.getRowCount()).filter(row -> name.equals(sheet.getValueAt(row, 0))).findFirst().orElseThrow();
    }

    static Object value(PropertyTable sheet, String name) {
        return sheet.getValueAt(row(sheet, name), 1);
    }

    /** Sets the value of the named row as the sheet's cell editor does when an edit is committed. */
    static void edit(PropertyTable sheet, String name, Object value) {
        // Skips the cell editor and writes column 1, the value column.
        sheet.setValueAt(value, row(sheet, name), 1);
    }

    static JMenuItem menuItem(String... path) {
        MenuElement element = window.getJMenuBar();
        for (String text : path) {
            // A JMenu's sub-elements are just its popup menu, so the popup's sub-elements are
            // searched instead; the menu bar's sub-elements are its menus.
            element = Arrays.stream(element instanceof JMenu ? ((JMenu) element).getPopupMenu().getSubElements() : element.getSubElements())
                    .filter(c -> text.equals(((JMenuItem) c).getText())).findFirst().orElseThrow(() -> new AssertionError("no menu item " + text));
        }
        return (JMenuItem) element;
    }
}
