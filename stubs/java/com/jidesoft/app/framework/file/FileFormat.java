// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.swing.Icon;

/**
 * A document file type: the extensions it is recognised by, a name for file dialogs, and the
 * reading of a file into document data and the writing of it back.
 */
public abstract class FileFormat {

    private final String[] extensions;
    private final String name;
    private final String type;
    private final Icon icon;
    private boolean canCreate = true;

    /**
     * @param extensions extensions without the dot; the first one is added to saved files that
     *                   have none
     * @param name       name shown in file dialogs
     * @param type       short identifier of the format
     * @param icon       icon of the windows showing documents of this format, or null
     */
    public FileFormat(String[] extensions, String name, String type, Icon icon) {
        this.extensions = extensions != null ? extensions.clone() : new String[0];
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The name followed by the extensions, as file dialogs list the format.
     */
    public String getDescription() {
        StringBuilder text = new StringBuilder(name != null ? name : type != null ? type : "");
        text.append(" (");
        for (int i = 0; i < extensions.length; i++) {
            text.append(i > 0 ? ", *." : "*.").append(extensions[i]);
        }
        return text.append(')').toString();
    }

    /**
     * True when the file's name ends with one of the extensions (case ignored).
     */
    public boolean accept(File file) {
        String fileName = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (fileName.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file itself when it has one of the extensions, else the file with the first extension
     * added.
     */
    public File addExtension(File file) {
        if (extensions.length == 0 || accept(file)) {
            return file;
        }
        return new File(file.getPath() + "." + extensions[0]);
    }

    /**
     * Whether the "new" action may create empty documents of this format.
     */
    public boolean isCanCreate() {
        return canCreate;
    }

    public void setCanCreate(boolean canCreate) {
        this.canCreate = canCreate;
    }

    /**
     * A read-only format only reads; saving such a document needs a format it converts to.
     */
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Whether documents of this format may be saved in the other format; by default only in this
     * format itself.
     */
    public boolean isConvertableTo(FileFormat format) {
        return format == this;
    }

    /**
     * The data of a new, empty document; null when a new document starts with no data.
     */
    public Object makeDefaultData() {
        return null;
    }

    /**
     * Converts data of this format for saving in the new format. By default the formats share the
     * in-memory data, which is returned as it is.
     */
    public Object convertData(Object currentData, FileFormat newFormat, File newFile) throws UnsupportedFormatException, FileNotFoundException, IOException {
        return currentData;
    }

    public abstract Object readData(File file) throws UnsupportedFormatException, FileNotFoundException, IOException;

    public abstract void writeData(File file, Object data) throws UnsupportedFormatException, FileNotFoundException, IOException;
}
