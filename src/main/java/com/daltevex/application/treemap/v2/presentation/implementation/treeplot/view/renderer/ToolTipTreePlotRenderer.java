/*
 * Paints a tooltip box beside the mouse pointer for the node currently probed, with one row per
 * valid popup field. It makes two passes over the same field list. The first pass configures the
 * labels for each field and adds up their preferred heights to size the box. The second pass
 * configures them again and paints each row through a CellRendererPane. The labels are static, so
 * all instances share them, and each row resets font, color, text and icon before measuring or
 * painting.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer;

import com.jidesoft.utils.TypeUtils;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.TreePlotView;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.CellRendererPane;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ToolTipTreePlotRenderer<N> implements TreePlotRenderer<N> {

    private final Color backgroundColor = new Color(177, 218, 227, 200);
    private final Color borderColor = Color.black;

    /**
     * Paints the labels as rubber stamps without adding them to the view's component tree.
     */
    private final CellRendererPane rendererPane = new CellRendererPane();
    private static final JLabel titleLabel = new JLabel();
    private static final JLabel valueLabel = new JLabel();

    public void paint(Graphics2D gr, TreePlotView<N> treePlotView, FutureTask future) {
        final MTreeMapModel<N> model = treePlotView.getModel().getTreeMapModel();
        if (model != null) {
            // Null when the pointer is not over the view, which suppresses the tooltip along with
            // a null probed node.
            Point mousePosition = treePlotView.getMousePosition();
            N object = treePlotView.getModel().getProbing().getSelected();
            if (mousePosition != null && object != null) {
                int x = mousePosition.x;
                int y = mousePosition.y;

                treePlotView.getRenderedShape(model.getCurrentRoot());

                // A null or empty field list draws nothing.
                List<TreeMapField> popupTreeMapFields = model.getSettings().getPopupTreeMapFields();
                if (popupTreeMapFields != null && popupTreeMapFields.size() > 0) {
                    // The width is fixed at 230 pixels; only the height depends on the fields.
                    int tooltipWidth = 230;
                    int height = 0;
                    {
                        for (TreeMapField popupTreeMapField : popupTreeMapFields) {
                            // Invalid fields are skipped in both passes, so the measured height
                            // and the painted rows cover the same fields.
                            if (popupTreeMapField.isValid()) {
                                String value = model.getStringValue(object, popupTreeMapField);

                                Font font = treePlotView.getModel().getSettings().getFieldSettings(popupTreeMapField).getLabelingFont();
                                valueLabel.setFont(font.deriveFont(Font.BOLD));
                                valueLabel.setForeground(treePlotView.getModel().getSettings().getFieldSettings(popupTreeMapField).getTooltipForeground());
                                titleLabel.setFont(font);
                                titleLabel.setForeground(treePlotView.getModel().getSettings().getFieldSettings(popupTreeMapField).getLabelingForeground());

                                valueLabel.setIcon(null);
                                valueLabel.setText(value);
                                // Only the value label heights are counted, so the box height
                                // equals the sum of the row heights the paint pass advances by.
                                height += valueLabel.getPreferredSize().height;
                            }
                        }
                    }
                    // The box starts 30 pixels right of and 7 pixels below the pointer. For
                    // example, take an 800x600 view, a box height of 60 and the pointer at (700,
                    // 590). Since 700 exceeds 800-30-230=540, x becomes 700-290=410. Since 590
                    // exceeds 600-60-7=533, y is clamped to 533.
                    Rectangle tooltipRect = new Rectangle(x + 30, y - 5 + 12, tooltipWidth, height);
                    if (x > treePlotView.getWidth() - 30 - tooltipWidth) {
                        tooltipRect.x = x - 30 - tooltipWidth - 30;
                    }
                    if (y > treePlotView.getHeight() - height - 7) {
                        tooltipRect.y = treePlotView.getHeight() - height - 7;
                    }

                    // A translucent fill (alpha 200) is drawn first, then a solid black border.
                    gr.setColor(backgroundColor);
                    gr.fill(tooltipRect);

                    gr.setColor(borderColor);
                    gr.draw(tooltipRect);

                    // Running y of the next row, advanced by each row's value height.
                    int tooltipStartY = tooltipRect.y;

                    {
                        for (TreeMapField popupTreeMapField : popupTreeMapFields) {
                            if (popupTreeMapField.isValid()) {
                                String value = model.getStringValue(object, popupTreeMapField);

                                int leftPadding = 2;

                                Font font = treePlotView.getModel().getSettings().getFieldSettings(popupTreeMapField).getLabelingFont();
                                valueLabel.setFont(font.deriveFont(Font.BOLD));
                                valueLabel.setForeground(treePlotView.getModel().getSettings().getFieldSettings(popupTreeMapField).getTooltipForeground());
                                titleLabel.setFont(font);
                                titleLabel.setForeground(treePlotView.getModel().getSettings().getFieldSettings(popupTreeMapField).getLabelingForeground());

                                valueLabel.setIcon(null);
                                valueLabel.setText(value);
                                Dimension valueSize = valueLabel.getPreferredSize();

                                // stop once the next row no longer fits into the tooltip
                                if (tooltipStartY + valueSize.height > tooltipRect.y + tooltipRect.height) {
                                    return;
                                }

                                int leftBound = tooltipRect.x + leftPadding;
                                // Two pixels are kept clear on the left and one on the right, so
                                // the 230-pixel box leaves 227 for content.
                                int availableWidth = tooltipRect.width - leftPadding - 1;
                                if (model.getSettings().getFieldSettings(popupTreeMapField).getShowTooltipLabel()) {

                                    titleLabel.setIcon(null);
                                    titleLabel.setText(popupTreeMapField.getName() + ": ");
                                    Dimension labelSize = titleLabel.getPreferredSize();

                                    // If title and value together overflow, the title is narrowed,
                                    // down to zero, so the value keeps its full width. For
                                    // example, with 227 available, an 80-wide title and a 170-wide
                                    // value become 57 and 170.
                                    if (labelSize.width + valueSize.width > availableWidth) {
                                        labelSize.width = Math.max(0, availableWidth - valueSize.width);
                                    }
                                    Rectangle r = new Rectangle(leftBound, tooltipStartY, labelSize.width, labelSize.height);
                                    rendererPane.paintComponent(gr, titleLabel, treePlotView, r);
                                    if (TypeUtils.isNumericType(popupTreeMapField.getType())) {
                                        leftBound += labelSize.width;
                                        availableWidth -= labelSize.width;
                                    } else {
                                        leftBound += labelSize.width;
                                        availableWidth -= labelSize.width;
                                    }
                                }

                                // Numeric fields are right-aligned in the remaining width and
                                // others left-aligned. The alignment is set on every row because
                                // the label is shared.
                                if (TypeUtils.isNumericType(popupTreeMapField.getType())) {
                                    valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                                } else {
                                    valueLabel.setHorizontalAlignment(SwingConstants.LEFT);
                                }
                                // The value gets whatever width remains after the optional title.
                                Rectangle r = new Rectangle(leftBound, tooltipStartY, availableWidth, valueSize.height);
                                rendererPane.paintComponent(gr, valueLabel, treePlotView, r.x, r.y, r.width, r.height);

                                tooltipStartY += valueSize.height;

                            }
                        }
                    }


                }
            }
        }
    }
}
