package com.daltevex.util.swing;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser of the application, starting in the given directory (the user's default directory
 * for null or a directory that does not exist).
 */
public class MFileChooser extends JFileChooser {

    public MFileChooser(File currentDirectory) {
        // With a null directory, JFileChooser starts in the user's default directory.
        super(currentDirectory);
    }
}
