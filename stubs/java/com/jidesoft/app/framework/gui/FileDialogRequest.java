// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.file.FileFormat;

import java.io.File;
import java.util.List;

/**
 * Request for a file dialog: open a file, save a file, or select a directory. Open and save
 * dialogs list the given file formats; after the dialog the chosen file and format are in the
 * request.
 */
public class FileDialogRequest extends DialogRequest {

    public static final int OPEN_DIALOG = 0;
    public static final int SAVE_DIALOG = 1;
    public static final int SELECT_DIRECTORY_DIALOG = 2;

    private final int dialogType;
    private final File startFile;
    private final List<FileFormat> formats;
    private File selectedFile;
    private FileFormat selectedFormat;

    /**
     * @param startFile      the directory to start in, or a file whose directory is used and whose
     *                       name is proposed (save dialogs); may be null
     * @param selectedFormat the format selected at first, or null for all formats
     */
    public FileDialogRequest(int dialogType, String title, File startFile, List<FileFormat> formats, FileFormat selectedFormat) {
        super("fileDialog", title);
        this.dialogType = dialogType;
        this.startFile = startFile;
        this.formats = List.copyOf(formats);
        this.selectedFormat = selectedFormat;
    }

    /**
     * Shows a directory chooser of the application, starting in startDirectory; returns the
     * chosen directory, or null when the user cancelled.
     */
    public static File showSelectDirectoryDialog(GUIApplication application, File startDirectory) {
        FileDialogRequest request = new FileDialogRequest(SELECT_DIRECTORY_DIALOG, "Select Directory", startDirectory, List.of(), null);
        FileDialogRequestHandler handler = (FileDialogRequestHandler) application.getApplicationUIManager().getDialogsUI().getDialogHandler(FileDialogRequest.class);
        return handler.handle(request, application.getRootWindow()) ? request.getSelectedFile() : null;
    }

    public int getDialogType() {
        return dialogType;
    }

    public File getStartFile() {
        return startFile;
    }

    public List<FileFormat> getFormats() {
        return formats;
    }

    public File getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
    }

    public FileFormat getSelectedFormat() {
        return selectedFormat;
    }

    public void setSelectedFormat(FileFormat selectedFormat) {
        this.selectedFormat = selectedFormat;
    }
}
