// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.file.FileFormat;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Shows the dialogs of {@link FileDialogRequest}s, either as Swing JFileChooser or as the native
 * AWT FileDialog. AWT dialogs select directories only on macOS; elsewhere a JFileChooser is used
 * for that.
 */
public class FileDialogRequestHandler {

    private boolean useAWTFileDialogs;

    public FileDialogRequestHandler(boolean useAWTFileDialogs) {
        this.useAWTFileDialogs = useAWTFileDialogs;
    }

    public void setUseAWTFileDialogs(boolean useAWTFileDialogs) {
        this.useAWTFileDialogs = useAWTFileDialogs;
    }

    /**
     * Shows the dialog (on the event dispatch thread); returns true when the user chose a file,
     * which the request then holds with its format (the format of the chosen filter, else the
     * first listed format accepting the file name).
     */
    public boolean handle(FileDialogRequest request, Component parent) {
        if (SwingUtilities.isEventDispatchThread()) {
            return show(request, parent);
        }
        boolean[] chosen = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> chosen[0] = show(request, parent));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
        return chosen[0];
    }

    private boolean show(FileDialogRequest request, Component parent) {
        boolean directory = request.getDialogType() == FileDialogRequest.SELECT_DIRECTORY_DIALOG;
        boolean mac = System.getProperty("os.name", "").startsWith("Mac");
        File chosen = useAWTFileDialogs && (!directory || mac) ? showAWT(request, parent, directory) : showSwing(request, parent);
        if (chosen == null) {
            return false;
        }
        request.setSelectedFile(chosen);
        if (!directory) {
            request.setSelectedFormat(formatFor(request, chosen));
        }
        return true;
    }

    private static FileFormat formatFor(FileDialogRequest request, File file) {
        boolean save = request.getDialogType() == FileDialogRequest.SAVE_DIALOG;
        FileFormat selected = request.getSelectedFormat();
        if (selected != null && (save || selected.accept(file))) {
            return selected;
        }
        for (FileFormat format : request.getFormats()) {
            if (format.accept(file)) {
                return format;
            }
        }
        return save && !request.getFormats().isEmpty() ? request.getFormats().get(0) : null;
    }

    private File showSwing(FileDialogRequest request, Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(request.getTitle());
        File start = request.getStartFile();
        if (start != null) {
            if (start.isDirectory()) {
                chooser.setCurrentDirectory(start);
            } else {
                chooser.setSelectedFile(start.getAbsoluteFile());
            }
        }
        if (request.getDialogType() == FileDialogRequest.SELECT_DIRECTORY_DIALOG) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            return chooser.showDialog(parent, "Select") == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
        }
        boolean save = request.getDialogType() == FileDialogRequest.SAVE_DIALOG;
        chooser.setAcceptAllFileFilterUsed(request.getFormats().isEmpty());
        FileFilter selected = null;
        if (!save && request.getFormats().size() > 1) {
            selected = new FormatFilter(null, request);
            chooser.addChoosableFileFilter(selected);
        }
        for (FileFormat format : request.getFormats()) {
            FormatFilter filter = new FormatFilter(format, request);
            chooser.addChoosableFileFilter(filter);
            if (format == request.getSelectedFormat() || selected == null) {
                selected = filter;
            }
        }
        if (selected != null) {
            chooser.setFileFilter(selected);
        }
        int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (answer != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        if (chooser.getFileFilter() instanceof FormatFilter) {
            request.setSelectedFormat(((FormatFilter) chooser.getFileFilter()).format);
        }
        return chooser.getSelectedFile();
    }

    private File showAWT(FileDialogRequest request, Component parent, boolean directory) {
        Frame owner = JOptionPane.getFrameForComponent(parent);
        FileDialog dialog = new FileDialog(owner, request.getTitle(),
                request.getDialogType() == FileDialogRequest.SAVE_DIALOG ? FileDialog.SAVE : FileDialog.LOAD);
        File start = request.getStartFile();
        if (start != null) {
            dialog.setDirectory(start.isDirectory() ? start.getPath() : start.getAbsoluteFile().getParent());
            if (!start.isDirectory()) {
                dialog.setFile(start.getName());
            }
        }
        if (!directory && request.getDialogType() == FileDialogRequest.OPEN_DIALOG) {
            dialog.setFilenameFilter((dir, name) -> request.getFormats().stream().anyMatch(f -> f.accept(new File(dir, name))));
        }
        String previous = System.getProperty("apple.awt.fileDialogForDirectories");
        System.setProperty("apple.awt.fileDialogForDirectories", String.valueOf(directory));
        try {
            dialog.setVisible(true);
        } finally {
            if (previous == null) {
                System.clearProperty("apple.awt.fileDialogForDirectories");
            } else {
                System.setProperty("apple.awt.fileDialogForDirectories", previous);
            }
        }
        return dialog.getFile() != null ? new File(dialog.getDirectory(), dialog.getFile()) : null;
    }

    /**
     * Chooser filter for one format, or (format null) for every format of the request.
     */
    private static final class FormatFilter extends FileFilter {
        private final FileFormat format;
        private final FileDialogRequest request;

        FormatFilter(FileFormat format, FileDialogRequest request) {
            this.format = format;
            this.request = request;
        }

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            if (format != null) {
                return format.accept(file);
            }
            return request.getFormats().stream().anyMatch(f -> f.accept(file));
        }

        @Override
        public String getDescription() {
            return format != null ? format.getDescription() : "All supported files";
        }
    }
}
