// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui.filebased;

import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.file.FileFormat;
import com.jidesoft.app.framework.gui.DataViewPane;
import com.jidesoft.app.framework.gui.GUIApplication;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * {@link GUIApplication} whose documents are files. Each {@link FileFormat} is mapped to the
 * view class that shows its documents; a file (given as File, path or file: URL) opens through
 * the first mapped format accepting its name, into a {@link FileDataModel}. Adds the "open",
 * "save" and "saveAs" actions, handled by the {@link FileHandlingFeature}.
 */
public class FileBasedApplication extends GUIApplication {

    private final Map<FileFormat, Class<?>> fileMappings = new LinkedHashMap<>();
    private final FileHandlingFeature fileHandlingFeature = new FileHandlingFeature(this);

    /**
     * @param style {@link GUIApplication#SDI_APPLICATION_STYLE} or
     *              {@link GUIApplication#SINGLE_WINDOW_APPLICATION_STYLE}
     */
    public FileBasedApplication(int style) {
        super(style);
        putAction("open", "Open...", menuShortcut(KeyEvent.VK_O), fileHandlingFeature::open);
        putAction("save", "Save", menuShortcut(KeyEvent.VK_S), () -> {
            DataModel model = getFocusedModel();
            if (model != null) {
                saveData(model);
            }
        });
        putAction("saveAs", "Save As...", null, () -> {
            DataModel model = getFocusedModel();
            if (model != null) {
                fileHandlingFeature.saveAs(model);
            }
        });
    }

    /**
     * Maps the format to the DataViewPane subclass (with a public no-argument constructor) that
     * shows its documents.
     */
    public void addFileMapping(FileFormat format, Class<?> dataViewClass) {
        fileMappings.put(format, dataViewClass);
    }

    /**
     * The mapped formats, in the order they were mapped.
     */
    public List<FileFormat> getFileFormats() {
        return new ArrayList<>(fileMappings.keySet());
    }

    /**
     * The first mapped format accepting the file's name, or null.
     */
    public FileFormat getFileFormat(File file) {
        for (FileFormat format : fileMappings.keySet()) {
            if (format.accept(file)) {
                return format;
            }
        }
        return null;
    }

    public FileHandlingFeature getFileHandlingFeature() {
        return fileHandlingFeature;
    }

    /**
     * Saves the document to its file; a new document, one without file or one of a read-only
     * format is saved with "save as" instead. Returns whether it was saved.
     */
    public boolean saveData(DataModel model) {
        return fileHandlingFeature.save(model);
    }

    /**
     * Saves the document to the file in the format, converting its data when the format differs
     * from the document's; the document then belongs to that file and format.
     */
    public void saveDataAs(DataModel model, File file, FileFormat format) throws DataModelException {
        fileHandlingFeature.saveAs(model, file, format);
    }

    @Override
    protected DataModel createDataModel(Object criteria) throws DataModelException {
        File file = toFile(criteria);
        if (file == null) {
            return super.createDataModel(criteria);
        }
        FileFormat format = getFileFormat(file);
        if (format == null) {
            throw new DataModelException("No file format reads " + file.getName());
        }
        return new FileDataModel(format, file.getAbsoluteFile());
    }

    private static File toFile(Object criteria) throws DataModelException {
        if (criteria instanceof File) {
            return (File) criteria;
        } else if (criteria instanceof String) {
            return new File((String) criteria);
        } else if (criteria instanceof URL && "file".equals(((URL) criteria).getProtocol())) {
            try {
                return new File(((URL) criteria).toURI());
            } catch (URISyntaxException e) {
                throw new DataModelException("Not a file: " + criteria, e);
            }
        }
        return null;
    }

    /**
     * A new document in the first mapped format that can create documents, holding that format's
     * default data.
     */
    @Override
    protected DataModel createNewDataModel() throws DataModelException {
        for (FileFormat format : fileMappings.keySet()) {
            if (format.isCanCreate() && !format.isReadOnly()) {
                FileDataModel model = new FileDataModel(format, null);
                model.setName(nextUntitledName());
                model.setData(format.makeDefaultData());
                return model;
            }
        }
        return super.createNewDataModel();
    }

    /**
     * An instance of the view class mapped to the document's format; documents that are not files
     * get the view class mapped first.
     */
    @Override
    protected DataViewPane createDataView(DataModel model) throws DataModelException {
        Class<?> viewClass = model instanceof FileDataModel ? fileMappings.get(((FileDataModel) model).getFormat()) : null;
        if (viewClass == null && !fileMappings.isEmpty()) {
            viewClass = fileMappings.values().iterator().next();
        }
        if (viewClass == null) {
            throw new DataModelException("No view is mapped for " + model.getName());
        }
        try {
            return (DataViewPane) viewClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DataModelException("Cannot create the view " + viewClass.getName(), e);
        }
    }

    /**
     * A modified document asks whether to save it first; cancelling, or a save that fails or is
     * cancelled, keeps it open.
     */
    @Override
    protected boolean confirmClose(DataModel model) {
        if (!(model instanceof BasicDataModel) || !((BasicDataModel) model).isModified()) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(getRootWindow(), "Save the changes to " + model.getName() + "?",
                getApplicationName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            return saveData(model);
        }
        return answer == JOptionPane.NO_OPTION;
    }

    @Override
    protected Icon getDataIcon(DataModel model) {
        return model instanceof FileDataModel ? ((FileDataModel) model).getFormat().getIcon() : null;
    }

    boolean isNew(DataModel model) {
        return isNewData(model);
    }

    void commitView(DataModel model) throws DataModelException {
        updateDataModel(model);
    }

    void saved(DataModel model) {
        dataSaved(model);
    }

    void reportError(String message) {
        showError(message);
    }
}
