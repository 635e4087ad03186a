package com.daltevex.util.file.filter;

/**
 * Accepts JPEG images (.jpg, .jpeg); the default extension is also an ImageIO format name.
 */
public class JpegFileFilter extends AbstractFileFilter {

    public JpegFileFilter() {
        // "jpg" comes first, so saved files get ".jpg"; ".jpeg" is still accepted.
        super("JPEG Image", "jpg", "jpeg");
    }
}
