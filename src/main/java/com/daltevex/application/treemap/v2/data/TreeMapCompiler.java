/*
 * Command-line packer that zips the directory named by the first argument into a file named after
 * that directory with an .mtm extension, written in the current working directory. Entries are
 * flat, named by file name only, with treemap.xml placed ahead of the rest. IO failures are
 * printed rather than thrown.
 */
package com.daltevex.application.treemap.v2.data;

import com.daltevex.util.file.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TreeMapCompiler {
    public static void main(String[] args) {
        // Example: args[0] "data/sales" produces sales.mtm; a missing argument throws before the
        // try block is reached.
        File file = new File(args[0]);
        
        try {
            if (file.isDirectory()) {
                ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file.getName() + ".mtm"));

                // treemap.xml is written first, then all other files
                File[] files = file.listFiles();
                // Two passes over the same listing produce the ordering, since listFiles itself
                // guarantees no order.
                for (int i = 0; i < files.length; i++) {
                    File file1 = files[i];
                    if (file1.getName().equals("treemap.xml")) {
                        zipOutputStream.putNextEntry(new ZipEntry(file1.getName()));
                        FileHelper.copy(new FileInputStream(file1), zipOutputStream);
                        zipOutputStream.closeEntry();
                    }
                }
                for (int i = 0; i < files.length; i++) {
                    File file1 = files[i];
                    if (!file1.getName().equals("treemap.xml")) {
                        zipOutputStream.putNextEntry(new ZipEntry(file1.getName()));
                        FileHelper.copy(new FileInputStream(file1), zipOutputStream);
                        zipOutputStream.closeEntry();
                    }
                }

                // Closing finishes the archive by writing its central directory; without this step
                // the zip cannot be read.
                zipOutputStream.close();
            } else {
                // A plain file as input produces no archive, only this message.
                System.err.println("Input is not a directory!");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
