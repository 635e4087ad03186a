package com.daltevex.util.swing;

import java.io.File;

import javax.swing.JFrame;

/**
 * Application main frame that remembers the current document, as a file or only as a name, and
 * shows the document's name after the application title.
 */
public class MFrame extends JFrame {

    /**
     * Must not be null, since setFilename calls isEmpty on it.
     */
    private final String applicationTitle;
    private File file;
    private String filename;

    public MFrame() {
        // With an empty application title, the frame title is the document name alone.
        this("");
    }

    public MFrame(String applicationTitle) {
        super(applicationTitle);
        this.applicationTitle = applicationTitle;
    }

    public File getFile() {
        return file;
    }

    /**
     * Sets the document file; its name becomes the file name.
     */
    public void setFile(File file) {
        this.file = file;
        // A null file clears the name and leaves only the application title.
        setFilename(file != null ? file.getName() : null);
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Sets the document name, for documents without a file (e.g. opened from a URL).
     */
    public void setFilename(String filename) {
        this.filename = filename;
        if (filename == null) {
            setTitle(applicationTitle);
        } else if (applicationTitle.isEmpty()) {
            setTitle(filename);
        } else {
            // Example: title "Viewer" and file "data.csv" give "Viewer - data.csv".
            setTitle(applicationTitle + " - " + filename);
        }
    }
}
