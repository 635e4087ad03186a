/*
 * Renders a Swing component into an image or vector file chosen by the user. A private chooser
 * factory builds a save chooser that offers only the export filters and preselects a file named
 * colormap with the current filter's extension. actionPerformed adds the extension when the filter
 * rejects the name, confirms overwrites, and then dispatches on the chosen filter. PNG, JPEG and
 * GIF print the component into an ARGB image written with ImageIO, SVG prints into a Batik
 * SVGGraphics2D streamed as UTF-8, and PDF prints into a FreeHEP PDFGraphics2D. Failures are
 * passed to the application logging rather than thrown.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.util.file.FileHelper;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.GifFileFilter;
import com.daltevex.util.file.filter.JpegFileFilter;
import com.daltevex.util.file.filter.PdfFileFilter;
import com.daltevex.util.file.filter.PngFileFilter;
import com.daltevex.util.file.filter.SvgFileFilter;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.FileChooserFactory;
import com.daltevex.util.swing.export.format.PDFExportFormat;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.util.UserProperties;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class ExportComponentAction extends AbstractAction {
    /**
     * When true, PDF is offered first and preselected; when false, PDF is not offered and SVG is
     * preselected.
     */
    private final boolean pdfPreferred;
    /**
     * The chooser offers these same shared instances, so actionPerformed can tell the chosen
     * format by comparing with equals.
     */
    private static final AbstractFileFilter pngFilter = new PngFileFilter();
    private static final AbstractFileFilter jpegFilter = new JpegFileFilter();
    private static final AbstractFileFilter gifFilter = new GifFileFilter();
    private static final AbstractFileFilter svgFilter = new SvgFileFilter();
    private static final AbstractFileFilter pdfFilter = new PdfFileFilter();
    /**
     * The component printed on every export; its size at that moment sets the image or page size.
     */
    private JComponent component;

    static {
        // Loading a FreeHEP format mends FreeHEP's image writing (see FreeHEPExportFormat), which
        // the PDF and GIF export here go through, before either writes an image.
        new PDFExportFormat();
    }

    public ExportComponentAction(final String name, final JComponent component, final boolean pdfPreferred) {
        super(name);
        this.component = component;
        this.pdfPreferred = pdfPreferred;
    }

    public void actionPerformed(ActionEvent e) {
        // Rescanning refreshes the listing, so files written since the chooser was last shown
        // appear in it.
        final JFileChooser jf = chooserFactory.getFileChooser();
        jf.rescanCurrentDirectory();

        final int result = jf.showSaveDialog(component);
        // Selection and filter are read before the result is checked, but they are used only after
        // approval.
        File file = jf.getSelectedFile();
        final FileFilter fileFilter = jf.getFileFilter();
        if (result == JFileChooser.APPROVE_OPTION) {

            // A name the chosen filter accepts is kept as it is; otherwise, for example "chart"
            // under the PNG filter, the filter's default extension is added.
            if (!fileFilter.accept(file) && fileFilter instanceof AbstractFileFilter) {
                file = FileHelper.addSuffix(file, ((AbstractFileFilter) fileFilter).getDefaultExtension());
            }
            // Check if file already exists.
            if (file.exists()) {
                // Only an explicit Yes overwrites; closing the confirm dialog aborts like No.
                if (JOptionPane.showConfirmDialog(component, "File " + file.getName() + " already exist! Overwrite?", "File already exist", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // All three raster formats share this branch and differ only in the ImageIO format
            // name and the JPEG fill.
            if (fileFilter.equals(pngFilter) || fileFilter.equals(jpegFilter) || fileFilter.equals(gifFilter)) {
                // TYPE_INT_ARGB keeps transparency for PNG and GIF; the image has one pixel per
                // component pixel.
                final BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
                        BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2d = image.createGraphics();
                component.print(g2d);
                try {
                    // The default extension doubles as the ImageIO format name, so a filter's
                    // extension must be a name ImageIO can write. JPEG has no alpha, so its
                    // transparent pixels are filled with the component's background first.
                    ImageIO.write(fileFilter.equals(jpegFilter) ? ExportAction.fillTransparentPixels(image, component.getBackground()) : image,
                            ((AbstractFileFilter) fileFilter).getDefaultExtension(), file);
                } catch (IOException ioe) {
                    Logging.getInstance().process(ioe);
                }
                // The graphics are released after the write, and also when the write failed,
                // because the IOException is caught above.
                g2d.dispose();
            } else if (fileFilter.equals(svgFilter)) {
                // In the SVG branch, Batik records the drawing as elements of a DOM document in
                // the SVG namespace.
                final DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

                // Create an instance of org.w3c.dom.Document.
                final String svgNS = "http://www.w3.org/2000/svg";
                final Document document = domImpl.createDocument(svgNS, "svg", null);

                // Create an instance of the SVG Generator.
                final SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

                // Synthetica text antialiasing is switched off only while printing, and the
                // earlier value is put back right after, so other painting keeps its setting.
                final Object old = UIManager.get("Synthetica.text.antialias");
                UIManager.put("Synthetica.text.antialias", Boolean.FALSE);
                component.print(svgGenerator);
                UIManager.put("Synthetica.text.antialias", old);
                // The writer is closed also when streaming fails.
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                    // The second argument asks Batik to write styling as CSS style attributes
                    // instead of separate presentation attributes.
                    svgGenerator.stream(out, true);
                } catch (FileNotFoundException e1) {
                    Logging.getInstance().process(component, e1);
                } catch (UnsupportedEncodingException e1) {
                    Logging.getInstance().process(component, e1);
                } catch (SVGGraphics2DIOException e1) {
                    Logging.getInstance().process(component, e1);
                } catch (IOException e1) {
                    Logging.getInstance().process(component, e1);
                }
            } else if (fileFilter.equals(pdfFilter)) {
                try {
                    // The PDF branch: the file stream is opened first, and the finally block below
                    // flushes and closes it once drawing is done.
                    final OutputStream outputStream = new FileOutputStream(file);
                    try {
                        final UserProperties properties = (UserProperties) PDFGraphics2D.getDefaultProperties();
                        // TEXT_AS_SHAPES set to false keeps text as text in the PDF instead of
                        // drawing it as outlines.
                        properties.setProperty(PDFGraphics2D.TEXT_AS_SHAPES, false);

                        // The page takes the component's current size. startExport and endExport
                        // must surround the print call, so that the document start and end enclose
                        // the drawing.
                        PDFGraphics2D g = new PDFGraphics2D(outputStream, component.getSize());
                        g.startExport();
                        component.print(g);
                        g.endExport();
                        g.dispose();
                    } catch (RuntimeException e2) {
                        Logging.getInstance().process(component, e2);
                    } finally {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e1) {
                            Logging.getInstance().process(component, e1);
                        }
                    }
                } catch (Exception e2) {
                    Logging.getInstance().process(component, e2);
                }
            }
        }
    }

    /**
     * A chooser factory used only by this action; it shapes both the creation of the chooser and
     * its preset file name.
     */
    private FileChooserFactory chooserFactory = new FileChooserFactory() {
        @Override
        public JFileChooser getFileChooser() {
            final JFileChooser jf = super.getFileChooser();
            final File selectedFile = jf.getSelectedFile();
            // A chooser with no selection gets "colormap" plus the current filter's extension, for
            // example colormap.svg when SVG is preselected. A name already selected is left as it
            // is.
            if (selectedFile == null) {
                File file = new File("colormap");
                final FileFilter fileFilter = jf.getFileFilter();
                if (fileFilter instanceof AbstractFileFilter) {
                    file = FileHelper.addSuffix(file, ((AbstractFileFilter) fileFilter).getDefaultExtension());
                }
                jf.setSelectedFile(file);
            }
            return jf;
        }

        @Override
        protected JFileChooser createFileChooser() {
            final JFileChooser jf = super.createFileChooser();
            jf.setMultiSelectionEnabled(false);
            jf.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Turning off the all-files filter keeps the user from choosing a filter that none of
            // the export branches handles.
            jf.setAcceptAllFileFilterUsed(false);
            if (pdfPreferred) {
                jf.addChoosableFileFilter(pdfFilter);
            }
            jf.addChoosableFileFilter(svgFilter);
            jf.addChoosableFileFilter(pngFilter);
            jf.addChoosableFileFilter(jpegFilter);
            jf.addChoosableFileFilter(gifFilter);
            // The initial filter also sets the extension that getFileChooser puts on the default
            // name.
            if (pdfPreferred) {
                jf.setFileFilter(pdfFilter);
            } else {
                jf.setFileFilter(svgFilter);
            }
            return jf;
        }
    };

}
