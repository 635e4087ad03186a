package com.daltevex.plot;

import com.daltevex.plot.guide.NumberGuide;
import com.daltevex.plot.guide.XNumberGuide;
import com.daltevex.plot.guide.YNumberGuide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A plot in the middle of a 3x3 grid with an axis area on each side, aligned with it: the top
 * area holds the top time axis (components such as a range slider), the right area the right Y
 * axis (components), the left area the left Y axis and the bottom area the bottom time axis (the
 * scales drawn by the guides, when given). The top, left and right areas start hidden.
 */
public class GridAxisPlotPanel extends JPanel {
    /**
     * Each side area is a container holding its content, so the grid cell and the content can be
     * hidden separately; both must be visible to show an axis.
     */
    private final JPanel plotContainer = new JPanel(new BorderLayout());
    private final JPanel topContainer = new JPanel(new BorderLayout());
    private final JPanel bottomContainer = new JPanel(new BorderLayout());
    private final JPanel leftContainer = new JPanel(new BorderLayout());
    private final JPanel rightContainer = new JPanel(new BorderLayout());
    private final JPanel topTimeAxis = new JPanel();
    private final JPanel rightYAxis = new JPanel();
    private final JComponent leftYAxis;

    public GridAxisPlotPanel() {
        this(null, null);
    }

    /**
     * @param xGuide draws the bottom time axis, or null for none
     * @param yGuide draws the left Y axis, or null for none
     */
    public GridAxisPlotPanel(XNumberGuide xGuide, YNumberGuide yGuide) {
        super(new GridBagLayout());
        // Top components stack from top to bottom; right components line up from left to right.
        topTimeAxis.setLayout(new BoxLayout(topTimeAxis, BoxLayout.Y_AXIS));
        rightYAxis.setLayout(new BoxLayout(rightYAxis, BoxLayout.X_AXIS));
        topTimeAxis.setVisible(false);
        topContainer.add(topTimeAxis);
        rightContainer.add(rightYAxis);
        // Without a guide an empty panel stands in, so setShowLeftYAxis still works. Only the
        // width of the preferred size counts; the height follows the plot's row.
        leftYAxis = yGuide != null ? new Scale(yGuide, new Dimension(yGuide.getAxisThickness(), 0)) : new JPanel();
        leftYAxis.setVisible(false);
        leftContainer.add(leftYAxis);
        if (xGuide != null) {
            bottomContainer.add(new Scale(xGuide, new Dimension(0, xGuide.getAxisThickness())));
        }
        // The bottom area shows only when there is a bottom axis to draw.
        bottomContainer.setVisible(xGuide != null);
        topContainer.setVisible(false);
        leftContainer.setVisible(false);
        rightContainer.setVisible(false);
        // Only the plot cell has weight, so all spare space goes to it and the side areas keep
        // their preferred thickness.
        add(plotContainer, 1, 1, 1);
        add(topContainer, 1, 0, 0);
        add(bottomContainer, 1, 2, 0);
        add(leftContainer, 0, 1, 0);
        add(rightContainer, 2, 1, 0);
    }

    private void add(JComponent component, int x, int y, double weight) {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.weightx = weight;
        constraints.weighty = weight;
        // Filling both ways stretches each side area along the plot's edge so ticks stay aligned
        // with the plot.
        constraints.fill = GridBagConstraints.BOTH;
        add(component, constraints);
    }

    /**
     * Puts the plot in the middle, replacing any earlier one.
     */
    public void addComponent(JComponent component) {
        plotContainer.add(component, BorderLayout.CENTER);
        // Adding to a panel already on screen does not lay it out again by itself.
        revalidate();
    }

    public void setShowTopTimeAxis(boolean show) {
        // Hides the content only; setTopAxisVisible hides the whole grid cell.
        topTimeAxis.setVisible(show);
    }

    public void setShowLeftYAxis(boolean show) {
        leftYAxis.setVisible(show);
    }

    public void setTopAxisVisible(boolean visible) {
        topContainer.setVisible(visible);
    }

    public void setLeftAxisVisible(boolean visible) {
        leftContainer.setVisible(visible);
    }

    public void setRightAxisVisible(boolean visible) {
        rightContainer.setVisible(visible);
    }

    /**
     * Adds a component below those already in the top time axis.
     */
    public void addTopTimeAxisComponent(JComponent component) {
        topTimeAxis.add(component);
        revalidate();
    }

    /**
     * Adds a component right of those already in the right Y axis.
     */
    public void addRightYAxisComponent(JComponent component) {
        rightYAxis.add(component);
        revalidate();
    }

    public JComponent getLeftYAxisContainer() {
        return leftContainer;
    }

    public JComponent getBottomTimeAxisContainer() {
        return bottomContainer;
    }

    /**
     * Strip in which a guide draws its axis.
     */
    private static final class Scale extends JComponent {
        private final NumberGuide guide;

        Scale(NumberGuide guide, Dimension preferredSize) {
            this.guide = guide;
            setPreferredSize(preferredSize);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Guides draw in the current colour, so the component's foreground sets the axis
            // colour.
            g.setColor(getForeground());
            // Swing paints components with a Graphics2D.
            guide.drawAxis((Graphics2D) g, getSize());
        }
    }
}
