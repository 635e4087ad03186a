package com.daltevex.util.font;

import java.awt.Font;

/**
 * Converts fonts to and from the text form of {@link Font#decode}, such as "Dialog-BOLD-12".
 */
public class FontHelper {

    /**
     * Indexed by the Font style bits: PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3.
     */
    private static final String[] STYLES = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};

    /**
     * @return the font described by the text, or the default font when the text is null or empty
     */
    public static Font decode(String text, Font defaultFont) {
        // Text that is blank, not only empty, falls back to the default font.
        if (text == null || text.isBlank()) {
            return defaultFont;
        }
        return Font.decode(text);
    }

    /**
     * @return name-STYLE-size, which {@link #decode} reads back
     */
    public static String encode(Font font) {
        return font.getName() + "-" + STYLES[font.getStyle()] + "-" + font.getSize();
    }
}
