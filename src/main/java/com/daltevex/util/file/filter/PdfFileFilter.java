package com.daltevex.util.file.filter;

/**
 * Accepts PDF files (.pdf).
 */
public class PdfFileFilter extends AbstractFileFilter {

    public PdfFileFilter() {
        // One extension, so saved files always end in ".pdf".
        super("PDF Document", "pdf");
    }
}
