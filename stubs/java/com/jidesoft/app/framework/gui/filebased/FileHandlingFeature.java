// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui.filebased;

import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.file.FileFormat;
import com.jidesoft.app.framework.gui.FileDialogRequest;
import com.jidesoft.app.framework.gui.FileDialogRequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The file handling of a {@link FileBasedApplication}: the open dialog listing the mapped formats,
 * saving, and "save as" with a dialog listing the formats the document can be saved in. Those are
 * its own format when that one writes, and, when format changes are allowed, every writable
 * format its format converts to (so an imported file is saved as a native one).
 */
public class FileHandlingFeature {

    private final FileBasedApplication application;
    private boolean allowFormatChanges;
    private File directory;

    public FileHandlingFeature(FileBasedApplication application) {
        this.application = application;
    }

    public void setAllowFormatChanges(boolean allow) {
        this.allowFormatChanges = allow;
    }

    /**
     * The formats the document's format can be saved in.
     */
    public List<FileFormat> getSaveFormats(FileFormat format) {
        List<FileFormat> formats = new ArrayList<>();
        for (FileFormat candidate : application.getFileFormats()) {
            boolean same = candidate == format;
            if (!candidate.isReadOnly() && (same || (allowFormatChanges && format.isConvertableTo(candidate)))) {
                formats.add(same ? 0 : formats.size(), candidate);
            }
        }
        return formats;
    }

    void open() {
        FileDialogRequest request = new FileDialogRequest(FileDialogRequest.OPEN_DIALOG, "Open", directory, application.getFileFormats(), null);
        if (handler().handle(request, application.getRootWindow())) {
            directory = request.getSelectedFile().getAbsoluteFile().getParentFile();
            try {
                application.openData(request.getSelectedFile());
            } catch (DataModelException e) {
                application.reportError(e.getMessage());
            }
        }
    }

    boolean save(DataModel model) {
        if (!(model instanceof FileDataModel)) {
            return false;
        }
        FileDataModel fileModel = (FileDataModel) model;
        if (fileModel.getFile() == null || fileModel.getFormat().isReadOnly() || application.isNew(model)) {
            return saveAs(model);
        }
        try {
            saveAs(model, fileModel.getFile(), fileModel.getFormat());
            return true;
        } catch (DataModelException e) {
            application.reportError(e.getMessage());
            return false;
        }
    }

    /**
     * Asks for a file and format and saves the document there; returns whether it was saved.
     */
    boolean saveAs(DataModel model) {
        if (!(model instanceof FileDataModel)) {
            return false;
        }
        FileDataModel fileModel = (FileDataModel) model;
        List<FileFormat> formats = getSaveFormats(fileModel.getFormat());
        if (formats.isEmpty()) {
            application.reportError(model.getName() + " cannot be saved in any format.");
            return false;
        }
        FileFormat format = formats.get(0);
        File proposed = fileModel.getFile() != null ? proposedFile(fileModel.getFile(), format) : directory;
        FileDialogRequest request = new FileDialogRequest(FileDialogRequest.SAVE_DIALOG, "Save As", proposed, formats, format);
        if (!handler().handle(request, application.getRootWindow())) {
            return false;
        }
        File file = request.getSelectedFormat().addExtension(request.getSelectedFile());
        if (file.exists() && JOptionPane.showConfirmDialog(application.getRootWindow(), file.getName() + " exists. Replace it?",
                application.getApplicationName(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        try {
            saveAs(model, file, request.getSelectedFormat());
            directory = file.getAbsoluteFile().getParentFile();
            return true;
        } catch (DataModelException e) {
            application.reportError(e.getMessage());
            return false;
        }
    }

    void saveAs(DataModel model, File file, FileFormat format) throws DataModelException {
        FileDataModel fileModel = (FileDataModel) model;
        application.commitView(model);
        FileFormat current = fileModel.getFormat();
        Object data = fileModel.getData();
        try {
            if (format != current) {
                if (!current.isConvertableTo(format)) {
                    throw new DataModelException(current.getName() + " documents cannot be saved as " + format.getName());
                }
                data = current.convertData(data, format, file);
            }
            format.writeData(file, data);
        } catch (IOException e) {
            throw new DataModelException("Cannot save " + file + ": " + e.getMessage(), e);
        }
        fileModel.setFile(file);
        fileModel.setFormat(format);
        fileModel.setData(data);
        fileModel.setModified(false);
        application.saved(model);
    }

    /**
     * The file with its extension replaced by the format's, in the same directory.
     */
    private static File proposedFile(File file, FileFormat format) {
        if (format.accept(file)) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return format.addExtension(new File(file.getParentFile(), dot > 0 ? name.substring(0, dot) : name));
    }

    private FileDialogRequestHandler handler() {
        return (FileDialogRequestHandler) application.getApplicationUIManager().getDialogsUI().getDialogHandler(FileDialogRequest.class);
    }
}
