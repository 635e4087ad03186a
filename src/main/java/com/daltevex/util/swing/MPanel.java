package com.daltevex.util.swing;

import com.daltevex.util.java2d.RenderingHintsModel;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel that paints itself and its children with the shared rendering hints, and repaints when
 * they change.
 */
public class MPanel extends JPanel {

    private final HintedPainting hintedPainting;

    public MPanel(RenderingHintsModel renderingHintsModel) {
        // The graphics comes from HintedPainting for every paint rather than being set up once
        // here.
        hintedPainting = new HintedPainting(this, renderingHintsModel);
    }

    @Override
    public void paint(Graphics g) {
        // The created graphics is disposed even when painting throws; g itself is left to the
        // caller.
        final Graphics2D g2 = hintedPainting.createGraphics(g);
        try {
            super.paint(g2);
        } finally {
            g2.dispose();
        }
    }
}
