package com.daltevex.util.file.filter;

/**
 * Accepts HTML files (.html, .htm).
 */
public class HtmlFileFilter extends AbstractFileFilter {

    public HtmlFileFilter() {
        // "html" comes first, so saved files get ".html"; ".htm" is still accepted.
        super("HTML Document", "html", "htm");
    }
}
