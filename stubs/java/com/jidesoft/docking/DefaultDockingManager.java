// Stands in for the commercial JIDE Docking Framework class of the same name, with the members that
// TreeMap's code uses.
package com.jidesoft.docking;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * {@link DockingManager} laying frames out plainly with Swing in the content container it is
 * given (added at BorderLayout.CENTER): the center frames (or, without any, the workspace) in the
 * middle, north and south areas above and below, west and east areas beside them, each joined by
 * a split pane. Each group of frames sharing side and index is a {@link JideTabbedPane} when it
 * has several frames. A maximized frame (or its group) fills the whole area; autohidden frames
 * are buttons on the window edge that dock them again. While center frames are shown, the
 * workspace (where an application puts its document view) sits below them at its preferred
 * height.
 * <p>
 * The layout (hidden, autohidden, maximized frame, selected tabs, side area sizes) is saved with
 * {@link #saveLayoutData()} in the user preferences under the persistence name and restored by
 * {@link #loadLayoutData()}.
 */
public class DefaultDockingManager implements DockingManager {

    private static final int[] SIDES = {DockableFrame.SIDE_NORTH, DockableFrame.SIDE_SOUTH, DockableFrame.SIDE_WEST, DockableFrame.SIDE_EAST};

    private final RootPaneContainer rootContainer;
    private final JPanel host = new JPanel(new BorderLayout());
    private final JPanel workspace = new JPanel(new BorderLayout());
    private final Map<String, DockableFrame> frames = new LinkedHashMap<>();
    private final Set<String> hidden = new LinkedHashSet<>();
    private final Set<String> autohidden = new LinkedHashSet<>();
    private final Map<String, String> selectedInGroup = new HashMap<>();
    private final Map<Integer, Integer> sideSizes = new HashMap<>();
    private final Map<Integer, JComponent> sideAreas = new HashMap<>();
    private String maximized;
    private boolean hidable = true;
    private boolean continuousLayout;
    private boolean showGripper;
    private boolean autohideAllTabs;
    private boolean showTitleBar = true;
    private String layoutPersistenceName;
    private TabbedPaneCustomizer tabbedPaneCustomizer;

    /**
     * @param rootContainer    the window or applet holding the frames
     * @param contentContainer the container (with a BorderLayout) the layout is added to
     */
    public DefaultDockingManager(RootPaneContainer rootContainer, Container contentContainer) {
        this.rootContainer = rootContainer;
        contentContainer.add(host, BorderLayout.CENTER);
        layoutFrames();
    }

    /**
     * The container for the document view.
     */
    public Container getWorkspace() {
        return workspace;
    }

    public DockableFrame getFrame(String key) {
        return frames.get(key);
    }

    public void addFrame(DockableFrame frame) {
        frames.put(frame.getKey(), frame);
        if (frame.getInitMode() == DockableFrame.STATE_HIDDEN) {
            hidden.add(frame.getKey());
        }
        layoutFrames();
    }

    public boolean isHidable() {
        return hidable;
    }

    public void setHidable(boolean hidable) {
        this.hidable = hidable;
        layoutFrames();
    }

    public void setContinuousLayout(boolean continuousLayout) {
        this.continuousLayout = continuousLayout;
        layoutFrames();
    }

    public boolean isShowGripper() {
        return showGripper;
    }

    public void setShowGripper(boolean showGripper) {
        this.showGripper = showGripper;
        layoutFrames();
    }

    public void setAutohideAllTabs(boolean autohideAllTabs) {
        this.autohideAllTabs = autohideAllTabs;
    }

    public void setLayoutPersistenceName(String name) {
        this.layoutPersistenceName = name;
    }

    public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
        this.tabbedPaneCustomizer = customizer;
        layoutFrames();
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
        layoutFrames();
    }

    /**
     * Whether the frame is shown: added, neither hidden nor autohidden, and not left out by
     * another frame being maximized.
     */
    public boolean isFrameVisible(String key) {
        DockableFrame frame = frames.get(key);
        if (frame == null || !isDocked(frame)) {
            return false;
        }
        DockableFrame max = maximized != null ? frames.get(maximized) : null;
        return max == null || max == frame || (max.isAlwaysStayInGroup() && dockedGroup(max).contains(frame));
    }

    public void maximizeFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            hidden.remove(key);
            autohidden.remove(key);
            selectedInGroup.put(groupKey(frame), key);
            maximized = key;
            layoutFrames();
        }
    }

    /**
     * Shows the frame (docked again if hidden or autohidden) and selects its tab; a different
     * maximized frame is restored first.
     */
    public void showFrame(String key) {
        DockableFrame frame = frames.get(key);
        if (frame != null) {
            hidden.remove(key);
            autohidden.remove(key);
            selectedInGroup.put(groupKey(frame), key);
            if (maximized != null && !isFrameVisible(key)) {
                maximized = null;
            }
            layoutFrames();
        }
    }

    public void hideFrame(String key) {
        if (frames.containsKey(key)) {
            hidden.add(key);
            if (key.equals(maximized)) {
                maximized = null;
            }
            layoutFrames();
        }
    }

    public void loadLayoutData() {
        if (layoutPersistenceName != null) {
            Preferences node = layoutNode();
            String savedHidden = node.get("hidden", null);
            if (savedHidden != null) {
                hidden.clear();
                hidden.addAll(knownKeys(savedHidden));
                autohidden.clear();
                autohidden.addAll(knownKeys(node.get("autohidden", "")));
                String savedMaximized = node.get("maximized", null);
                maximized = savedMaximized != null && frames.containsKey(savedMaximized) ? savedMaximized : null;
                for (int side : SIDES) {
                    int size = node.getInt("size." + side, -1);
                    if (size > 0) {
                        sideSizes.put(side, size);
                    }
                }
                for (DockableFrame frame : frames.values()) {
                    String selected = node.get("selected." + groupKey(frame), null);
                    if (selected != null && frames.containsKey(selected)) {
                        selectedInGroup.put(groupKey(frame), selected);
                    }
                }
            }
        }
        layoutFrames();
    }

    /**
     * Saves the layout under the persistence name; without a name nothing is saved.
     */
    public void saveLayoutData() {
        if (layoutPersistenceName == null) {
            return;
        }
        recordSideSizes();
        Preferences node = layoutNode();
        node.put("hidden", String.join("\n", hidden));
        node.put("autohidden", String.join("\n", autohidden));
        if (maximized != null) {
            node.put("maximized", maximized);
        } else {
            node.remove("maximized");
        }
        for (Map.Entry<Integer, Integer> size : sideSizes.entrySet()) {
            node.putInt("size." + size.getKey(), size.getValue());
        }
        for (Map.Entry<String, String> selected : selectedInGroup.entrySet()) {
            node.put("selected." + selected.getKey(), selected.getValue());
        }
        try {
            node.flush();
        } catch (BackingStoreException e) {
            // The values stay in the preferences node; the JDK writes them on its next sync.
        }
    }

    void toggleMaximized(DockableFrame frame) {
        if (frame.getKey().equals(maximized)) {
            maximized = null;
            layoutFrames();
        } else {
            maximizeFrame(frame.getKey());
        }
    }

    /**
     * Autohides the frame, or its whole group when autohideAllTabs is set.
     */
    void autohideFrame(DockableFrame frame) {
        List<DockableFrame> group = autohideAllTabs ? dockedGroup(frame) : List.of(frame);
        for (DockableFrame member : group) {
            autohidden.add(member.getKey());
            if (member.getKey().equals(maximized)) {
                maximized = null;
            }
        }
        layoutFrames();
    }

    private Preferences layoutNode() {
        return Preferences.userNodeForPackage(DefaultDockingManager.class).node("layouts").node(layoutPersistenceName);
    }

    private List<String> knownKeys(String saved) {
        List<String> keys = new ArrayList<>(Arrays.asList(saved.split("\n")));
        keys.retainAll(frames.keySet());
        return keys;
    }

    private boolean isDocked(DockableFrame frame) {
        return !hidden.contains(frame.getKey()) && !autohidden.contains(frame.getKey());
    }

    private static int sideOf(DockableFrame frame) {
        int side = frame.getInitSide();
        boolean known = side == DockableFrame.SIDE_CENTER;
        for (int s : SIDES) {
            known |= s == side;
        }
        return known ? side : DockableFrame.SIDE_WEST;
    }

    private static String groupKey(DockableFrame frame) {
        return sideOf(frame) + ":" + frame.getInitIndex();
    }

    private List<DockableFrame> dockedGroup(DockableFrame frame) {
        List<DockableFrame> group = new ArrayList<>();
        for (DockableFrame member : frames.values()) {
            if (isDocked(member) && groupKey(member).equals(groupKey(frame))) {
                group.add(member);
            }
        }
        return group;
    }

    private void recordSideSizes() {
        for (Map.Entry<Integer, JComponent> area : sideAreas.entrySet()) {
            boolean horizontal = area.getKey() == DockableFrame.SIDE_WEST || area.getKey() == DockableFrame.SIDE_EAST;
            int size = horizontal ? area.getValue().getWidth() : area.getValue().getHeight();
            if (size > 0) {
                sideSizes.put(area.getKey(), size);
            }
        }
    }

    /**
     * Frames here are only docked, autohidden or hidden; unlike the JIDE Docking Framework, this
     * stub has no floating frames and no dragging of frames to dock them elsewhere.
     */
    private void layoutFrames() {
        recordSideSizes();
        host.removeAll();
        sideAreas.clear();
        for (DockableFrame frame : frames.values()) {
            frame.updateTitleBar(this, frame.getKey().equals(maximized));
        }
        DockableFrame max = maximized != null ? frames.get(maximized) : null;
        Component center;
        if (max != null) {
            center = withWorkspace(group(max.isAlwaysStayInGroup() ? dockedGroup(max) : List.of(max), groupKey(max)));
        } else {
            JComponent centerFrames = area(DockableFrame.SIDE_CENTER);
            center = centerFrames != null ? withWorkspace(centerFrames) : workspace;
            for (int side : SIDES) {
                JComponent area = area(side);
                if (area == null) {
                    continue;
                }
                switch (side) {
                    case DockableFrame.SIDE_NORTH:
                        center = split(JSplitPane.VERTICAL_SPLIT, area, center, 0);
                        break;
                    case DockableFrame.SIDE_SOUTH:
                        center = split(JSplitPane.VERTICAL_SPLIT, center, area, 1);
                        break;
                    case DockableFrame.SIDE_WEST:
                        center = split(JSplitPane.HORIZONTAL_SPLIT, area, center, 0);
                        break;
                    default:
                        center = split(JSplitPane.HORIZONTAL_SPLIT, center, area, 1);
                        break;
                }
            }
        }
        host.add(center, BorderLayout.CENTER);
        addAutohideButtons();
        host.revalidate();
        host.repaint();
        rootContainer.getRootPane().revalidate();
    }

    private Component withWorkspace(Component frameArea) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(frameArea, BorderLayout.CENTER);
        panel.add(workspace, BorderLayout.PAGE_END);
        return panel;
    }

    private JComponent area(int side) {
        TreeMap<Integer, List<DockableFrame>> groups = new TreeMap<>();
        for (DockableFrame frame : frames.values()) {
            if (sideOf(frame) == side && isDocked(frame)) {
                groups.computeIfAbsent(frame.getInitIndex(), index -> new ArrayList<>()).add(frame);
            }
        }
        if (groups.isEmpty()) {
            return null;
        }
        boolean stackedVertically = side == DockableFrame.SIDE_WEST || side == DockableFrame.SIDE_EAST;
        Component content = null;
        for (List<DockableFrame> group : groups.values()) {
            Component groupComponent = group(group, groupKey(group.get(0)));
            content = content == null ? groupComponent
                    : split(stackedVertically ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT, content, groupComponent, 0.5);
        }
        JPanel area = new JPanel(new BorderLayout());
        area.add(content, BorderLayout.CENTER);
        Integer size = sideSizes.get(side);
        if (size != null) {
            Dimension preferred = area.getPreferredSize();
            area.setPreferredSize(stackedVertically ? new Dimension(size, preferred.height) : new Dimension(preferred.width, size));
        }
        sideAreas.put(side, area);
        return area;
    }

    private Component group(List<DockableFrame> group, String groupKey) {
        if (group.size() == 1) {
            return group.get(0);
        }
        JideTabbedPane tabs = new JideTabbedPane();
        for (DockableFrame frame : group) {
            tabs.addTab(frame.getTitle(), frame.getFrameIcon(), frame);
            if (frame.getKey().equals(selectedInGroup.get(groupKey))) {
                tabs.setSelectedComponent(frame);
            }
        }
        tabs.addChangeListener(e -> {
            // Frames leaving a tabbed pane of an earlier layout change its selection too; only
            // the panes of the current layout record it.
            if (tabs.getSelectedComponent() instanceof DockableFrame && SwingUtilities.isDescendingFrom(tabs, host)) {
                selectedInGroup.put(groupKey, ((DockableFrame) tabs.getSelectedComponent()).getKey());
            }
        });
        if (tabbedPaneCustomizer != null) {
            tabbedPaneCustomizer.customize(tabs);
        }
        return tabs;
    }

    private JSplitPane split(int orientation, Component first, Component second, double resizeWeight) {
        JSplitPane split = new JSplitPane(orientation, continuousLayout, first, second);
        split.setResizeWeight(resizeWeight);
        if (resizeWeight == 0) {
            // A west or north area starts at its own preferred size; left to the split pane, the
            // preferred size of the frames beside it (which may ask for the whole window) would
            // squeeze it to its minimum.
            Dimension preferred = first.getPreferredSize();
            split.setDividerLocation(orientation == JSplitPane.HORIZONTAL_SPLIT ? preferred.width : preferred.height);
        }
        split.setBorder(BorderFactory.createEmptyBorder());
        return split;
    }

    private void addAutohideButtons() {
        for (int side : SIDES) {
            boolean vertical = side == DockableFrame.SIDE_WEST || side == DockableFrame.SIDE_EAST;
            JPanel strip = new JPanel();
            if (vertical) {
                strip.setLayout(new BoxLayout(strip, BoxLayout.PAGE_AXIS));
            } else {
                strip.setLayout(new FlowLayout(FlowLayout.LEADING, 2, 0));
            }
            for (String key : autohidden) {
                DockableFrame frame = frames.get(key);
                if (edgeOf(frame) == side) {
                    JideButton button = new JideButton(frame.getTitle(), frame.getFrameIcon());
                    button.addActionListener(e -> showFrame(key));
                    strip.add(button);
                }
            }
            if (strip.getComponentCount() > 0) {
                host.add(strip, side == DockableFrame.SIDE_NORTH ? BorderLayout.PAGE_START
                        : side == DockableFrame.SIDE_SOUTH ? BorderLayout.PAGE_END
                        : side == DockableFrame.SIDE_WEST ? BorderLayout.LINE_START : BorderLayout.LINE_END);
            }
        }
    }

    private static int edgeOf(DockableFrame frame) {
        int side = frame.getPreferredAutohideSide();
        for (int s : SIDES) {
            if (s == side) {
                return side;
            }
        }
        return DockableFrame.SIDE_SOUTH;
    }
}
