package com.daltevex.util.swing.window;

import com.daltevex.application.ApplicationModel;
import com.daltevex.license.LicenseModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.net.URL;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A product's image with its texts written over it: edition and name, then the version, at the
 * top; at the bottom the paragraphs a subclass chooses (copyright, licence...), wrapped to the
 * width. The texts are read from the properties when painted, so a language switch shows at once.
 * The panel prefers the image's size.
 */
abstract class ProductPanel extends JPanel {

    private static final int MARGIN = 16;
    private static final int PARAGRAPH_GAP = 4;
    /**
     * The texts use a fixed dark grey over the image and the white background, whatever the look
     * and feel.
     */
    private static final Color TEXT_COLOR = new Color(0x333333);
    private static final Font TITLE_FONT = new Font(Font.DIALOG, Font.BOLD, 20);
    private static final Font VERSION_FONT = new Font(Font.DIALOG, Font.PLAIN, 13);
    private static final Font TEXT_FONT = new Font(Font.DIALOG, Font.PLAIN, 10);

    private final Image image;
    private final PropertiesModel propertiesModel;
    private final ApplicationModel applicationModel;

    ProductPanel(ResourcesModel resourcesModel, String imageName, ApplicationModel applicationModel) {
        this.propertiesModel = resourcesModel.getPropertiesModel();
        this.applicationModel = applicationModel;
        final URL imageUrl = resourcesModel.getUrl(imageName);
        // Without the image, only the texts are drawn, and the panel prefers 400x300.
        image = imageUrl != null ? new ImageIcon(imageUrl).getImage() : null;
        setBackground(Color.white);
        // ImageIcon loads the image fully, so its size is known here.
        setPreferredSize(image != null ? new Dimension(image.getWidth(null), image.getHeight(null)) : new Dimension(400, 300));
        propertiesModel.addPropertiesListener(new PropertiesListener() {
            public void propertiesChanged(PropertiesEvent event) {
                // Repainting is enough, because every text is read again in paintComponent.
                repaint();
            }
        });
    }

    /**
     * @return the paragraphs written at the bottom, from top to bottom
     */
    protected abstract List<String> getParagraphs();

    /**
     * @return the property's text, else the default one
     */
    protected String getText(String key, String defaultText) {
        // String.valueOf shows a value that is not a String as text.
        return propertiesModel.isAvailable(key) ? String.valueOf(propertiesModel.getValue(key)) : defaultText;
    }

    /**
     * @return the localized copyright, else the application's
     */
    protected String getCopyright() {
        return getText("about.copyright", applicationModel.getCopyright());
    }

    /**
     * @return "Licensed to" the user of a valid licence, else "Unregistered version"
     */
    protected String getLicensee() {
        final LicenseModel licenseModel = applicationModel.getLicenseModel();
        // This runs at every paint, through getParagraphs, so a new registration shows at the next
        // repaint.
        return licenseModel.verify() == LicenseModel.State.Valid
                ? "Licensed to " + licenseModel.getUsername()
                : "Unregistered version";
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        final Graphics2D g = (Graphics2D) graphics.create();
        try {
            if (image != null) {
                // The image is stretched to the panel's size, without keeping its proportions.
                g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
            }
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(TEXT_COLOR);
            final float width = getWidth() - 2 * MARGIN;
            // A panel narrower than 2 * MARGIN (32 px) leaves no room for text and shows only the
            // image.
            if (width <= 0) {
                return;
            }
            float y = MARGIN;
            y = drawLines(g, layout(g, applicationModel.getEdition() + " " + applicationModel.getName(), TITLE_FONT, width), y);
            // The version goes right under the title. Its end is not kept, because the paragraphs
            // are placed from the bottom.
            drawLines(g, layout(g, "Version " + applicationModel.getVersion(), VERSION_FONT, width), y + PARAGRAPH_GAP);

            final List<List<TextLayout>> paragraphs = new ArrayList<>();
            float height = 0;
            for (String paragraph : getParagraphs()) {
                final List<TextLayout> lines = layout(g, paragraph, TEXT_FONT, width);
                paragraphs.add(lines);
                // Every paragraph counts its gap, including an empty one.
                height += heightOf(lines) + PARAGRAPH_GAP;
            }
            // Adding one gap back cancels the last paragraph's trailing gap, so the last line ends
            // at the bottom margin. For example, paragraphs 20, 12 and 12 high in a panel 300 high
            // give height 56, so the text starts at 300 - 16 - 56 + 4 = 232 and ends at 284.
            y = getHeight() - MARGIN - height + PARAGRAPH_GAP;
            for (List<TextLayout> lines : paragraphs) {
                y = drawLines(g, lines, y) + PARAGRAPH_GAP;
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * Breaks the text into lines no wider than the width, at word boundaries where it can (which
     * also suits text without spaces, such as Chinese).
     */
    private static List<TextLayout> layout(Graphics2D g, String text, Font font, float width) {
        final List<TextLayout> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        final AttributedString attributed = new AttributedString(text);
        attributed.addAttribute(TextAttribute.FONT, font);
        // The graphics' font render context makes the measured widths match the drawn ones.
        final LineBreakMeasurer measurer = new LineBreakMeasurer(attributed.getIterator(), g.getFontRenderContext());
        // Each nextLayout advances the position, so the loop ends once the whole text is laid out.
        while (measurer.getPosition() < text.length()) {
            lines.add(measurer.nextLayout(width));
        }
        return lines;
    }

    private static float heightOf(List<TextLayout> lines) {
        float height = 0;
        for (TextLayout line : lines) {
            // This is the same advance per line as in drawLines, so the measured and drawn heights
            // agree.
            height += line.getAscent() + line.getDescent() + line.getLeading();
        }
        return height;
    }

    /**
     * Draws the lines from the top y down, at the left margin.
     *
     * @return the y below the last line
     */
    private static float drawLines(Graphics2D g, List<TextLayout> lines, float y) {
        for (TextLayout line : lines) {
            // The baseline lies one ascent below the top of the line.
            y += line.getAscent();
            line.draw(g, MARGIN, y);
            y += line.getDescent() + line.getLeading();
        }
        return y;
    }
}
