/*
 * Draws a color map legend through a BasicColormapUI delegate. It holds the map, the data min and
 * max, and a format, and repaints when the map or its interval changes. A popup switches between
 * the data range and the map's own interval, and offers copy, export and print. getMin and getMax
 * read the current range to choose which bounds to report.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.application.treemap.v2.action.CopyAction;
import com.daltevex.application.treemap.v2.action.ExportComponentAction;
import com.daltevex.application.treemap.v2.action.PrintComponentAction;
import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;

import java.awt.event.ActionEvent;
import java.text.Format;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class ColormapView extends JComponent {
    /**
     * Returned by getUIClassID; updateUI installs BasicColormapUI directly, not through this ID.
     */
    public static final String uiClassID = "ColormapUI";

    /**
     * Data uses the min and max given to setColorMap; Colormap uses the map's interval start and
     * end.
     */
    private enum Range {
        Data, Colormap
    }

    private Range range = Range.Data;

    private ColorMap colorMap;
    private Number min;
    private Number max;
    private Format format;

    /**
     * Registered by setColorMap on the current map, so edits to it redraw the view.
     */
    private ColorMapListener colorMapListener = new ColorMapListener() {
        @Override
        public void colorMapChanged(ColorMapEvent event) {
            repaint();
        }
    };
    /**
     * Attached to the map's interval, so a moved start or end also redraws the view.
     */
    private IntervalListener intervalListener = new IntervalListener() {
        @Override
        public void intervalChanged(IntervalEvent event) {
            repaint();
        }
    };

    //#######################################################
    //####                  Constructor                  ####
    //#######################################################
    public ColormapView(boolean active) {
        // The delegate is installed first, before the popup is built.
        updateUI();

        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem rangeMenu = new JMenu("Range");
        JRadioButtonMenuItem dataRange = new JRadioButtonMenuItem(new AbstractAction("Data Range") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setRange(Range.Data);
            }
        });
        JRadioButtonMenuItem colormapRange = new JRadioButtonMenuItem(new AbstractAction("Colormap Range") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setRange(Range.Colormap);
            }
        });
        // Initial check marks follow the default Data range.
        dataRange.setSelected(range == Range.Data);
        colormapRange.setSelected(range == Range.Colormap);
        rangeMenu.add(dataRange);
        rangeMenu.add(colormapRange);

        // The group lets only one range item be checked at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(dataRange);
        group.add(colormapRange);

        popupMenu.add(rangeMenu);
        popupMenu.add(new JSeparator());

        popupMenu.add(new CopyAction("Copy to Clipboard", this));
        // If a class that ExportComponentAction needs is missing at runtime, the menu has no
        // Export entry but still gets Print.
        try {
            popupMenu.add(new ExportComponentAction("Export...", this, active));
        } catch (NoClassDefFoundError ex) {
            // Ignore
        }
        popupMenu.add(new PrintComponentAction("Print...", this));

        setComponentPopupMenu(popupMenu);

    }

    /**
     * Typed setter; getUI casts the stored delegate back to ColormapUI.
     */
    public void setUI(ColormapUI ui) {
        super.setUI(ui);
    }

    @Override
    public void updateUI() {
        setUI(new BasicColormapUI());
    }

    public ColormapUI getUI() {
        return (ColormapUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    //#######################################################
    //####                     Misc                      ####
    //#######################################################
    public void setColorMap(ColorMap colorMap, Number min, Number max, Format format) {
        // Passing the same map instance again changes nothing, so min, max and format are updated
        // only when the map itself changes.
        if (this.colorMap != colorMap) {
            // Listeners come off the old map and its interval first, so it stops repainting this
            // view.
            if (this.colorMap != null) {
                this.colorMap.removeColorMapListener(colorMapListener);
                this.colorMap.getInterval().removeIntervalListener(intervalListener);
            }
            this.colorMap = colorMap;
            this.min = min;
            this.max = max;
            this.format = format;
            if (this.colorMap != null) {
                this.colorMap.addColorMapListener(colorMapListener);
                this.colorMap.getInterval().addIntervalListener(intervalListener);
            }
            repaint();
        }
    }

    public ColorMap getColorMap() {
        return colorMap;
    }

    protected double getMax() {
        // Data with a null max falls through into the Colormap case; for example, max null and
        // interval 0 to 10 returns 10.
        switch (range) {
            case Data:
                if (max != null) {
                    return max.doubleValue();
                }
            case Colormap:
                return colorMap.getInterval().getEnd();
        }
        return 1d;
    }

    protected double getMin() {
        // Same fall-through as getMax: a null min yields the interval start.
        switch (range) {
            case Data:
                if (min != null) {
                    return min.doubleValue();
                }
            case Colormap:
                return colorMap.getInterval().getStart();
        }
        return 0d;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Called by the popup's range items; the repaint redraws with the new bounds.
     */
    public void setRange(Range range) {
        this.range = range;
        repaint();
    }
}
