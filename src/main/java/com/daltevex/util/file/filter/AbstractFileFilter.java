package com.daltevex.util.file.filter;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * A file filter by extension, usable both in a JFileChooser and with File.listFiles. It accepts
 * directories, so that a file chooser can still browse through them; wrap it in a
 * {@link FilesOnlyFileFilter} to list plain files only.
 * <p>
 * Two filters are equal when they are of the same class with the same name and extensions, so a
 * newly created filter finds the format registered with an equal one.
 */
public abstract class AbstractFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {

    private final String name;
    private final String[] extensions;

    /**
     * @param name       the name shown in file dialogs
     * @param extensions the accepted extensions without the dot; the first one is the default
     *                   extension added to saved files
     */
    protected AbstractFileFilter(String name, String... extensions) {
        this.name = name;
        // Copied so that changes to the caller's array cannot alter equality or the hash.
        this.extensions = extensions.clone();
    }

    public String[] getExtensions() {
        // A copy, so callers cannot change the filter.
        return extensions.clone();
    }

    public String getName() {
        return name;
    }

    /**
     * @return the first extension, or "" for a filter without extensions
     */
    public String getDefaultExtension() {
        return extensions.length > 0 ? extensions[0] : "";
    }

    /**
     * Accepts directories and the files whose name ends with "." and one of the extensions (case
     * ignored).
     */
    @Override
    public boolean accept(File file) {
        // Directories pass so that a chooser can open them; File.listFiles returns them as well.
        return file.isDirectory() || hasExtension(file);
    }

    /**
     * True when the file name ends with "." and one of the extensions (case ignored), whether the
     * file exists or not.
     */
    public boolean hasExtension(File file) {
        // Locale.ROOT keeps the case folding the same in every locale, Turkish dotted and dotless
        // i included.
        final String fileName = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            // The dot keeps "xmtm" from matching "mtm"; "a.tar.gz" matches both "gz" and "tar.gz".
            if (fileName.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name followed by the extension patterns, for example "TreeMap (*.mtm)".
     */
    @Override
    public String getDescription() {
        if (extensions.length == 0) {
            return name;
        }
        final StringBuilder description = new StringBuilder(name).append(" (");
        for (int i = 0; i < extensions.length; i++) {
            // For "HTML Document" with html and htm, this gives "HTML Document (*.html, *.htm)".
            description.append(i > 0 ? ", *." : "*.").append(extensions[i]);
        }
        return description.append(')').toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, not instanceof: a FilesOnlyFileFilter never equals the filter it wraps, though
        // the two share name and extensions.
        if (o == null || getClass() != o.getClass()) return false;
        final AbstractFileFilter that = (AbstractFileFilter) o;
        // Order counts, because the first extension is the default: ("html", "htm") and ("htm",
        // "html") are different filters.
        return name.equals(that.name) && Arrays.equals(extensions, that.extensions);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Arrays.hashCode(extensions);
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
