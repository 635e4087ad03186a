// Stands in for the commercial JIDE Docking Framework class of the same name, with the members that
// TreeMap's code uses.
package com.jidesoft.docking;

import com.jidesoft.swing.Gripper;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A titled panel that a {@link DockingManager} lays out, identified by its key (which is also its
 * title). Content goes into {@link #getContentPane()}. Frames with the same init side and init
 * index form a tabbed group; groups of one side are stacked, the side areas surround the center.
 * The title bar offers the available buttons: autohide (collapse into a button on the window
 * edge), maximize/restore and close (hide, when the manager is hidable).
 */
public class DockableFrame extends JComponent {

    public static final int SIDE_NORTH = 1;
    public static final int SIDE_SOUTH = 2;
    public static final int SIDE_EAST = 4;
    public static final int SIDE_WEST = 8;
    public static final int SIDE_CENTER = 16;

    /** Init mode: the frame starts hidden. */
    public static final int STATE_HIDDEN = 1;
    /** Init mode: floating; this layout docks such frames too. */
    public static final int STATE_FLOATING = 2;
    /** Init mode: the frame starts docked. */
    public static final int STATE_FRAMEDOCKED = 4;

    public static final int BUTTON_CLOSE = 1;
    public static final int BUTTON_AUTOHIDE = 2;
    public static final int BUTTON_FLOATING = 4;
    public static final int BUTTON_MAXIMIZE = 8;

    private final String key;
    private final Icon frameIcon;
    private final JPanel contentPane = new JPanel(new BorderLayout());
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private int initMode = STATE_FRAMEDOCKED;
    private int initSide = SIDE_WEST;
    private int initIndex;
    private int preferredAutohideSide;
    private boolean alwaysStayInGroup = true;
    private int availableButtons = BUTTON_CLOSE | BUTTON_AUTOHIDE | BUTTON_MAXIMIZE;

    public DockableFrame(String key) {
        this(key, null);
    }

    public DockableFrame(String key, Icon icon) {
        this.key = key;
        this.frameIcon = icon;
        setLayout(new BorderLayout());
        titleBar.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        add(titleBar, BorderLayout.PAGE_START);
        add(contentPane, BorderLayout.CENTER);
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return key;
    }

    public Icon getFrameIcon() {
        return frameIcon;
    }

    public Container getContentPane() {
        return contentPane;
    }

    public int getInitMode() {
        return initMode;
    }

    /**
     * {@link #STATE_HIDDEN} or {@link #STATE_FRAMEDOCKED} (the default).
     */
    public void setInitMode(int mode) {
        this.initMode = mode;
    }

    public int getInitSide() {
        return initSide;
    }

    /**
     * One of the SIDE_ constants (default west); the center side is the middle of the window.
     */
    public void setInitSide(int side) {
        this.initSide = side;
    }

    public int getInitIndex() {
        return initIndex;
    }

    /**
     * The group of the frame on its side; groups are stacked in index order.
     */
    public void setInitIndex(int index) {
        this.initIndex = index;
    }

    /**
     * The window edge the frame's button goes to when it is autohidden: the one set, else its
     * init side (south for center frames).
     */
    public int getPreferredAutohideSide() {
        if (preferredAutohideSide != 0) {
            return preferredAutohideSide;
        }
        return initSide == SIDE_CENTER ? SIDE_SOUTH : initSide;
    }

    public void setPreferredAutohideSide(int side) {
        this.preferredAutohideSide = side;
    }

    public boolean isAlwaysStayInGroup() {
        return alwaysStayInGroup;
    }

    /**
     * Whether maximizing the frame maximizes its whole tabbed group (true, the default) or the
     * frame alone.
     */
    public void setAlwaysStayInGroup(boolean alwaysStayInGroup) {
        this.alwaysStayInGroup = alwaysStayInGroup;
    }

    /**
     * The title bar buttons, a combination of the BUTTON_ constants.
     */
    public void setAvailableButtons(int buttons) {
        this.availableButtons = buttons;
    }

    void updateTitleBar(final DefaultDockingManager manager, boolean maximized) {
        titleBar.removeAll();
        titleBar.setVisible(manager.isShowTitleBar());
        if (manager.isShowGripper()) {
            titleBar.add(new Gripper(SwingConstants.HORIZONTAL), BorderLayout.LINE_START);
        }
        titleBar.add(new JLabel(getTitle(), frameIcon, SwingConstants.LEADING), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        buttons.setOpaque(false);
        // BUTTON_FLOATING adds no button in this stub, unlike JIDE, whose title bar shows a float
        // button when that bit is set.
        if ((availableButtons & BUTTON_AUTOHIDE) != 0) {
            buttons.add(button(TitleBarIcon.AUTOHIDE, "Autohide", () -> manager.autohideFrame(this)));
        }
        if ((availableButtons & BUTTON_MAXIMIZE) != 0) {
            buttons.add(button(maximized ? TitleBarIcon.RESTORE : TitleBarIcon.MAXIMIZE, maximized ? "Restore" : "Maximize",
                    () -> manager.toggleMaximized(this)));
        }
        if ((availableButtons & BUTTON_CLOSE) != 0 && manager.isHidable()) {
            buttons.add(button(TitleBarIcon.CLOSE, "Hide", () -> manager.hideFrame(key)));
        }
        titleBar.add(buttons, BorderLayout.LINE_END);
        titleBar.revalidate();
    }

    private static JButton button(int kind, String tooltip, Runnable action) {
        JButton button = new JButton(new TitleBarIcon(kind));
        button.setToolTipText(tooltip);
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.addActionListener(e -> action.run());
        return button;
    }

    /**
     * The 10 x 10 pixel glyphs of the title bar buttons, drawn in the button's foreground colour.
     */
    private static final class TitleBarIcon implements Icon {
        static final int AUTOHIDE = 0;
        static final int MAXIMIZE = 1;
        static final int RESTORE = 2;
        static final int CLOSE = 3;

        private final int kind;

        TitleBarIcon(int kind) {
            this.kind = kind;
        }

        public void paintIcon(Component c, Graphics graphics, int x, int y) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.translate(x, y);
            g.setColor(c.getForeground());
            g.setStroke(new BasicStroke(1.5f));
            switch (kind) {
                case AUTOHIDE:
                    g.drawLine(1, 8, 9, 8);
                    break;
                case MAXIMIZE:
                    g.drawRect(1, 1, 8, 8);
                    break;
                case RESTORE:
                    g.drawRect(1, 3, 6, 6);
                    g.drawLine(3, 1, 9, 1);
                    g.drawLine(9, 1, 9, 7);
                    break;
                default:
                    g.drawLine(1, 1, 9, 9);
                    g.drawLine(9, 1, 1, 9);
                    break;
            }
            g.dispose();
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }
    }
}
