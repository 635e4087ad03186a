package com.daltevex.application.treemap.v2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * {@code TreeMap --out FILE [options] datafile} renders the data set headlessly into every offered
 * format. {@link TreeMap#main} ends with System.exit, so it runs in a child JVM.
 */
class HeadlessExportTest {

    @Test
    void exportsTheTreeMapToEveryFormat(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("sales.txt");
        // Five rows in three regions, and East's Pears has a negative profit, so the colour column
        // spans both signs.
        Files.writeString(data, "Region\tProduct\tSales\tProfit\nEast\tApples\t100\t10\nEast\tPears\t50\t-5\n"
                + "West\tApples\t80\t8\nWest\tPlums\t30\t3\nNorth\tPears\t60\t6\n");
        for (String ext : new String[]{"png", "jpg", "gif", "tif", "svg", "pdf", "ps", "emf"}) {
            File out = dir.resolve("view." + ext).toFile();
            List<String> command = javaCommand();
            command.addAll(List.of(TreeMap.class.getName(), "--out", out.getPath(),
                    "--groupby", "Region", "--size", "Sales", "--color", "Profit", "--label", "Product", data.toString()));
            // Each format's output goes to its own log, which is read into the failure message
            // when the file comes out empty.
            Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                    .redirectOutput(dir.resolve(ext + ".log").toFile()).start();
            // exitValue throws while the child still runs, so the wait must succeed first; a hung
            // export fails after 120 seconds.
            assertTrue(process.waitFor(120, TimeUnit.SECONDS), ext + " export did not end");
            assertEquals(0, process.exitValue());
            assertTrue(out.length() > 0, ext + " export is empty: " + Files.readString(dir.resolve(ext + ".log")));
            byte[] head = Files.readAllBytes(out.toPath());
            switch (ext) {
                case "svg":
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Keeps the parser from fetching a DTD the SVG file may name, so the check
                    // needs no network.
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    assertEquals("svg", factory.newDocumentBuilder().parse(out).getDocumentElement().getNodeName());
                    break;
                case "pdf":
                    // PDF and PostScript are recognised by their leading signature bytes.
                    assertTrue(new String(head, 0, 5).equals("%PDF-"));
                    break;
                case "ps":
                    assertTrue(new String(head, 0, 2).equals("%!"));
                    break;
                case "emf":
                    assertEquals(1, head[0]); // EMR_HEADER record type
                    break;
                default:
                    // Every other format is a raster one. ImageIO.read gives null for a file no
                    // reader accepts, and all raster formats must share one pixel size.
                    BufferedImage image = ImageIO.read(out);
                    assertNotNull(image, ext + " is not readable");
                    assertEquals(608, image.getWidth());
                    assertEquals(569, image.getHeight());
            }
        }
    }

    @Test
    void exportWithoutADataFileEndsWithAnError(@TempDir Path dir) throws Exception {
        List<String> command = javaCommand();
        command.addAll(List.of(TreeMap.class.getName(), "--out", dir.resolve("view.png").toString(), "--groupby", "Region"));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is not redirected, so it is read to its end, which comes when the child
        // exits, before the wait. An unread pipe could fill and block the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "export did not end");
        assertEquals(1, process.exitValue());
        // Without a data file the export must end with status 1 and a message starting "Error: ".
        assertTrue(output.startsWith("Error: "), output);
    }

    @Test
    void postScriptExportShowsItsPage(@TempDir Path dir) throws Exception {
        Path data = Files.writeString(dir.resolve("sales.txt"), "Region\tSales\nEast\t100\nWest\t80\n");
        Path out = dir.resolve("view.ps");
        List<String> command = javaCommand();
        command.addAll(List.of(TreeMap.class.getName(), "--out", out.toString(), "--groupby", "Region", "--size", "Sales", data.toString()));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("ps.log").toFile()).start();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "export did not end");
        // The drawing ends with showpage, without which a printer or Ghostscript renders no page.
        String text = Files.readString(out, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps every byte to a character, so binary content cannot make the read fail.
        // The file must end with a line holding showpage, then %%Trailer and %%EOF. The message
        // shows at most the last 200 characters.
        assertTrue(text.matches("(?s)%!PS.*\\nshowpage\\s+%%Trailer\\s+%%EOF\\s*"), text.substring(Math.max(0, text.length() - 200)));
    }

    /** The java command with this JVM's class path and module limit. */
    static List<String> javaCommand() throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        List<String> parentArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
        for (String arg : parentArgs) {
            // Copies "--limit-modules=..." as it is, so the child sees the same modules. The bare
            // flag is copied too, and its separate value is added below.
            if (arg.startsWith("--limit-modules")) {
                command.add(arg);
            }
        }
        // When the flag and its value are separate arguments, the value is the next one.
        int i = parentArgs.indexOf("--limit-modules");
        if (i >= 0 && i + 1 < parentArgs.size()) {
            command.add(parentArgs.get(i + 1));
        }
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        // Entries of a URLClassLoader context loader are appended, as they need not be on
        // java.class.path. Each must be a file URL, or new File(URI) throws.
        if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
                classPath.append(File.pathSeparator).append(new File(url.toURI()).getPath());
            }
        }
        command.add("-cp");
        command.add(classPath.toString());
        return command;
    }
}
