/*
 * Offers and accepts PowerPoint files by the ".ppt" extension, which saved files also get.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts Microsoft PowerPoint files (.ppt).
 */
public class MicrosoftPowerpointFileFilter extends AbstractFileFilter {

    public MicrosoftPowerpointFileFilter() {
        super("Microsoft PowerPoint Presentation", "ppt");
    }
}
