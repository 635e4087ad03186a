/*
 * Draws a histogram as a stepped bar outline along one axis. A coordinate axis model maps the
 * histogram's value range onto the panel's height (vertical) or width (horizontal). Bar lengths
 * are scaled so that the bin with the largest count fills the available space, and bins with a
 * count of zero are skipped. In vertical mode the axis inverts world coordinates, so larger values
 * are drawn higher up. An optional range model decides, bin by bin, whether the outline uses the
 * selected colour or the normal colour.
 */
package com.daltevex.application.treemap.v2.presentation.implementation;

import com.daltevex.soom.lens.coordinate.CoordinateAxisModel;
import com.daltevex.soom.lens.coordinate.OptimizedCoordinateAxisModel;
import com.daltevex.util.math.histogram.Histogram;
import com.daltevex.util.range.MBoundedRangeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class HistogramView extends JPanel {
  private final Color axisColor = Color.lightGray;
  private final Color barOutlineColor = Color.black;
  private final Color barFillColor = Color.lightGray;
  private final Color selectedBarColor = Color.lightGray;

  public enum Orientation {

    VERTICAL,
    HORIZONTAL,
    
  }

  private final Orientation orientation;
  private final CoordinateAxisModel axisModel;
  private Histogram histogram;
  private MBoundedRangeModel rangeModel;

  public HistogramView(Orientation orientation) {
    this.orientation = orientation;
    // The world range starts as 0 to 1 and is replaced by the histogram's minimum and maximum
    // values in setHistogram.
    axisModel = new OptimizedCoordinateAxisModel(0, 1);
    axisModel.setWorldCoordinatesInverted(orientation.equals(Orientation.VERTICAL));
  }

  /**
   * A null histogram keeps the previous axis range and makes paintComponent draw nothing.
   */
  public void setHistogram(Histogram histogram) {
    this.histogram = histogram;
    if (this.histogram != null) {
      axisModel.setWorldMin(histogram.getMinValue());
      axisModel.setWorldMax(histogram.getMaxValue());
    }
  }

  /**
   * The range model is only stored and not listened to, so a range change shows up only at the
   * next repaint.
   */
  public void setRangeModel(MBoundedRangeModel rangeModel) {
    this.rangeModel = rangeModel;
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (histogram != null) {

      Graphics2D g2 = (Graphics2D) g;

      Dimension dim = getSize();
      int dimWidth = dim.width;
      int dimHeight = dim.height;

      switch (orientation) {
        case VERTICAL: {
          // The screen size is refreshed on every paint, so resizing the panel rescales the bins.
          axisModel.setScreenSize(dimHeight);
          int axisX = 0;

          g.setColor(axisColor);
          g.drawLine(axisX - 1, 0, axisX - 1, axisModel.getScreenSize() - 1);

          int availableWidth = dimWidth - axisX + 1;

          int leftX = axisX;

          int maxCount = histogram.getMaxCount();

          int prevX = leftX;

          for (int i = 0; i < histogram.getNumberOfBins(); i++) {
            if (histogram.getCountAtBin(i) > 0) {
              // Integer scaling: count 3, maximum count 12 and width 100 give 25 pixels, and the
              // largest bin spans the full width.
              int screenWidth = histogram.getCountAtBin(i) * availableWidth / maxCount;
              double minValue = histogram.getBinMinValue(i);
              double maxValue = histogram.getBinMaxValue(i);
              int minY = axisModel.worldToScreen(minValue);
              int maxY = axisModel.worldToScreen(maxValue);
              // A bin counts as selected when the range starts above the bin's minimum or ends
              // below its maximum, that is, when the range does not fully cover the bin.
              boolean isRangeSelected = rangeModel != null && (rangeModel.getValue() > minValue || rangeModel.getValue() + rangeModel.getExtent() < histogram.getBinMaxValue(i));

              g.setColor(barFillColor);
              g.fillRect(leftX, maxY, screenWidth, minY - maxY);

              if (isRangeSelected) {
                g.setColor(selectedBarColor);
              } else {
                g.setColor(barOutlineColor);
              }
              // Line on the right size
              g.drawLine(prevX, minY, leftX + screenWidth, minY);
              g.drawLine(leftX + screenWidth, minY, leftX + screenWidth, maxY);
              // After the last non-empty bar of a run, the top edge is closed and the next bar's
              // line starts again from the axis. Otherwise the next bar starts at this bar's end,
              // which joins neighbouring bars into one step.
              if (i == histogram.getNumberOfBins() - 1 || histogram.getCountAtBin(i + 1) == 0) {
                // This is the last bar with counts > 0
                g.drawLine(leftX + screenWidth, maxY, leftX, maxY);
                prevX = leftX;
              } else {
                prevX = leftX + screenWidth;
              }
            }

          }

          break;
        }
        case HORIZONTAL: {
          axisModel.setScreenSize(dimWidth);

          int axisY = 0;
          int axisHeight = dimHeight - axisY;

          g.setColor(axisColor);
          g.drawLine(0, dimHeight - 1, axisModel.getScreenSize() - 1, dimHeight - 1);

          int availableHeight = axisHeight - 1;

          int lineTopY = axisY;
          // Bar heights are measured upwards from this offset above the bottom edge
          int bottomY = axisY;

          int maxCount = histogram.getMaxCount();

          int prevY = bottomY;

          for (int i = 0; i < histogram.getNumberOfBins(); i++) {
            if (histogram.getCountAtBin(i) > 0) {
              // Scaled like the vertical widths, but with one pixel of the panel height left
              // unused: a height of 101 gives bars of at most 100 pixels.
              int screenHeight = histogram.getCountAtBin(i) * availableHeight / maxCount;
              double minValue = histogram.getBinMinValue(i);
              double maxValue = histogram.getBinMaxValue(i);
              int leftX = axisModel.worldToScreen(minValue);
              int rightX = axisModel.worldToScreen(maxValue);
              boolean isRangeSelected = rangeModel != null && (rangeModel.getValue() > minValue || rangeModel.getValue() + rangeModel.getExtent() < maxValue);

              g.setColor(barFillColor);
              g.fillRect(leftX, dimHeight - screenHeight, rightX - leftX, screenHeight);

              if (isRangeSelected) {
                g.setColor(selectedBarColor);
              } else {
                g.setColor(barOutlineColor);
              }
              // Line on the right size
              int leftY = dimHeight - (bottomY + screenHeight) - 1;
              // leftY is the bar's top edge. The rise from the previous bar's height, or from the
              // bottom, is drawn at the bin's left end.
              g.drawLine(leftX, dimHeight - prevY, leftX, leftY);
              g.drawLine(leftX, leftY, rightX, leftY);
              // Closing a run drops a line to the bottom at the right end and resets the next rise
              // so that it starts from the bottom.
              if (i == histogram.getNumberOfBins() - 1 || histogram.getCountAtBin(i + 1) == 0) {
                // This is the last bar with counts > 0
                g.drawLine(rightX, leftY, rightX, dimHeight - lineTopY);
                prevY = bottomY;
              } else {
                prevY = bottomY + screenHeight;
              }
            }

          }
          break;
        }
      }
    }
  }

}
