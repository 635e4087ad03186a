/*
 * Starts the treemap application, either as a Swing GUI or as a headless run that renders one data
 * file to an image file and exits. main turns command-line options into a static XML settings
 * tree: a TreeMap root with Configuration and Layout children, created on first use by the ensure
 * helpers, or a root loaded whole from a --settings file. The locale and headless mode are set
 * before the TreeMap constructor runs. The constructor builds the resources and rendering-hint
 * models, loads license data, and scans up to three startup directories for a TreeMap.mtms file
 * whose contents become defaultSettings. Export mode loads the data, applies fileSettings, waits
 * for the layout, and saves through the first export format whose file filter accepts the output
 * name.
 */
package com.daltevex.application.treemap.v2;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.application.treemap.v2.action.ExportAction;
import com.daltevex.application.treemap.v2.file.ImportFileFormat;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.jide.JideHelper;
import com.daltevex.jide.logging.JideLoggingOutput;
import com.daltevex.license.LicenseModel;
import com.daltevex.resources.ResourceBundleResourcesModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.treemap.v2.MTreeMap;
import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import com.daltevex.util.cli.CLUtil;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.java2d.SimpleRenderingHintsModel;
import com.daltevex.util.logging.ConsoleLoggingOutput;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.logging.DaltevexLogFactory;
import com.daltevex.util.registration.RegisterAction;
import com.daltevex.util.swing.export.format.ExportFormat;
import com.daltevex.util.swing.plaf.action.NamedLookAndFeelAction;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * TreeMap v2
 *
 */
public class TreeMap {
    /**
     * Static and final so the static block below can read it while the class initializes, before
     * main runs.
     */
    public static final ApplicationModel applicationModel = ApplicationModelFactory.TREEMAP_V2;
    static {
        // Set during class initialization, so the macOS name properties and the HTTP user agent
        // are in place before main creates any window or URL connection.
        System.setProperty("apple.awt.application.name", applicationModel.getName());
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", applicationModel.getName());
        System.setProperty("http.agent", applicationModel.getEdition() + " " + applicationModel.getName() + " v. " + applicationModel.getVersion());
    }

    /**
     * Static so that main can set it from -e before any instance exists; main also passes it to
     * ExportAction.getExportFormats in export mode.
     */
    public static boolean expertMode = false;

    private final ResourcesModel resourcesModel;
    private final RenderingHintsModel renderingHintsModel;
    /**
     * Root of the settings built from the command line, or the root of a --settings file; it stays
     * null when neither kind of option is given.
     */
    static private Element fileSettings = null;
    /**
     * Configuration and Layout children cached by the ensure helpers, so repeated options append
     * to one element instead of creating a new one each time.
     */
    static private Element configurationElement = null;
    static private Element layoutElement = null;

    /**
     * Written by every TreeMap constructor call; it stays null when no TreeMap.mtms file is found
     * or every match fails to parse.
     */
    private static Element defaultSettings = null;

    public TreeMap() {
        // Registers the licensee and key with MTreeMap before any MTreeMap is built in this
        // process.
        MTreeMap.setLicenseKey("Example Licensee", "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX");
        resourcesModel = new ResourceBundleResourcesModel(TreeMap.class, TreeMapResource.class, Locale.getDefault(), TreeMapResource.getPreferences());
        resourcesModel.getPropertiesModel();
        renderingHintsModel = new SimpleRenderingHintsModel();
        renderingHintsModel.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        renderingHintsModel.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        renderingHintsModel.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Candidate folders in search order: working directory, install directory, then exe
        // directory. Only folders that exist are added, and the same folder can appear more than
        // once.
        List<File> directories = new ArrayList<File>();
        String userDir = System.getProperty("user.dir");
        if (userDir != null) {
            File file = new File(userDir);
            if (file.exists()) {
                directories.add(file);
            }
        }

        String installDir = System.getProperty("install4j.appDir");
        if (installDir != null) {
            File file = new File(installDir);
            if (file.exists()) {
                directories.add(file);
            }
        }

        String exeDir = System.getProperty("install4j.exeDir");
        if (exeDir != null) {
            File file = new File(exeDir);
            if (file.exists()) {
                directories.add(file);
            }
        }

        RegisterAction registerAction = new RegisterAction(applicationModel);
        // License data loaded from the properties model; the settings file below may replace it
        // when this one does not verify.
        LicenseModel licenseModel = registerAction.loadLicenseData(resourcesModel.getPropertiesModel());

        Element element = null;

        for (File folder : directories) {
            // The name match ignores case, so TreeMap.mtms and treemap.MTMS both qualify; when
            // several files match, only files[0] is read.
            File[] files = folder.listFiles(new FilenameFilter() {
                public boolean accept(File folder, String name) {
                    return name.equalsIgnoreCase("TreeMap.mtms");
                }
            });

            // listFiles returns null if the folder cannot be listed, and that folder is then
            // skipped.
            if (files != null && files.length > 0) {
                Builder parser = new Builder(false);
                Document doc;
                // If opening or parsing fails, the stack trace is printed and the loop moves on to
                // the next folder, because the break is never reached.
                try {
                    doc = parser.build(new BufferedInputStream(new FileInputStream(files[0])));
                    element = doc.getRootElement();

                    // The file's user and key attributes are used only when the stored license
                    // does not verify, the root is named TreeMap, and both attributes are present.
                    if (!(licenseModel.verify() == LicenseModel.State.Valid)) {
                        if (element.getLocalName().equals("TreeMap")) {
                            Attribute user = element.getAttribute("user");
                            Attribute key = element.getAttribute("key");
                            if ((user != null) && (key != null)) {
                                licenseModel = registerAction.loadLicenseData(user.getValue(), key.getValue());
                            }
                        }
                    }

                    // When a Layout child exists, defaultSettings becomes a new TreeMap root that
                    // holds only a copy of it, so user, key and all other children are dropped.
                    // Otherwise the whole parsed root is kept. The copy is needed because XOM will
                    // not append a node that already has a parent.
                    Element layoutSettingsElement = element.getFirstChildElement("Layout");
                    if (layoutSettingsElement != null) {
                        element = new Element("TreeMap");
                        element.appendChild(layoutSettingsElement.copy());
                    }

                    // The first folder with a readable file wins, so a working-directory file
                    // overrides install-directory ones.
                    break;
                } catch (ParsingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        defaultSettings = element;
    }

    public static ApplicationModel getApplicationModel() {
        return applicationModel;
    }

    public ResourcesModel getResourcesModel() {
        return resourcesModel;
    }

    public RenderingHintsModel getRenderingHintsModel() {
        return renderingHintsModel;
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    public Element getFileSettings() {
        return fileSettings;
    }

    /**
     * Returns the root loaded by --settings when that option was seen first; otherwise it creates
     * an empty TreeMap root once.
     */
    private static Element ensureRootElement() {
        if (fileSettings == null) {
            fileSettings = new Element("TreeMap");
        }
        return fileSettings;
    }

    /**
     * Creates Layout once and attaches it to whatever root exists at that moment. Each repeated
     * option then adds another child, so "--algorithm a --algorithm b" leaves two Algorithm
     * elements under Layout.
     */
    private static Element ensureLayoutElement() {
        if (layoutElement == null) {
            layoutElement = new Element("Layout");
            ensureRootElement().appendChild(layoutElement);
        }
        return layoutElement;
    }

    /**
     * Same lazy pattern as ensureLayoutElement, for Colormap, Label, Background, Color, Size,
     * Height and GroupBy options.
     */
    private static Element ensureConfigurationElement() {
        if (configurationElement == null) {
            configurationElement = new Element("Configuration");
            ensureRootElement().appendChild(configurationElement);
        }
        return configurationElement;
    }

    /**
     * Returns the character 'f' as an int. This value is both the id of the --lf descriptor and
     * the label the switch in main matches, so changing one side alone breaks -f.
     */
    public static int getLfOpt() {
        return 'f';
    }

    public static Element getDefaultSettings() {
        return defaultSettings;
    }

    /**
     * Short options use their letter as the id. Long-only options use the ids 1 to 11, which are
     * not printable characters and therefore get no single-letter form. The switch in main depends
     * on these exact ids.
     */
    private static final CLOptionDescriptor[] optionDescriptors = new CLOptionDescriptor[] {
        new CLOptionDescriptor("language",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                'l',
                "Set the default language"),
        new CLOptionDescriptor("expert",
                CLOptionDescriptor.ARGUMENT_DISALLOWED,
                'e',
                "Run TreeMap in expert mode"),
        new CLOptionDescriptor("disable-logging",
                CLOptionDescriptor.ARGUMENT_DISALLOWED,
                'g',
                "Disable logging window"),
        new CLOptionDescriptor("lf",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                getLfOpt(),
                "Set the look and feel"),
        new CLOptionDescriptor("help",
                CLOptionDescriptor.ARGUMENT_DISALLOWED,
                'h',
                "Show the help"),
        new CLOptionDescriptor("label",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                'b',
                "Set the variable to use for labeling"),
        new CLOptionDescriptor("background",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                'k',
                "Set the variable to use as background"),

        new CLOptionDescriptor("groupby",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                'a',
                "Set the variable to use to groupBy"),
        new CLOptionDescriptor("color",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                'c',
                "Set the variable to use for coloring"),
        new CLOptionDescriptor("size",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                's',
                "Set the variable to use to display the size"),
        new CLOptionDescriptor("height",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                'H',
                "Set the variable to use to display the height"),
        new CLOptionDescriptor("colormap",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                1,
                "Set the colormap to use"),
        new CLOptionDescriptor("algorithm",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                2,
                "Set the TreeMap algorithm to use"),
        new CLOptionDescriptor("aggregation",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                3,
                "Set the aggregation method to use"),
        new CLOptionDescriptor("scale",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                4,
                "Set the scaling method to use"),
        new CLOptionDescriptor("nesting",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                5,
                "Set the nesting method to use"),
        new CLOptionDescriptor("ordering",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                6,
                "Set the ordering method to use"),
        new CLOptionDescriptor("depth",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                7,
                "Set the depth scheme to use"),
        new CLOptionDescriptor("labeling",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                8,
                "Set the labeling method to use"),
        new CLOptionDescriptor("rendering",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                9,
                "Set the rendering method to use"),
        new CLOptionDescriptor("settings",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                10,
                "Load a particular settings file"),

        new CLOptionDescriptor("out",
                CLOptionDescriptor.ARGUMENT_REQUIRED,
                11,
                "Specify the output file"),
    };

    /**
     * Options are applied in command-line order, and all settings elements are built before the
     * TreeMap constructor and before any look and feel or logging setup.
     */
    public static void main(String[] args) {
        // Process and initialize the command line
        CLArgsParser argsParser = new CLArgsParser(args, optionDescriptors);

        // Any parse error ends startup before settings, locale or windows are touched.
        if (argsParser.getErrorString() != null) {
            System.err.println("Error: " + argsParser.getErrorString());
            return;
        }

        // The parsed options and plain arguments come back in the order they were given, so later
        // settings elements are appended after earlier ones.
        List arguments = argsParser.getArguments();

        String language = null;
        // Both flags start false, and the -g case only sets them to false again.
        boolean loggingWindow = false;
        boolean loggingVerbose = false;
        String laf = null;
        String dataFile = null;
        String export = null;

        for (int i = 0; i < arguments.size(); i++) {
            CLOption option = (CLOption) arguments.get(i);
            switch (option.getId()) {
                // Every plain argument overwrites the previous one, so with "a.csv b.csv" only
                // b.csv is used.
                case CLOption.TEXT_ARGUMENT: {
                    // plain (non-option) argument: the data file
                    dataFile = option.getArgument();
                    break;
                }

                // Colormap goes under Configuration, while options 2 to 9 go under Layout.
                case 1: {
                    Element colormapElement = new Element("Colormap");
                    colormapElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureConfigurationElement().appendChild(colormapElement);
                    break;
                }

                case 2: {
                    Element algorithmElement = new Element("Algorithm");
                    algorithmElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(algorithmElement);
                    break;
                }

                case 3: {
                    Element aggregationElement = new Element("Aggregation");
                    aggregationElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(aggregationElement);
                    break;
                }

                case 4: {
                    Element scaleElement = new Element("Scale");
                    scaleElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(scaleElement);
                    break;
                }

                case 5: {
                    Element nestingElement = new Element("Nesting");
                    nestingElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(nestingElement);
                    break;
                }

                case 6: {
                    Element orderingElement = new Element("Ordering");
                    orderingElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(orderingElement);
                    break;
                }

                case 7: {
                    Element depthElement = new Element("Depth");
                    depthElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(depthElement);
                    break;
                }

                case 8: {
                    Element labelingElement = new Element("Labeling");
                    labelingElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(labelingElement);
                    break;
                }

                case 9: {
                    Element renderingElement = new Element("Rendering");
                    renderingElement.addAttribute(new Attribute("name", option.getArgument()));
                    ensureLayoutElement().appendChild(renderingElement);
                    break;
                }

                // Replaces the whole root. The cached Configuration and Layout elements are not
                // reset, so elements from options before this one, and from later options once a
                // cache exists, stay on the previous root instead of the loaded one. A parse or IO
                // failure leaves fileSettings unchanged.
                case 10: {
                    Builder parser = new Builder(false);
                    Document doc;
                    try {
                        doc = parser.build(new BufferedInputStream(new FileInputStream(option.getArgument())));
                        fileSettings = doc.getRootElement();
                    } catch (ParsingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                
                // A non-null export path switches the run to headless export mode.
                case 11: {
                    export = option.getArgument();
                    break;
                }

                case 'l': {
                    language = option.getArgument();
                    break;
                }
                case 'e': {
                    expertMode = true;
                    break;
                }
                case 'g': {
                    loggingWindow = false;
                    loggingVerbose = false;
                    break;
                }
                case 'f': {
                    laf = option.getArgument();
                    break;
                }
                // Printing the usage does not stop the loop or startup; the application still runs
                // afterward.
                case 'h': {
                    CLUtil.printUsage(applicationModel, optionDescriptors);
                    break;
                }
                // Label and GroupBy (-a) wrap a Variable child that carries a name attribute.
                // Background, Color, Size and Height carry a variableName attribute directly.
                case 'b': {
                    Element labelElement = new Element("Label");
                    Element variableElement = new Element("Variable");
                    variableElement.addAttribute(new Attribute("name", option.getArgument()));
                    labelElement.appendChild(variableElement);
                    ensureConfigurationElement().appendChild(labelElement);
                    break;
                }
                case 'k': {
                    Element backgroundElement = new Element("Background");
                    backgroundElement.addAttribute(new Attribute("variableName", option.getArgument()));
                    ensureConfigurationElement().appendChild(backgroundElement);
                    break;
                }
                case 'c': {
                    Element colorElement = new Element("Color");
                    colorElement.addAttribute(new Attribute("variableName", option.getArgument()));
                    ensureConfigurationElement().appendChild(colorElement);
                    break;
                }
                case 's': {
                    Element sizeElement = new Element("Size");
                    sizeElement.addAttribute(new Attribute("variableName", option.getArgument()));
                    ensureConfigurationElement().appendChild(sizeElement);
                    break;
                }
                case 'H': {
                    Element heightElement = new Element("Height");
                    heightElement.addAttribute(new Attribute("variableName", option.getArgument()));
                    ensureConfigurationElement().appendChild(heightElement);
                    break;
                }
                case 'a': {
                    Element groupByElement = new Element("GroupBy");
                    Element variableElement = new Element("Variable");
                    variableElement.addAttribute(new Attribute("name", option.getArgument()));
                    groupByElement.appendChild(variableElement);
                    ensureConfigurationElement().appendChild(groupByElement);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        
        // Set before the constructor and the look-and-feel code so that AWT starts headless in
        // export mode.
        if (export != null) {
            System.setProperty("java.awt.headless", "true");
        }

        // Set before new TreeMap() because the resources model is built with Locale.getDefault().
        // The language is combined with the current country, so -l de under en_US gives de_US.
        if (language != null) {
            Locale.setDefault(new Locale(language, Locale.getDefault().getCountry()));
        }

        TreeMap application = new TreeMap();
        // Without -f, the lookandfeel value from the application's properties is used, and an
        // empty value skips look-and-feel setup.
        if (laf == null) {
            laf = (String) application.getResourcesModel().getPropertiesModel().getValue("lookandfeel");
        }
        NamedLookAndFeelAction lookAndFeelAction = null;
        // NoClassDefFoundError is caught so that missing look-and-feel or Jide classes leave
        // lookAndFeelAction null and startup goes on.
        try {
            if (laf != null && laf.length() != 0) {
                lookAndFeelAction = new NamedLookAndFeelAction(laf);
                JideHelper.setupLookAndFeel();
            }
        } catch (NoClassDefFoundError ex) {
            // ignore it
        }

        // The commons log factory is set before an output is chosen for the logging instance.
        Logging.setCommonsLogFactory(DaltevexLogFactory.class);
        if (loggingWindow || loggingVerbose) {
            Logging.getInstance().setOutput(new ConsoleLoggingOutput(applicationModel.getName() + " logging window", loggingWindow, loggingVerbose));
        } else {
            Logging.getInstance().setOutput(new JideLoggingOutput(null));
        }

        if (export != null) {
            // Export mode needs a data file; with no plain argument it stops with an error.
            if (dataFile == null) {
                System.err.println("Error: --out needs a data file");
                System.exit(1);
            }
            File file = new File(dataFile);
            // The data source type is chosen from the file, and load(null) reads the data before
            // the model is built from it.
            DataSource dataSource = DataSourceFactory.getDataSource(file);
            try {
                final CalculatedMTreeMapModel treeMapModel = ImportFileFormat.createTreeMapModel(file, dataSource, dataSource.load(null), null);
                // Only command-line or --settings settings are applied here; defaultSettings from
                // TreeMap.mtms is not consulted in export mode.
                if (fileSettings != null) {
                    treeMapModel.load(fileSettings);
                }

                final MTreeMap treeMap = new MTreeMap(null, treeMapModel);

                // With no window to lay it out, the view would have no size. It falls back to 608
                // by 569 when the settings give no dimension.
                if (treeMap.getModel().getSettings().getDimension() == null) {
                    treeMap.getModel().getSettings().setDimension(new Dimension(608, 569));
                }
                treeMap.getView().setSize(treeMap.getModel().getSettings().getDimension());

                // Blocks until the layout is computed, so the image is not saved from an
                // unfinished treemap.
                treeMap.getModel().waitForTreeMapReady();

                ExportFormat[] exportFormats = ExportAction.getExportFormats(expertMode);

                File outFile = new File(export);

                // Formats are tried in the order getExportFormats returns. Only the first valid
                // one whose filter accepts the output file is used; if none match, nothing is
                // written.
                for (ExportFormat exportFormat : exportFormats) {
                    if (exportFormat.isValid()) {
                        if (exportFormat.getFileFilter().accept(outFile)) {
                            exportFormat.save(treeMap.getView(), outFile);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Ends the JVM with status 0 whether or not the export succeeded.
            System.exit(0);
        } else {
            // run it!
            new TreeMapGUIApplication(application, lookAndFeelAction).run(new String[]{dataFile});
        }
    }

}
