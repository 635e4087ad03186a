/*
 * Checks the usage text that CLUtil.printUsage writes to System.out for three options. The stream
 * is captured in a buffer and restored afterwards, and the captured text is compared line by line
 * using the platform line separator.
 */
package com.daltevex.util.cli;

import com.daltevex.application.ApplicationModelFactory;

import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CLUtilTest {

    @Test
    void printsBannerAndOneEntryPerOption() {
        // One option with a letter id, one with the numeric id 1, and one that takes no argument.
        CLOptionDescriptor[] descriptors = {
                new CLOptionDescriptor("language", CLOptionDescriptor.ARGUMENT_REQUIRED, 'l', "Set the default language"),
                new CLOptionDescriptor("colormap", CLOptionDescriptor.ARGUMENT_REQUIRED, 1, "Set the colormap to use"),
                new CLOptionDescriptor("expert", CLOptionDescriptor.ARGUMENT_DISALLOWED, 'e', "Run TreeMap in expert mode"),
        };
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Redirects standard output into the buffer as UTF-8; the finally block puts the old
        // stream back even if printing throws.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            CLUtil.printUsage(ApplicationModelFactory.TREEMAP_V2, descriptors);
        } finally {
            System.setOut(out);
        }
        String n = System.lineSeparator();
        // A banner, a blank line and "Options:", then for each option a tab, a "-x, " short form
        // only when the id is a letter, the long name with " <argument>" when an argument is
        // required, and the description on the next line after two tabs.
        assertEquals("TreeMap - Desktop Edition v. 2.0.0.0" + n + n + "Options:" + n
                + "\t-l, --language <argument>" + n + "\t\tSet the default language" + n
                + "\t--colormap <argument>" + n + "\t\tSet the colormap to use" + n
                + "\t-e, --expert" + n + "\t\tRun TreeMap in expert mode" + n,
                buffer.toString(StandardCharsets.UTF_8));
    }
}
