package com.daltevex.treemap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label that draws node labels, headers and tooltips: text that does not fit is clipped with an
 * ellipsis or wrapped at spaces, an effect in its own color may be drawn around the text, and text
 * is left out when fewer than a minimum number of characters would show. Icons are not drawn.
 */
public class EnhancedJLabel extends JLabel {

    private static final String ELLIPSIS = "...";

    /**
     * How text that does not fit the width is handled: cut with an ellipsis, or wrapped at spaces
     * onto as many lines as the height holds.
     */
    public enum Rendering {
        Clip, WordWrap
    }

    /**
     * Decoration drawn in the effect color behind the text: none, a shadow to the lower right, a
     * wide soft glow, or a thin outline.
     */
    public enum Effect {
        None, Shadow, Glow, Outline
    }

    private Rendering rendering = Rendering.Clip;
    private Effect effect = Effect.None;
    private Color effectColor;
    private float effectOpacity = 0.5f;
    private int minimumCharactersToDisplay = 1;

    public EnhancedJLabel() {
    }

    public EnhancedJLabel(String text) {
        super(text);
    }

    public Rendering getRendering() {
        return rendering;
    }

    public void setRendering(Rendering rendering) {
        this.rendering = rendering;
        repaint();
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
        repaint();
    }

    public Color getEffectColor() {
        return effectColor;
    }

    public void setEffectColor(Color effectColor) {
        this.effectColor = effectColor;
        repaint();
    }

    public float getEffectOpacity() {
        return effectOpacity;
    }

    public void setEffectOpacity(float effectOpacity) {
        this.effectOpacity = effectOpacity;
        repaint();
    }

    public int getMinimumCharactersToDisplay() {
        return minimumCharactersToDisplay;
    }

    public void setMinimumCharactersToDisplay(int minimumCharactersToDisplay) {
        this.minimumCharactersToDisplay = minimumCharactersToDisplay;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Paints on a copy so the font and color set here do not leak into the caller's Graphics.
        // The finally block disposes it, even on the early return below.
        final Graphics2D g = (Graphics2D) graphics.create();
        try {
            if (isOpaque() && getBackground() != null) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            final String text = getText();
            if (text == null || text.isEmpty()) {
                // The background is already filled, so an empty label still paints its background.
                return;
            }
            g.setFont(getFont());
            final FontMetrics metrics = g.getFontMetrics();
            final Insets insets = getInsets();
            final int width = getWidth() - insets.left - insets.right;
            final int height = getHeight() - insets.top - insets.bottom;
            // Asks for at least one line even when the height holds less than one line of text.
            // For example, a height of 30 with a 14-pixel line height allows 2 lines.
            final List<String> lines = getLines(text, metrics, width, Math.max(1, height / metrics.getHeight()));
            final int textHeight = lines.size() * metrics.getHeight();
            int y = insets.top + metrics.getAscent();
            if (getVerticalAlignment() == SwingConstants.CENTER) {
                // Centering uses the space left after all lines. Text taller than the area gets a
                // negative offset and starts above the top inset.
                y += (height - textHeight) / 2;
            } else if (getVerticalAlignment() == SwingConstants.BOTTOM) {
                y += height - textHeight;
            }
            for (String line : lines) {
                final int lineWidth = metrics.stringWidth(line);
                int x = insets.left;
                final int alignment = getHorizontalAlignment();
                if (alignment == SwingConstants.CENTER) {
                    x += (width - lineWidth) / 2;
                } else if (alignment == SwingConstants.RIGHT || alignment == SwingConstants.TRAILING) {
                    x += width - lineWidth;
                }
                paintEffect(g, line, x, y);
                g.setColor(getForeground());
                g.drawString(line, x, y);
                y += metrics.getHeight();
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * Splits the text into the lines shown: one clipped line, or wrapped lines up to maxLines with
     * the last one clipped. Lines showing fewer than the minimum characters are left out.
     */
    private List<String> getLines(String text, FontMetrics metrics, int width, int maxLines) {
        final List<String> lines = new ArrayList<String>();
        if (rendering == Rendering.Clip) {
            addClipped(lines, text, metrics, width);
            return lines;
        }
        String rest = text.trim();
        // Stops one line short of maxLines so the last line goes through addClipped, which can end
        // it with an ellipsis.
        while (!rest.isEmpty() && lines.size() < maxLines - 1) {
            int end = rest.length();
            // Backs off to the last space before the current end until the part fits. A break
            // without a space ends the search.
            while (metrics.stringWidth(rest.substring(0, end)) > width) {
                final int space = rest.lastIndexOf(' ', end - 1);
                if (space <= 0) {
                    break;
                }
                end = space;
            }
            // A single word wider than the line stops wrapping. That word and the rest go to
            // addClipped instead.
            if (metrics.stringWidth(rest.substring(0, end)) > width) {
                break;
            }
            lines.add(rest.substring(0, end));
            // Trimming drops the space the line was broken at.
            rest = rest.substring(end).trim();
        }
        if (!rest.isEmpty()) {
            addClipped(lines, rest, metrics, width);
        }
        return lines;
    }

    private void addClipped(List<String> lines, String text, FontMetrics metrics, int width) {
        if (metrics.stringWidth(text) <= width) {
            lines.add(text);
            return;
        }
        int count = text.length();
        // Drops one character at a time until the text plus "..." fits. Narrow widths are measured
        // once per removed character.
        while (count > 0 && metrics.stringWidth(text.substring(0, count) + ELLIPSIS) > width) {
            count--;
        }
        // Adds nothing when no character fits or fewer than the minimum would show. The line is
        // left out rather than drawn as a bare ellipsis.
        if (count > 0 && count >= minimumCharactersToDisplay) {
            lines.add(text.substring(0, count) + ELLIPSIS);
        }
    }

    private void paintEffect(Graphics2D g, String line, int x, int y) {
        if (effect == Effect.None || effect == null || effectColor == null) {
            return;
        }
        final Graphics2D effectGraphics = (Graphics2D) g.create();
        // Uses its own copy so the translucent composite does not apply to the main text drawn
        // afterwards.
        effectGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, effectOpacity));
        effectGraphics.setColor(effectColor);
        if (effect == Effect.Shadow) {
            effectGraphics.drawString(line, x + 1, y + 1);
        } else {
            // Draws the text at every offset around it except the center: 24 copies for a glow
            // (radius 2) and 8 for an outline (radius 1).
            final int radius = effect == Effect.Glow ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    if (dx != 0 || dy != 0) {
                        effectGraphics.drawString(line, x + dx, y + dy);
                    }
                }
            }
        }
        effectGraphics.dispose();
    }
}
