package com.daltevex.treemap.v2.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to map node names to colors.
 */
public class TreeMapColor {

    private final Color leafColor = new Color(180, 190, 180);

    private final Color fadeOutColor = Color.white;

    private final Color keyWordColor = Color.white;

    /**
     * Palette of 29 colors: 8 named colors, 20 generated ones and white. Names beyond 29 wrap
     * around, so colors repeat.
     */
    private final List<Color> colorPalette;

    private final List<String> palletNames;

    public TreeMapColor() {
        colorPalette = new ArrayList<Color>();
        palletNames = new ArrayList<String>();
        colorPalette.add(Color.YELLOW);
        colorPalette.add(Color.ORANGE);
        colorPalette.add(Color.RED);
        colorPalette.add(Color.CYAN);
        colorPalette.add(Color.MAGENTA);
        colorPalette.add(Color.PINK);
        colorPalette.add(Color.GREEN);
        colorPalette.add(Color.BLUE);
        for (int i = 0; i < 5; i++) {
            // For i=1 the loop adds (50,255,127) and then (1,127,1).
            colorPalette.add(new Color(50 * i, 255, 255 / (i + 1)));
            colorPalette.add(new Color(i, 255 / (i + 1), i));
        }
        for (int i = 0; i < 5; i++) {
            colorPalette.add(new Color(50 * i, 255 / (i + 1), 0));
            colorPalette.add(new Color(i, i, 255 / (i + 1)));
        }
        colorPalette.add(Color.WHITE);
    }

    /**
     * Returns the color to be used with key words
     *
     * @return
     */
    public Color getKeyWordColor() {

        return keyWordColor;
    }

    /**
     * Returns the color to be used to fade out an implicitly colored area
     *
     * @return
     */
    public Color getFadeOutColor() {

        return fadeOutColor;
    }

    /**
     * Returns the leaf color.
     *
     * @return
     */
    public Color getLeafColor() {

        return leafColor;
    }

    /**
     * Returns the color associated to the specified node name
     *
     * @param nodeName
     * @return
     */
    public Color getColorPallet(String nodeName) {

        int index = -1;
        if(!palletNames.isEmpty()) {
            for(int i=0; i< palletNames.size(); i++) {
                Object o = palletNames.get(i);
                if ((o == null && nodeName == null) || (o != null && o.equals(nodeName))) {
                    index = i;
                }
            }
        } else {
            palletNames.add(nodeName);
            index = 0;
        }

        if(index<0) {
            palletNames.add(nodeName);
            index = palletNames.size()-1;
        }
        return colorPalette.get(index%colorPalette.size());
    }

}
