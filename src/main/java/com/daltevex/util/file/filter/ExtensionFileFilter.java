package com.daltevex.util.file.filter;

/**
 * A file filter for a named file type given by its extensions, for types that need no class of
 * their own (such as the text data formats).
 */
public class ExtensionFileFilter extends AbstractFileFilter {

    /**
     * @param name       the name shown in file dialogs
     * @param extensions the accepted extensions without the dot, the default one first
     */
    public ExtensionFileFilter(String name, String... extensions) {
        // The superclass copies the array, so later changes to it have no effect.
        super(name, extensions);
    }
}
