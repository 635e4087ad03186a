/*
 * Exports the tree map or current view to a user-chosen file, with the output format picked by the
 * save dialog's file filter. actionPerformed runs the dialog from fileChooserFactory, settles the
 * file name and overwrite question, and picks the component to draw: the data view's current view,
 * or the view set through setTreeMapView when there is no data view. It then branches on the
 * filter. PowerPoint and HTML export rebuild the picture from the model set through
 * setTreeMapModel. SVG and PDF export paint the component into a vector graphics context, PNG,
 * JPEG and GIF export paint it into a bitmap, and the remaining filter writes the model's original
 * table as tab-delimited text.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.file.FileDataModel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.view.TreeMapDataView;
import com.daltevex.data.DataHelper;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.data.writer.TableModelDataModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.TreeMapModel;
import com.daltevex.treemap.TreeMapSettings;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.v2.view.DefaultMTreeMapView;
import com.daltevex.treemap.v2.view.MTreeMapView;
import com.daltevex.util.file.FileHelper;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.GifFileFilter;
import com.daltevex.util.file.filter.HtmlFileFilter;
import com.daltevex.util.file.filter.JpegFileFilter;
import com.daltevex.util.file.filter.MicrosoftPowerpointFileFilter;
import com.daltevex.util.file.filter.PdfFileFilter;
import com.daltevex.util.file.filter.PngFileFilter;
import com.daltevex.util.file.filter.SvgFileFilter;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.FileChooserFactory;
import com.daltevex.util.swing.export.format.EMFExportFormat;
import com.daltevex.util.swing.export.format.ExportFormat;
import com.daltevex.util.swing.export.format.GIFExportFormat;
import com.daltevex.util.swing.export.format.JPEGExportFormat;
import com.daltevex.util.swing.export.format.PDFExportFormat;
import com.daltevex.util.swing.export.format.PNGExportFormat;
import com.daltevex.util.swing.export.format.PostscriptExportFormat;
import com.daltevex.util.swing.export.format.SVGExportFormat;
import com.daltevex.util.swing.export.format.TIFFExportFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.poi.hslf.model.AutoShape;
import org.apache.poi.hslf.model.Shape;
import org.apache.poi.hslf.model.ShapeGroup;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.RichTextRun;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.util.UserProperties;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Swing action whose label follows a properties model and which is enabled only while a calculated
 * tree map model is set.
 */
public class ExportAction extends AbstractAction {

    /**
     * Parent for dialogs and error reports; supplies the component to export and the data model
     * the default file name comes from.
     */
    private final TreeMapDataView dataView;
    /**
     * Source of shapes, colors, labels and settings for PowerPoint, HTML, SVG, PDF and
     * tab-delimited export; null keeps the action disabled.
     */
    private CalculatedMTreeMapModel treeMapModel;
    /**
     * Component exported only when dataView is null.
     */
    private MTreeMapView treeMapView;

    /**
     * Whether to offer the extended export formats, including PDF, tab-delimited data, HTML and MS PowerPoint.
     */
    private final boolean extendedExport;

    /**
     * For sorting the shapes from left to right, with auto shapes before text boxes at the same position.
     */
    private static class XShapeComparator implements Comparator {

        /**
         * Orders by the anchor's left edge, then its top edge; at an identical anchor an AutoShape
         * sorts before any other shape, so a leaf's filled rectangle goes into the group ahead of
         * its text box. Two shapes of the same kind at the same anchor compare as 0, and a TreeSet
         * using this comparator keeps only the first of them.
         */
        public int compareAnchorX(Shape shape0, Shape shape1) {
            // Sort by x, then by y of the top-left coordinate
            if (shape0.getAnchor().x < shape1.getAnchor().x) {
                return -1;
            } else if (shape0.getAnchor().x > shape1.getAnchor().x) {
                return 1;
            } else if (shape0.getAnchor().y < shape1.getAnchor().y) {
                return -1;
            } else if (shape0.getAnchor().y > shape1.getAnchor().y) {
                return 1;
            } else if (shape0 instanceof AutoShape) {
                if (shape1 instanceof AutoShape) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (shape1 instanceof AutoShape) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Raw Comparator entry point; both arguments must be hslf Shapes or the cast throws
         * ClassCastException.
         */
        public int compare(Object object0, Object object1) {
            return compareAnchorX((Shape) object0, (Shape) object1);
        }
    }

    /**
     * For sorting the shapes so that upper shapes are first.
     */
    private static class YShapeComparator implements Comparator {

        /**
         * Orders by the anchor's top edge, then its left edge, returning 0 only for identical
         * anchors, whatever the shape kind.
         */
        public int compareAnchorY(Shape shape0, Shape shape1) {
            if (shape0.getAnchor().y < shape1.getAnchor().y) {
                return -1;
            } else if (shape0.getAnchor().y > shape1.getAnchor().y) {
                return 1;
            } else if (shape0.getAnchor().x < shape1.getAnchor().x) {
                return -1;
            } else if (shape0.getAnchor().x > shape1.getAnchor().x) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Casts both arguments to hslf Shape, so any other object throws ClassCastException.
         */
        public int compare(Object object0, Object object1) {
            return compareAnchorY((Shape) object0, (Shape) object1);
        }
    }

    /**
     * The filters are shared static instances because actionPerformed tells formats apart by
     * comparing the chooser's selected filter with these exact objects.
     */
    private static final AbstractFileFilter pngFilter = new PngFileFilter();
    private static final AbstractFileFilter jpegFilter = new JpegFileFilter();
    private static final AbstractFileFilter gifFilter = new GifFileFilter();
    /**
     * Taken from the tab-delimited data format so its extension and matching rule agree with the
     * data source package.
     */
    private static final AbstractFileFilter tabFilter = DataSourceFactory.getTabDelimitedDataFormat().getFileFilter();
    private static final AbstractFileFilter htmlFilter = new HtmlFileFilter();
    private static final AbstractFileFilter powerpointFilter = new MicrosoftPowerpointFileFilter();
    private static final AbstractFileFilter svgFilter = new SvgFileFilter();
    private static final AbstractFileFilter pdfFilter = new PdfFileFilter();

    static {
        // Loading a FreeHEP format mends FreeHEP's image writing (see FreeHEPExportFormat), which
        // the PDF and GIF export here go through, before either writes an image.
        new PDFExportFormat();
    }

    /**
     * Sets the label at once and again on every properties change; a null properties model leaves
     * the fixed label "Export...".
     */
    public ExportAction(TreeMapDataView dataView, PropertiesModel properties , ResourcesModel resourcesModel, boolean extendedExport) {
        this.dataView = dataView;
        this.extendedExport = extendedExport;
        updateName(properties);

        // The listener keeps a reference to this action, so the properties model holds the action
        // for as long as the model lives.
        if (properties != null) {
            properties.addPropertiesListener(new PropertiesListener() {

                public void propertiesChanged(PropertiesEvent event) {
                    updateName(properties);
                }
            });
        }
    }

    /**
     * Every branch but the bitmap one reads this model, so the action is enabled only while a
     * model is present.
     */
    public void setTreeMapModel(CalculatedMTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;
        setEnabled(treeMapModel != null);
    }

    public void setTreeMapView(MTreeMapView treeMapView) {
        this.treeMapView = treeMapView;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Any exception escaping the steps below is reported against the data view instead of
        // reaching the Swing event thread.
        try {
            JFileChooser fileChooser = fileChooserFactory.getFileChooser();
            fileChooser.rescanCurrentDirectory();

            // Selected file and filter are read before the result is checked; they are used only
            // when the user approved.
            int returnVal = fileChooser.showSaveDialog(dataView);
            File file = fileChooser.getSelectedFile();
            FileFilter fileFilter = fileChooser.getFileFilter();

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // A name the filter rejects gets that filter's default extension, so typing "report"
            // with the PNG filter chosen yields a file with the PNG extension.
            if (!fileFilter.accept(file)) {
                if (fileFilter instanceof AbstractFileFilter) {
                    file = FileHelper.addSuffix(file, ((AbstractFileFilter) fileFilter).getDefaultExtension());
                }
            }

            // The overwrite check runs on the final name, after any extension was added.
            if (file.exists()) {
                int answer = JOptionPane.showConfirmDialog(dataView, "File " + file.getName() + " already exist! Overwrite?", "File already exist", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // Stays null unless the live view's progressive mode is switched off below; a non-null
            // value is what triggers the restore at the end.
            TreeMapView.Progressive currentProgressive = null;
            // With no data view the directly set view is used; a null result fails at the size
            // lookup and is reported by the outer catch.
            Component component = dataView != null ? dataView.getCurrentView() : treeMapView;
            if (component instanceof TreeMapView) {
                TreeMapView treeMapView = (TreeMapView) component;
                TreeMapModel mTreeMapModel = treeMapView.getModel();
                TreeMapSettings settings = mTreeMapModel.getSettings();
                // With a fixed dimension a fresh off-screen view is built at exactly that size, so
                // the export size does not depend on the on-screen window size.
                if (settings.isDimensionFixed()) {
                    component = new DefaultMTreeMapView();
                    ((TreeMapView) component).setRenderingHints(treeMapView.getRenderingHints());
                    ((TreeMapView) component).setSize(settings.getDimension());
                    ((TreeMapView) component).setModel(mTreeMapModel);
                } else {
                    // Progressive rendering is turned off so that print paints the whole map in
                    // one pass; the saved mode is put back after writing.
                    currentProgressive = treeMapView.getProgressive();
                    treeMapView.setProgressive(TreeMapView.Progressive.Disabled);
                }
            }
            // Bitmap size comes from the component, which for a table includes its header (see
            // getExportWidth and getExportHeight).
            Dimension dimension = new Dimension(getExportWidth(component), getExportHeight(component));

            // Any filter other than PNG, JPEG or GIF goes to a vector or data branch below; the
            // three bitmap formats share the branch at the end.
            if (!fileFilter.equals(pngFilter) && !fileFilter.equals(jpegFilter) && !fileFilter.equals(gifFilter)) {
                // Microsoft PowerPoint
                if (fileFilter.equals(powerpointFilter)) {
                    // IOException from writing the slide show is reported here; other exceptions
                    // reach the outer catch.
                    try {
                        SlideShow pptAPI = new SlideShow();
                        Slide slide = pptAPI.createSlide();
                        Dimension pageSize = pptAPI.getPageSize();
                        ShapeGroup shapeGroup = new ShapeGroup();
                        // Fits the tree map into the page minus a 10-unit margin while keeping its
                        // aspect ratio. For a 720 by 540 page and a 1000 by 500 map, scale =
                        // min(710/1000, 530/500) = 0.71.
                        double scale = Math.min((pageSize.width - 10) / (double) treeMapModel.getSettings().getDimension().width, (pageSize.height - 10) / (double) treeMapModel.getSettings().getDimension().height);
                        int width = (int) (treeMapModel.getSettings().getDimension().width * scale);
                        int height = (int) (treeMapModel.getSettings().getDimension().height * scale);
                        // Centers the scaled group on the slide; with the numbers above the group
                        // is 710 by 355 and anchored at x = (720-710)/2 = 5, y = (540-355)/2 = 92.
                        shapeGroup.setAnchor(new Rectangle((pageSize.width - width) / 2, (pageSize.height - height) / 2, width, height));
                        // The group's inner coordinates span the full map dimension, so child
                        // anchors can use the model's unscaled pixel bounds.
                        shapeGroup.setCoordinates(new Rectangle2D.Double(0, 0, treeMapModel.getSettings().getDimension().width, treeMapModel.getSettings().getDimension().height));
                        slide.addShape(shapeGroup);

                        // First pass: each group (non-leaf) node becomes a header text box filled
                        // with its header background, added straight to the group so headers lie
                        // underneath the leaves added later.
                        for (Object object : treeMapModel.breadthFirstIterator(treeMapModel.getCurrentRoot())) {
                            // Fill with background color
                            if (!treeMapModel.isLeaf(object)) {
                                Color color = treeMapModel.getColor(object);
                                if (color == null) {
                                    color = Color.gray;
                                }
                                // Header colors and font come from the field settings of the field
                                // that groups this node.
                                Color backgroundColor = treeMapModel.getSettings().getFieldSettings(treeMapModel.getGroupByField(object)).getHeaderBackground();
                                java.awt.Shape shape = treeMapModel.getShape(object);
                                Rectangle rectangle = shape.getBounds();
                                // The text box spans the node's whole bounds, so its fill paints
                                // the group area behind its children.
                                TextBox textBox = new TextBox(shapeGroup);
                                textBox.setAnchor(rectangle);
                                textBox.setText(object.toString());
                                textBox.setWordWrap(TextBox.WrapNone);
                                textBox.setHorizontalAlignment(TextBox.AlignCenter);
                                // A new text box has a single run after setText, and that run
                                // carries the whole label's formatting.
                                RichTextRun run = textBox.getTextRun().getRichTextRuns()[0];
                                // Header font size is scaled with the slide and capped at the box
                                // height; a 12-point header at scale 0.71 gives 8, and a
                                // 6-pixel-high box cuts that to 6.
                                run.setFontSize(Math.min(rectangle.height, (int) (treeMapModel.getSettings().getFieldSettings(treeMapModel.getGroupByField(object)).getHeaderFont().getSize() * scale)));
                                run.setEmbossed(true);
                                run.setFontColor(treeMapModel.getSettings().getFieldSettings(treeMapModel.getGroupByField(object)).getHeaderForeground());
                                textBox.setMarginTop(0);
                                textBox.setMarginLeft(0);
                                textBox.setMarginRight(0);
                                textBox.setMarginBottom(0);
                                textBox.setFillColor(backgroundColor);
                                shapeGroup.addShape(textBox);
                            }
                        }

                        // Leaf shapes are collected sorted by position rather than added in
                        // traversal order; see XShapeComparator for how ties are broken.
                        TreeSet<Shape> shapes = new TreeSet<Shape>(new XShapeComparator());
                        // Second pass: each leaf gets a filled rectangle in its color plus a
                        // transparent label box at the same anchor.
                        for (Object object : treeMapModel.breadthFirstIterator(treeMapModel.getCurrentRoot())) {
                            // Fill with the node color
                            if (treeMapModel.isLeaf(object)) {
                                Color color = treeMapModel.getColor(object);
                                java.awt.Shape shape = treeMapModel.getShape(object);
                                Rectangle rectangle = shape.getBounds();
                                // Line and fill share the leaf color, so no outline separates
                                // neighbouring leaves of the same color.
                                AutoShape autoShape = new AutoShape(org.apache.poi.hslf.model.ShapeTypes.Rectangle, shapeGroup);
                                autoShape.setAnchor(rectangle);
                                autoShape.setLineColor(color);
                                autoShape.setFillColor(color);
                                autoShape.setMarginTop(0);
                                autoShape.setMarginLeft(0);
                                autoShape.setMarginRight(0);
                                autoShape.setMarginBottom(0);
                                shapes.add(autoShape);

                                // A null fill keeps the label box transparent so the rectangle
                                // below shows through.
                                TextBox textBox = new TextBox(shapeGroup);
                                textBox.setAnchor(rectangle);
                                textBox.setFillColor(null);
                                textBox.setText(object.toString());
                                textBox.setWordWrap(TextBox.WrapNone);
                                textBox.getTextRun().getRichTextRuns()[0].setFontSize(Math.min(rectangle.height, (int) (treeMapModel.getSettings().getFieldSettings(treeMapModel.getGroupByField(object)).getLabelingFont().getSize() * scale)));
                                textBox.setMarginTop(0);
                                textBox.setMarginLeft(0);
                                textBox.setMarginRight(0);
                                textBox.setMarginBottom(0);
                                shapes.add(textBox);
                            }
                        }
                        // Adding in sorted order puts each rectangle into the group ahead of the
                        // label sharing its anchor.
                        for (Shape shape : shapes) {
                            shapeGroup.addShape(shape);
                        }

                        // try-with-resources closes the stream even when write throws.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            pptAPI.write(out);
                            out.close();
                        }
                    } catch (IOException e) {
                        Logging.getInstance().process(dataView, e);
                    }
                } else if (fileFilter.equals(htmlFilter)) {
                    try {
                        // Group rectangles are written first and leaf rectangles after, so the
                        // leaves paint over their group backgrounds in the canvas script.
                        PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));

                        // HTML page drawing the tree map on a canvas
                        out.println("<html>");
                        out.println(" <head> ");
                        out.println("   <script type=\"application/javascript\">  ");
                        out.println("    function draw() {  ");
                        out.println("      var canvas = document.getElementById(\"canvas\"); ");
                        out.println("      if (canvas.getContext) {  ");
                        out.println("        var ctx = canvas.getContext(\"2d\");  ");

                        // Group nodes use their model color, gray when none is set; the header
                        // background setting used for PowerPoint is not used here.
                        for (Object object : treeMapModel.breadthFirstIterator(treeMapModel.getCurrentRoot())) {
                            // Fill with background color
                            if (!treeMapModel.isLeaf(object)) {
                                Color color = treeMapModel.getColor(object);
                                if (color == null) {
                                    color = Color.gray;
                                }
                                java.awt.Shape shape = treeMapModel.getShape(object);

                                Rectangle rectangle = shape.getBounds();
                                out.println("        ctx.fillStyle = \"rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")\"; ");
                                out.println("        ctx.fillRect (" + rectangle.x + "," + rectangle.y + "," + rectangle.width + "," + rectangle.height + ");  ");
                            }
                        }
                        // Leaf colors are used as returned, with no gray fallback.
                        for (Object object : treeMapModel.breadthFirstIterator(treeMapModel.getCurrentRoot())) {
                            // Fill with the node color
                            if (treeMapModel.isLeaf(object)) {
                                Color color = treeMapModel.getColor(object);
                                java.awt.Shape shape = treeMapModel.getShape(object);
                                Rectangle rectangle = shape.getBounds();
                                out.println("        ctx.fillStyle = \"rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")\"; ");
                                out.println("        ctx.fillRect (" + rectangle.x + "," + rectangle.y + "," + rectangle.width + "," + rectangle.height + ");  ");
                            }
                        }

                        out.println("");
                        out.println("      }  ");
                        out.println("    }  ");
                        out.println("  </script>");
                        out.println("</head>  ");
                        out.println(" <body onload=\"draw();\">  ");
                        // The canvas is sized to the settings dimension, matching the unscaled
                        // pixel coordinates written above.
                        out.println("   <canvas id=\"canvas\" width=\"" + treeMapModel.getSettings().getDimension().width + "\" height=\"" + treeMapModel.getSettings().getDimension().height + "\"></canvas>  ");
                        out.println(" </body>  ");
                        out.println("");
                        out.println("");
                        out.println("");
                        out.println("");
                        out.println("");
                        out.println("</html>");
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Logging.getInstance().process(dataView, e);
                    }
                } else if (fileFilter.equals(svgFilter)) {
                    // Get a DOMImplementation and create an XML document
                    DOMImplementation domImpl =
                            GenericDOMImplementation.getDOMImplementation();
                    // The SVG namespace is passed as the document element namespace so the
                    // generator builds an SVG DOM.
                    Document document = domImpl.createDocument("http://www.w3.org/2000/svg", "svg", null);

                    // Create an instance of the SVG Generator
                    SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

                    // Canvas size comes from the tree map settings, not from the component, so it
                    // matches the fixed export dimension.
                    svgGenerator.setSVGCanvasSize(treeMapModel.getSettings().getDimension());

                    // Painting goes through print, so everything the component paints is recorded
                    // as SVG elements in the DOM.
                    component.print(svgGenerator);

                    // Stream out SVG to the file using UTF-8 encoding; the writer is closed also
                    // when streaming fails.
                    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                        boolean useCSS = true; // we want to use CSS style attributes
                        svgGenerator.stream(out, useCSS);

                    } catch (FileNotFoundException e) {
                        Logging.getInstance().process(dataView, e);
                    } catch (UnsupportedEncodingException e) {
                        Logging.getInstance().process(dataView, e);
                    } catch (SVGGraphics2DIOException e) {
                        Logging.getInstance().process(dataView, e);
                    }
                } else if (fileFilter.equals(pdfFilter)) {
                    // A FileNotFoundException from opening the stream is caught by the outer
                    // handler and no PDF writing starts.
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            // Keep text as text rather than converting it to shapes
                            UserProperties properties = (UserProperties) PDFGraphics2D.getDefaultProperties();
                            // The setting is written into the object returned by
                            // getDefaultProperties before the graphics is built below.
                            properties.setProperty(PDFGraphics2D.TEXT_AS_SHAPES, false);

                            // Page size comes from the settings dimension, the same size the SVG
                            // export uses.
                            PDFGraphics2D g = new PDFGraphics2D(fos, treeMapModel.getSettings().getDimension());
                            // startExport must come before painting and endExport after it so the
                            // document header and trailer surround the page content.
                            g.startExport();
                            component.print(g);
                            g.endExport();

                            g.dispose();
                        } catch (RuntimeException e) {
                            // A failure while painting is logged, and the finally block below
                            // still flushes and closes the file.
                            Logging.getInstance().process(dataView, e);
                        } finally {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                Logging.getInstance().process(dataView, e);
                            }
                        }
                    } catch (Exception e) {
                        Logging.getInstance().process(dataView, e);
                    }
                } else {
                    // The only chooser filter left here is the tab-delimited one; it writes the
                    // model's original table with tab separators rather than a picture.
                    DataHelper.saveCustom(new TableModelDataModel(treeMapModel.getOriginalTableModel()), file, "\t", true, true, "");
                }
            } else {
                // ARGB keeps unpainted areas transparent, which PNG stores as is.
                BufferedImage image = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = image.createGraphics();
                // Goes through print so a table is drawn with its header above it.
                print(component, g2);

                // Fill transparent pixels with a color
                // (for JPEG and GIF)
                if (fileFilter.equals(jpegFilter) || fileFilter.equals(gifFilter)) {
                    // JPEG and GIF get an RGB copy with transparent areas filled in the
                    // component's background color.
                    image = fillTransparentPixels(image, component.getBackground());
                }

                try {
                    // The filter's default extension doubles as the ImageIO format name.
                    ImageIO.write(image, ((AbstractFileFilter) fileFilter).getDefaultExtension(), file);
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                }
                g2.dispose();
            }

            // Only the live view had progressive rendering switched off; a freshly built
            // fixed-size view leaves currentProgressive null and is skipped.
            if (currentProgressive != null) {
                if (component instanceof TreeMapView) {
                    TreeMapView treeMapView = (TreeMapView) component;
                    treeMapView.setProgressive(currentProgressive);
                }
            }
        } catch (Exception e) {
            Logging.getInstance().process(dataView, e);
        }
    }

    /**
     * Per-action chooser factory; the chooser it creates carries this action's filter set and
     * default selection.
     */
    private FileChooserFactory fileChooserFactory = new FileChooserFactory() {

        @Override
        public JFileChooser getFileChooser() {
            // The default name is filled in only while no file is selected, so a later export
            // offers the file chosen last time.
            JFileChooser fileChooser = super.getFileChooser();
            if (fileChooser.getSelectedFile() == null) {
                File defaultFile;
                // Default name order: the data model's file, then the data model's name, then
                // "treemap".
                DataModel dataModel = dataView.getDataModel();
                if (dataModel != null) {
                    if ((dataModel instanceof FileDataModel) && (((FileDataModel) dataModel).getFile() != null)) {
                        defaultFile = ((FileDataModel) dataModel).getFile();
                    } else {
                        defaultFile = new File(dataModel.getName());
                    }
                } else {
                    defaultFile = new File("treemap");
                }
                // The default name gets the extension of the filter active at that moment, so the
                // first dialog shows a name matching the preselected format.
                FileFilter fileFilter = fileChooser.getFileFilter();
                if (fileFilter instanceof AbstractFileFilter) {
                    defaultFile = FileHelper.addSuffix(defaultFile, ((AbstractFileFilter) fileFilter).getDefaultExtension());
                }
                fileChooser.setSelectedFile(defaultFile);
            }
            return fileChooser;
        }

        @Override
        protected JFileChooser createFileChooser() {
            // Called by the factory when it builds the chooser; the filter setup below applies to
            // that chooser.
            JFileChooser fileChooser = super.createFileChooser();

            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Without the all-files filter every selection maps to one of the export branches in
            // actionPerformed.
            fileChooser.setAcceptAllFileFilterUsed(false);
            // Extended mode lists PDF first and adds tab-delimited, HTML and PowerPoint after the
            // bitmap formats.
            if (extendedExport) {
                fileChooser.addChoosableFileFilter(pdfFilter);
            }
            fileChooser.addChoosableFileFilter(svgFilter);
            fileChooser.addChoosableFileFilter(pngFilter);
            fileChooser.addChoosableFileFilter(jpegFilter);
            fileChooser.addChoosableFileFilter(gifFilter);
            if (extendedExport) {
                fileChooser.addChoosableFileFilter(tabFilter);
                fileChooser.addChoosableFileFilter(htmlFilter);
                fileChooser.addChoosableFileFilter(powerpointFilter);
            }
            // The preselected format is PDF in extended mode and SVG otherwise.
            if (extendedExport) {
                fileChooser.setFileFilter(pdfFilter);
            } else {
                fileChooser.setFileFilter(svgFilter);
            }
            return fileChooser;
        }
    };

    /**
     * The label is read from the properties key when present and then suffixed with "...", so
     * "Save as" becomes "Save as...".
     */
    private void updateName(PropertiesModel properties) {
        String name = "Export";
        if ((properties != null)
                && properties.isAvailable("action.export.label")) {
            name = (String) properties.getValue("action.export.label");
        }
        putValue(NAME, name + "...");
    }

    /**
     * Builds the list of export formats in the order PNG, JPEG, GIF, TIFF, SVG, PDF, PostScript,
     * EMF, both when extendedTypes is true and when it is false.
     */
    public static ExportFormat[] getExportFormats(boolean extendedTypes) {
        List<ExportFormat> exportFormatList = new ArrayList<ExportFormat>();
        if (extendedTypes) {
            // Each format is created in its own try, so one whose classes cannot be loaded is
            // dropped and the rest are still listed.
            try {
                exportFormatList.add(new PNGExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new JPEGExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new GIFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new TIFFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new SVGExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new PDFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new PostscriptExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new EMFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
        } else {
            // Same formats in the same order as the branch above.
            try {
                exportFormatList.add(new PNGExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new JPEGExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new GIFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new TIFFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new SVGExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new PDFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new PostscriptExportFormat());
            } catch (NoClassDefFoundError e) {
            }
            try {
                exportFormatList.add(new EMFExportFormat());
            } catch (NoClassDefFoundError e) {
            }
        }
        // Returns an empty array when no format could be loaded.
        return exportFormatList.toArray(new ExportFormat[exportFormatList.size()]);
    }

    /**
     * Returns a new image; the argument is left unchanged.
     */
    public static BufferedImage fillTransparentPixels(BufferedImage image, Color backgroundColor) {
        // Fill transparent pixels with a color object
        int width = image.getWidth();
        int height = image.getHeight();
        // TYPE_INT_RGB has no alpha channel, so the copy is fully opaque.
        BufferedImage bi2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = bi2.createGraphics();
        g2.setColor(backgroundColor);
        g2.fillRect(0, 0, width, height);
        // Drawing the source over the filled background blends partly transparent pixels with the
        // color and shows the color in fully transparent ones.
        g2.drawRenderedImage(image, null);
        g2.dispose();
        return bi2;
    }

    /**
     * A table's header is painted separately, so the width is the larger of table and header
     * widths.
     */
    public int getExportWidth(Component component) {
        if (component instanceof JTable) {
            JTable table = (JTable) component;
            // For a table 400 wide under a 420-wide header, this gives 420.
            return Math.max(table.getWidth(), table.getTableHeader().getWidth());
        } else {
            return component.getWidth();
        }
    }

    /**
     * Table height includes the header painted above it, so a 20-pixel header over a 300-pixel
     * table gives 320.
     */
    public int getExportHeight(Component component) {
        if (component instanceof JTable) {
            JTable table = (JTable) component;
            // Must agree with the offset applied in print, or the bitmap would cut off the last
            // table rows.
            return (table.getTableHeader().getHeight() + table.getHeight());
        } else {
            return component.getHeight();
        }
    }

    /**
     * Paints a table's header first, then the table shifted down by the header height; other
     * components are printed as they are.
     */
    public void print(Component component, Graphics g) {
        if (component instanceof JTable) {
            JTable table = (JTable) component;
            table.getTableHeader().print(g);
            // The translation stays on g after this call, so the caller's later drawing on g is
            // offset too.
            g.translate(0, table.getTableHeader().getHeight());
            component.print(g);
        } else {
            component.print(g);
        }
    }
}
