/*
 * Hosts an interactive tree map in a browser applet and exposes public methods that page script
 * can call to drive it. The init method builds everything on the Swing event thread. It reads
 * applet parameters and turns the layout and configuration ones into an XML settings element. It
 * then loads data from a URL, checks license data, and assembles the menu bar, main panel, status
 * bar and docking layout. The treeMapModel, mainPanel and dockingManager fields that init fills
 * are shared by the later public calls, so those calls depend on init having finished and, for
 * most setters, on a model having been loaded or set. Results go back to the page through JSObject
 * by function name, either once after init or on each selection, probing or context-menu event.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;
import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.application.treemap.v2.action.TreeMapActionsModel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.helper.ColorHelper;
import com.daltevex.helper.SwingHelper;
import com.daltevex.jide.JideHelper;
import com.daltevex.license.LicenseModel;
import com.daltevex.palette.PaletteFactory;
import com.daltevex.resources.ResourceBundleResourcesModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.OrderingFactory;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.ScaleFactory;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.MTreeMap;
import com.daltevex.treemap.v2.controller.DefaultMTreeMapController;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.treemap.v2.settings.algorithm.MAlgorithmFactory;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.java2d.SimpleRenderingHintsModel;
import com.daltevex.util.registration.LicenseHelper;
import com.daltevex.util.registration.RegisterAction;
import com.daltevex.util.swing.action.ExitAction;
import com.daltevex.util.swing.plaf.action.NamedLookAndFeelAction;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import nu.xom.Attribute;
import nu.xom.Element;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * Applet that is also the DockableHolder for its own docking manager, so the main panel can find
 * the docking manager through this applet.
 */
public class TreeMapApplet extends JApplet implements DockableHolder {

  public static final ApplicationModel applicationModel = ApplicationModelFactory.TREEMAP_APPLET_V2;
  /**
   * Created in init with this applet as both parent and root pane container. It is null until
   * then, so getDockingManager and the panel methods need init to have run.
   */
  private DefaultDockingManager dockingManager;
  /**
   * Stays null when the menuBar parameter is false, which is why setMenuBarVisible checks it
   * before use.
   */
  private TreeMapMenuBar menuBar;
  /**
   * Stays null when the statusBar parameter is false; setStatusBarVisible checks it for that
   * reason.
   */
  private TreeMapStatusBar statusBar;
  private TreeMapMainPanel mainPanel;
  /**
   * Current data model. It is set in init only when a file URL is known, and setTableModel
   * replaces it. The setters from setGroupBy down dereference it without a check, so a model must
   * exist before they are called.
   */
  private CalculatedMTreeMapModel<AbstractMTreeMapNode> treeMapModel;
  /**
   * Name of a page script function that is called once with the single argument "init" after
   * setup; it stays null when there is no listener parameter.
   */
  private String callbackName;
  /**
   * Set from the debug parameter in init. When true, many script-facing methods print their name
   * and arguments to standard output.
   */
  boolean debug = false;


  /**
   * Builds the whole user interface. The work sits in a Runnable so it always runs on the event
   * dispatch thread, either directly or through invokeAndWait, and init returns only after it has
   * finished.
   */
  public void init() {
    Runnable runnable = new Runnable() {
      public void run() {
        // Set at the very start of the Runnable, ahead of building the main panel that holds the
        // tree map.
        MTreeMap.setLicenseKey("Example Org", "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX");

        // These UIManager entries are stored before the look and feel action below runs, so they
        // are already present when that look and feel is installed.
        UIManager.put("Synthetica.license.info", new String[]{"Licensee=Example Org", "LicenseRegistrationNumber=00000000", "Product=Synthetica", "LicenseType=Small Business License", "ExpireDate=--.--.----", "MaxVersion=2.999.999"});
        UIManager.put("Synthetica.license.key", "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX");
        UIManager.put("SyntheticaAddons.license.info", new String[]{"Licensee=Example Org", "LicenseRegistrationNumber=00000000", "Product=SyntheticaAddons", "LicenseType=Small Business License", "ExpireDate=--.--.----", "MaxVersion=1.999.999"});
        UIManager.put("SyntheticaAddons.license.key", "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX");

        // JIDE support is optional: a missing class or a security refusal is swallowed, and setup
        // continues without it.
        try {
          JideHelper.enable();
        } catch (NoClassDefFoundError ex) {
          // ignore when JIDE is not available
        } catch (AccessControlException ex) {
          // ignore when JIDE may not be enabled
        }

        // Switches to the named look and feel with the applet flag set, then calls
        // JideHelper.setupLookAndFeel. If a class is missing, the current look and feel stays in
        // place.
        try {
          final NamedLookAndFeelAction lookAndFeelAction = new NamedLookAndFeelAction("synthetica-bluemoon", getApplet());
          lookAndFeelAction.setApplet(true);
          lookAndFeelAction.perform();
          JideHelper.setupLookAndFeel();
        } catch (NoClassDefFoundError ex) {
          // ignore when the look and feel is not available
        }

        // Must exist before the main panel is built, because the panel receives this applet as its
        // DockableHolder and reaches the manager through getDockingManager.
        dockingManager = new DefaultDockingManager(getApplet(), getApplet());

        {
          // All remaining setup shares one try block. An IOException or SQLException, including a
          // MalformedURLException from relative URL resolution, skips the rest of the setup and is
          // only printed.
          try {
            String fileURLString = getParameter("fileURL");
            String ownerName = getParameter("username");
            String licenseKey = getParameter("key");
            String extension = getParameter("format");
            String languageString = getParameter("language");
            // Boolean.parseBoolean treats any value other than a case-insensitive "true" as false.
            // An absent parameter takes the default after the colon: debug and expert default to
            // false, while menuBar, statusBar and titleBar default to true.
            debug = getParameter("debug") != null ? Boolean.parseBoolean(getParameter("debug")) : false;
            boolean showExpert = getParameter("expert") != null ? Boolean.parseBoolean(getParameter("expert")) : false;
            boolean showMenuBar = getParameter("menuBar") != null ? Boolean.parseBoolean(getParameter("menuBar")) : true;
            boolean showStatusBar = getParameter("statusBar") != null ? Boolean.parseBoolean(getParameter("statusBar")) : true;
            boolean showTitleBar = getParameter("titleBar") != null ? Boolean.parseBoolean(getParameter("titleBar")) : true;
            Set<String> panelNames;
            // The panels parameter is read as one CSV line, so "Tree,Legend" gives the set {Tree,
            // Legend}. Without the parameter the set stays null and is passed as null to the main
            // panel.
            if (getParameter("panels") != null) {
              StrTokenizer panelTokenizer = StrTokenizer.getCSVInstance(getParameter("panels"));
              panelNames = new HashSet<String>(panelTokenizer.getTokenList());
            } else {
              panelNames = null;
            }
            if (getParameter("listener") != null) {
              callbackName = getParameter("listener");
            }

            // Create settings from parameters
            final Element treeMapElement = new Element("TreeMap");

            // The settings element has two branches. Configuration holds variable choices (group
            // by, size, color, height, label, background, colormap), and Layout holds named
            // strategies (algorithm through rendering). Each child is added only when its
            // parameter is present, so an absent parameter leaves that setting out of the XML.
            final Element configurationElement = new Element("Configuration");
            final Element layoutElement = new Element("Layout");
            treeMapElement.appendChild(configurationElement);
            treeMapElement.appendChild(layoutElement);

            {
              // groupBy is a comma-separated list, and each token becomes a Variable child in the
              // given order. For example, "Region,Country" yields Variable elements named Region,
              // then Country.
              String values = getParameter("groupBy");
              if (values != null) {
                final Element groupByElement = new Element("GroupBy");
                final StrTokenizer tk = TokenizerFactory.getCommaDelimitedInstance().createCSVTokenizer(values);
                while (tk.hasNext()) {
                  final String value = tk.nextToken();
                  final Element element = new Element("Variable");
                  element.addAttribute(new Attribute("name", value));
                  groupByElement.appendChild(element);
                }
                configurationElement.appendChild(groupByElement);
              }
            }
            // size, color and height each name a single variable, stored in a variableName
            // attribute.
            if (getParameter("size") != null) {
              final Element sizeElement = new Element("Size");
              sizeElement.addAttribute(new Attribute("variableName", getParameter("size")));
              configurationElement.appendChild(sizeElement);
            }
            if (getParameter("color") != null) {
              final Element colorElement = new Element("Color");
              colorElement.addAttribute(new Attribute("variableName", getParameter("color")));
              configurationElement.appendChild(colorElement);
            }
            if (getParameter("height") != null) {
              final Element heightElement = new Element("Height");
              heightElement.addAttribute(new Attribute("variableName", getParameter("height")));
              configurationElement.appendChild(heightElement);
            }
            {
              // label works like groupBy, producing one Variable child per comma-separated token
              // under a Label element.
              String values = getParameter("label");
              if (values != null) {
                final Element labelElement = new Element("Label");
                final StrTokenizer tk = TokenizerFactory.getCommaDelimitedInstance().createCSVTokenizer(values);
                while (tk.hasNext()) {
                  final String value = tk.nextToken();
                  // Null tokens are skipped, so they add no Variable element.
                  if (value != null) {
                    final Element element = new Element("Variable");
                    element.addAttribute(new Attribute("name", value));
                    labelElement.appendChild(element);
                  }
                }
                configurationElement.appendChild(labelElement);
              }
            }
            if (getParameter("background") != null) {
              final Element backgroundElement = new Element("Background");
              backgroundElement.addAttribute(new Attribute("variableName", getParameter("background")));
              configurationElement.appendChild(backgroundElement);
            }
            // Colormap and every Layout element below store the parameter in a name attribute, not
            // in variableName.
            if (getParameter("colormap") != null) {
              final Element colorMapElement = new Element("Colormap");
              colorMapElement.addAttribute(new Attribute("name", getParameter("colormap")));
              configurationElement.appendChild(colorMapElement);
            }
            // The Layout children follow in a fixed order: algorithm, aggregation, scale, nesting,
            // ordering, depth, labeling, rendering.
            if (getParameter("algorithm") != null) {
              final Element algorithmElement = new Element("Algorithm");
              algorithmElement.addAttribute(new Attribute("name", getParameter("algorithm")));
              layoutElement.appendChild(algorithmElement);
            }
            if (getParameter("aggregation") != null) {
              final Element aggregationElement = new Element("Aggregation");
              aggregationElement.addAttribute(new Attribute("name", getParameter("aggregation")));
              layoutElement.appendChild(aggregationElement);
            }
            if (getParameter("scale") != null) {
              final Element scaleElement = new Element("Scale");
              scaleElement.addAttribute(new Attribute("name", getParameter("scale")));
              layoutElement.appendChild(scaleElement);
            }
            if (getParameter("nesting") != null) {
              final Element nestingElement = new Element("Nesting");
              nestingElement.addAttribute(new Attribute("name", getParameter("nesting")));
              layoutElement.appendChild(nestingElement);
            }
            if (getParameter("ordering") != null) {
              final Element orderingElement = new Element("Ordering");
              orderingElement.addAttribute(new Attribute("name", getParameter("ordering")));
              layoutElement.appendChild(orderingElement);
            }
            if (getParameter("depth") != null) {
              final Element depthElement = new Element("Depth");
              depthElement.addAttribute(new Attribute("name", getParameter("depth")));
              layoutElement.appendChild(depthElement);
            }
            if (getParameter("labeling") != null) {
              final Element labelingElement = new Element("Labeling");
              labelingElement.addAttribute(new Attribute("name", getParameter("labeling")));
              layoutElement.appendChild(labelingElement);
            }
            if (getParameter("rendering") != null) {
              final Element renderingElement = new Element("Rendering");
              renderingElement.addAttribute(new Attribute("name", getParameter("rendering")));
              layoutElement.appendChild(renderingElement);
            }

            // Language setting
            if (languageString != null) {
              // The value is split at the first underscore, so "fr_CA" gives language "fr" and
              // country "CA". Without an underscore, the whole value is the language and country
              // keeps its initial value.
              String country = "";
              String language;
              if (languageString.indexOf("_") >= 0) {
                country = languageString.substring(languageString.indexOf("_") + 1);
                language = languageString.substring(0, languageString.indexOf("_"));
              } else {
                language = languageString;
              }

              // This changes the JVM-wide default locale before resourcesModel is created below,
              // so that model takes the new locale.
              Locale.setDefault(new Locale(language, country));
            }

            // Strings come from the TreeMapResource bundle for the current default locale. This
            // one instance goes to the actions model, menu bar, main panel, status bar and
            // register action.
            final ResourcesModel resourcesModel = new ResourceBundleResourcesModel(applicationModel.getMainClass(), TreeMapResource.class, Locale.getDefault());

            // The format defaults to "TreeMap". It chooses the DataSource in DataSourceFactory and
            // is also given to the actions model.
            if (extension == null) {
              extension = "TreeMap";
            }

            // Without a fileURL parameter, the page URL's query string is searched. For example,
            // "page.html?a=1&fileURL=data.txt" yields "data.txt". Because the loop keeps going, a
            // later fileURL pair overrides an earlier one.
            if (fileURLString == null) {
              // Parse URL parameters manually if none passed
              final String docBase = getDocumentBase().toString();
              if (docBase.indexOf("?") > -1) {
                final String docBaseParamsOnly = docBase.substring(docBase.indexOf("?") + 1);
                final StringTokenizer tk = new StringTokenizer(docBaseParamsOnly, "&");
                while (tk.hasMoreTokens()) {
                  final StringTokenizer st = new StringTokenizer(tk.nextToken(), "=");
                  // A token with no "=" still yields its whole text as the name; a "fileURL"
                  // token with no value is skipped.
                  if ("fileURL".equals(st.nextToken()) && st.hasMoreTokens()) {
                    fileURLString = st.nextToken();
                  }
                }
              }
            }

            // Read file
            URL url = null;
            // An absolute URL is used as given. A relative one, or one whose creation the security
            // manager refuses, is resolved against the document base, so a bare file name is
            // looked up beside the page.
            if (fileURLString != null) {
              try {
                url = new URL(fileURLString);
              } catch (MalformedURLException e) {
                url = new URL(getDocumentBase(), fileURLString);
              } catch (java.security.AccessControlException e) {
                url = new URL(getDocumentBase(), fileURLString);
              }
            }

            // The properties model is used here only to build the ExitAction.
            final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();

            // Rendering model
            final RenderingHintsModel renderingHintsModel = new SimpleRenderingHintsModel();
            // Text and shape antialiasing are turned on in one hints model that the actions model,
            // menu bar, main panel and status bar all share.
            renderingHintsModel.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            renderingHintsModel.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Without a URL, no model is built and treeMapModel keeps its null value, which is
            // still passed on below. Otherwise the loaded table and the XML settings built above
            // together form the calculated model.
            if (url != null) {
              final DataSource dataSource = DataSourceFactory.getDataSource(url, extension);
              treeMapModel = new DefaultCalculatedMTreeMapModel(dataSource, dataSource.load(null), treeMapElement);
            }

            final RegisterAction registerAction = new RegisterAction(applicationModel);

              // License data comes from the username and key parameters. An invalid result
              // overlays an "Invalid license" message. A valid one still overlays "Unregistered
              // version" when the page is not from a file and the page host does not end with the
              // owner name.
              final LicenseModel licenseModel = registerAction.loadLicenseData(ownerName, licenseKey);
              if (licenseModel.verify() != LicenseModel.State.Valid) {
                showOverlayMessage("<html><center>Invalid<br>license</center><html>");
              } else {
                if (licenseModel.verify() == LicenseModel.State.Valid && !getDocumentBase().getProtocol().equals("file") && !getDocumentBase().getHost().endsWith(ownerName)) {
                  showOverlayMessage("<html><center>Unregistered<br>version</center><html>");
                }
              }

            // ExitAction is built from the properties model and handed to the actions model.
            final ExitAction exitAction = new ExitAction(propertiesModel);

            // The actions model gets the format, root pane, resources, hints and the expert flag.
            // It then receives the model loaded above, which may be null.
            final TreeMapActionsModel actionsModel = new TreeMapActionsModel(extension, null, null, getApplet().getRootPane(), applicationModel, exitAction, null, resourcesModel, renderingHintsModel, showExpert);
              actionsModel.setTreeMapModel(treeMapModel);

            // Resources are attached to the register action only after the license data has been
            // loaded with it.
            registerAction.setResourcesModel(resourcesModel);

            // Registration
            if (!getDocumentBase().getProtocol().equals("file")) {
              // The license data check runs only for pages that are not loaded through the file
              // protocol.
              LicenseHelper.checkLicenseData(applicationModel, registerAction, null);
            }

            // Menu bar
            if (showMenuBar) {
              // The menu bar is kept in its field as well as installed, so setMenuBarVisible can
              // reach it later.
              setMenuBar(new TreeMapMenuBar(true, actionsModel, getApplet(), resourcesModel, false, renderingHintsModel));
              setJMenuBar(getMenuBar());
            }

            // The title bar setting from the parameters is applied to the docking manager before
            // the main panel is created.
            getDockingManager().setShowTitleBar(showTitleBar);

            // The main panel receives this applet as DockableHolder, the optional panel name set
            // and the possibly null model. Later calls reach the tree map, its view and the
            // filters through this field.
            mainPanel = new TreeMapMainPanel(null, (DockableHolder) getApplet(), actionsModel, panelNames, null, treeMapModel, resourcesModel, renderingHintsModel);
            if (showStatusBar) {
              // The status bar uses the actions model's about action and sits at the bottom edge
              // of the applet.
              setStatusBar(new TreeMapStatusBar(actionsModel.getAboutAction(), resourcesModel, renderingHintsModel));
              getApplet().add(getStatusBar(), BorderLayout.PAGE_END);
            }

            // Called after the main panel and bars have been built.
            getDockingManager().loadLayoutData();

            // The init callback is posted with invokeLater, so page script runs after this
            // Runnable has returned rather than in the middle of setup. A JSException is printed
            // and otherwise ignored.
            if (callbackName != null) {
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  try {
                    final JSObject window = JSObject.getWindow(TreeMapApplet.this.getApplet());
                    Object[] arguments = new Object[1];
                    arguments[0] = "init";
                    window.call(callbackName, arguments);
                  } catch (JSException e) {
                    e.printStackTrace();
                  }
                }
              });
            }
          } catch (IOException e) {
            e.printStackTrace();
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
      }
    };

    // Off the event thread, invokeAndWait blocks until setup is done. An exception thrown inside
    // the Runnable arrives wrapped in InvocationTargetException and is only printed.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Puts a large, bold, light gray HTML label on the popup layer of the layered pane, above the
   * content, and centers it over the applet. Neither the panel nor the label is opaque, so only
   * the drawn text affects what lies beneath.
   */
  private void showOverlayMessage(String message) {
    final JLabel label = new JLabel(message);
    label.setForeground(Color.lightGray);
    label.setOpaque(false);
    final JPanel panel = new JPanel() {
      public void paint(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;

        // Store composite
        Composite composite = g.getComposite();
        // Under DST_OUT the label's own color is discarded. Wherever it draws, what is beneath
        // keeps only 70 percent of its alpha, so an opaque pixel under a glyph ends at alpha 0.7.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OUT, 0.3f));

        super.paint(g);

        // Restore composite
        g.setComposite(composite);
      }
    };

    panel.setOpaque(false);
    // OverlayLayout stacks the single label over the full panel area.
    panel.setLayout(new OverlayLayout(panel));
    panel.add(label);
    label.setFont(label.getFont().deriveFont(Font.BOLD, 96.0f));
    // Index 0 puts the panel in front of anything else already in the popup layer.
    getLayeredPane().add(panel, JLayeredPane.POPUP_LAYER, 0);
    SwingHelper.center(getApplet(), panel);
  }

  /**
   * Required by DockableHolder; it returns null until init has created the manager.
   */
  public DockingManager getDockingManager() {
    return dockingManager;
  }

  private TreeMapMenuBar getMenuBar() {
    return menuBar;
  }

  private void setMenuBar(TreeMapMenuBar menuBar) {
    this.menuBar = menuBar;
  }

  private TreeMapStatusBar getStatusBar() {
    return statusBar;
  }

  private void setStatusBar(TreeMapStatusBar statusBar) {
    this.statusBar = statusBar;
  }

  /**
   * Lets the anonymous classes in this file refer to the applet without writing
   * TreeMapApplet.this.
   */
  private JApplet getApplet() {
    return this;
  }

  /**
   * Replaces the displayed model with one built from a table model supplied by page script, with
   * no data source and no XML settings element. The work runs on the event thread and waits the
   * same way init does.
   */
  public void setTableModel(final TableModel tableModel) {
    Runnable runnable = new Runnable() {
      public void run() {
        if (debug) {
          System.out.println("setTableModel " + tableModel + " (" + tableModel.getRowCount() + "x" + tableModel.getColumnCount() + ")");
        }
        if (tableModel instanceof TableModel) {
          // mainPanel must already exist, which holds once init has completed without failing
          // before the panel was built.
          treeMapModel = new DefaultCalculatedMTreeMapModel(null, tableModel, null);
          mainPanel.setModel(treeMapModel);
        }
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Loads a data file on the calling thread and returns its table model without changing what is
   * displayed. It returns null when the URL cannot be formed even relative to the page, or when
   * the data source fails. A null fileURLString reaches DataSourceFactory as a null URL.
   */
  public TableModel load(String fileURLString, String extension) {
    if (debug) {
      System.out.println("load " + fileURLString + ", " + extension);
    }
    try {
      URL url = null;
      // URL resolution matches init: first as an absolute URL, then relative to the document base.
      if (fileURLString != null) {
        try {
          url = new URL(fileURLString);
        } catch (MalformedURLException e) {
          url = new URL(getDocumentBase(), fileURLString);
        } catch (java.security.AccessControlException e) {
          url = new URL(getDocumentBase(), fileURLString);
        }
      }

      final DataSource dataSource = DataSourceFactory.getDataSource(url, extension);

      try {
        // Unlike the load in init, which passes null, this call passes the applet itself to the
        // data source.
        return dataSource.load(this);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      } catch (SQLException e) {
        e.printStackTrace();
        return null;
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Calls the named page function on every probing selection change, passing the currently probed
   * object as the only argument. Each call adds another listener, so registering the same name
   * twice calls the function twice per change.
   */
  public void addProbingListener(final String functionName) {
    if (debug) {
      System.out.println("addProbingListener " + functionName);
    }
    mainPanel.getTreeMapPanel().getTreeMapView().getModel().getProbingSelection().addSelectionListener(new SelectionListener() {
      public void selectionChanged(SelectionEvent event) {
        // The JS window is looked up on every event rather than once at registration.
        final JSObject window = JSObject.getWindow(getApplet());
        Object[] arguments = new Object[1];
        arguments[0] = mainPanel.getTreeMapPanel().getTreeMapView().getModel().getProbingSelection().getSelected();
        window.call(functionName, arguments);
      }
    });
  }

  /**
   * Like addProbingListener, but sends the whole selection as an AbstractMTreeMapNode array in the
   * set's iteration order. An empty selection sends an empty array, and any element of another
   * type makes the cast throw ClassCastException.
   */
  public void addSelectionListener(final String functionName) {
    if (debug) {
      System.out.println("addSelectionListener " + functionName);
    }
    mainPanel.getTreeMapPanel().getTreeMapView().getModel().getSelectionSelection().addSelectionListener(new SelectionListener() {
      public void selectionChanged(SelectionEvent event) {
        final JSObject window = JSObject.getWindow(getApplet());
        Object[] arguments = new Object[1];
        java.util.Set selected = mainPanel.getTreeMapPanel().getTreeMapView().getModel().getSelectionSelection().getSelectedSet();
        AbstractMTreeMapNode[] nodes = new AbstractMTreeMapNode[selected.size()];
        int k = 0;
        for (Object aSelected : selected) {
          nodes[k] = (AbstractMTreeMapNode) aSelected;
          k++;
        }
        arguments[0] = nodes;
        window.call(functionName, arguments);
      }
    });
  }

  /**
   * Adds a popup menu item labelled name. Choosing it calls the named page function with the
   * current selection as a node array, built the same way as in addSelectionListener. The tree
   * map's controller must be a DefaultMTreeMapController, and each call inserts a new item even
   * when the name repeats.
   */
  public void addContextMenuItem(String name, final String functionName) {
    if (debug) {
      System.out.println("addContextMenuItem " + name + ", " + functionName);
    }

    final DefaultMTreeMapController controller = (DefaultMTreeMapController) mainPanel.getTreeMapPanel().getTreeMap().getController();
    final AbstractAction abstractAction = new AbstractAction(name) {
      public void actionPerformed(ActionEvent e) {
        final JSObject window = JSObject.getWindow(getApplet());
        Object[] arguments = new Object[1];
        java.util.Set selected = mainPanel.getTreeMapPanel().getTreeMapView().getModel().getSelectionSelection().getSelectedSet();
        AbstractMTreeMapNode[] nodes = new AbstractMTreeMapNode[selected.size()];
        int k = 0;
        for (Object aSelected : selected) {
          nodes[k] = (AbstractMTreeMapNode) aSelected;
          k++;
        }
        arguments[0] = nodes;
        window.call(functionName, arguments);
      }
    };
    // Index 0 places the newest item first, so adding A and then B leaves B above A.
    controller.getPopupMenu().insert(new JMenuItem(abstractAction), 0);
  }

  /**
   * Looks the name up in the view's action map, then removes the first popup item whose action is
   * that same instance. At most one item goes per call, and nothing happens when the name has no
   * action or the controller has no popup menu.
   */
  public void removeContextMenuItem(String name) {
    if (debug) {
      System.out.println("removeContextMenuItem " + name);
    }

    final DefaultMTreeMapController controller = (DefaultMTreeMapController) mainPanel.getTreeMapPanel().getTreeMap().getController();
    final JPopupMenu popupMenu = controller.getPopupMenu();
    final Action action = mainPanel.getTreeMapPanel().getTreeMapView().getActionMap().get(name);
    if (action == null || popupMenu == null) {
      return;
    }
    // break ends the loop at once after the removal, so the shifted component indexes are never
    // visited.
    for (int i = 0; i < popupMenu.getComponentCount(); i++) {
      final Component component = popupMenu.getComponent(i);
      if (component instanceof JMenuItem && ((JMenuItem) component).getAction() == action) {
        popupMenu.remove(i);
        break;
      }
    }
  }

  /**
   * Passes the flag straight to the tree map's controller, which must be a
   * DefaultMTreeMapController for the cast to succeed.
   */
  public void setSelectOnPopupTrigger(boolean isSelectOnPopupTrigger) {
    if (debug) {
      System.out.println("setSelectOnPopupTrigger " + isSelectOnPopupTrigger);
    }
    ((DefaultMTreeMapController) mainPanel.getTreeMapPanel().getTreeMap().getController()).setSelectOnPopupTrigger(isSelectOnPopupTrigger);
  }

  /**
   * Reads straight from the view's table model, so row and column are table indexes and not tree
   * positions.
   */
  public Object getValueAt(int row, int column) {
    if (debug) {
      System.out.println("getValueAt " + row + ", " + column);
    }
    return mainPanel.getTreeMapPanel().getTreeMapView().getModel().getTableModel().getValueAt(row, column);
  }

  /**
   * Node lookups go to the view model, and getRow turns such a node back into a table row.
   */
  public Object getValueAt(Object node, int column) {
    return mainPanel.getTreeMapPanel().getTreeMapView().getModel().getValueAt(node, column);
  }

  public Object getParent(Object node) {
    // The parent comes from the view model, so it belongs to the tree that is currently displayed.
    return mainPanel.getTreeMapPanel().getTreeMapView().getModel().getParent(node);
  }

  /**
   * Returns the row of this node (original model), or -1 if the node is not represented by a row in the original model.
   *
   * @return row of this node in the original table model
   */
  public int getRow(Object node) {
    // Any other object, and null, gives -1 because instanceof fails.
    if (node instanceof AbstractTreeMapNode) {
      return ((AbstractTreeMapNode) node).getRow();
    }
    return -1;
  }

  /**
   * Shows or hides a docking frame by name through the manager created in init.
   */
  public void setPanelVisible(String name, boolean visible) {
    if (debug) {
      System.out.println("setPanelVisible " + name + ", " + visible);
    }
    if (visible) {
      dockingManager.showFrame(name);
    } else {
      dockingManager.hideFrame(name);
    }
  }

  public void setShowTitleBar(final boolean showTitleBar) {
    // Same setting as the titleBar parameter, but applied while the applet is running.
    dockingManager.setShowTitleBar(showTitleBar);
  }

  public void maximizePanel(String name) {
    // Maximizes the named frame through the docking manager.
    dockingManager.maximizeFrame(name);
  }

  public void setMenuBarVisible(boolean visible) {
    // This is a no-op when the bar was never built because its parameter was false.
    if (menuBar != null) {
      menuBar.setVisible(visible);
    }
  }

  /**
   * Like setMenuBarVisible, it does nothing when the status bar was never created.
   */
  public void setStatusBarVisible(boolean visible) {
    if (statusBar != null) {
      statusBar.setVisible(visible);
    }
  }

  /**
   * The filter methods all forward unchanged to the main panel's filters panel, which handles
   * their column indexes and values.
   */
  public void setFilterVisible(final int column, final boolean visible) {
    mainPanel.getFiltersPanel().setFilterVisible(column, visible);
  }

  public void setCategoricalFilter(final int column, final String[] values) {
    mainPanel.getFiltersPanel().setCategoricalFilter(column, values);
  }

  public void setNumericalFilter(final int column, final double minValue, final double maxValue) {
    mainPanel.getFiltersPanel().setNumericalFilter(column, minValue, maxValue);
  }

  public void setHideFiltered(final boolean value) {
    mainPanel.getFiltersPanel().setHideFiltered(value);
  }

  public void setHideSearched(final boolean value) {
    mainPanel.getFiltersPanel().setHideSearched(value);
  }

  public void setSearch(final String value) {
    mainPanel.getFiltersPanel().setSearch(value);
  }

  /**
   * Replaces the group-by variables with the fields at these column indexes, in the given order.
   * Unlike setGroupByByNames, it runs on the caller's thread.
   */
  public void setGroupBy(int... values) {
    TreeMapField[] treeMapFields = getTreeMapFields(values);
    treeMapModel.getSettings().getGroupByVariablesSelection().setSelectedElements(treeMapFields);
  }

  /**
   * Name-based variant that is wrapped to run on the event dispatch thread and waits for
   * completion, like init.
   */
  public void setGroupByByNames(final String[] values) {
    Runnable runnable = new Runnable() {
      public void run() {
        if (debug) {
          System.out.println("setGroupByByNames " + values);
        }
        TreeMapField[] treeMapFields = getTreeMapFields(values);
        treeMapModel.getSettings().getGroupByVariablesSelection().setSelectedElements(treeMapFields);
      }
    };

    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Replaces the label variables with the fields at these indexes, keeping their order.
   */
  public void setLabels(int[] values) {
    TreeMapField[] treeMapFields = getTreeMapFields(values);
    treeMapModel.getSettings().getLabelVariablesSelection().setSelectedElements(treeMapFields);
  }

  /**
   * Unlike setGroupByByNames, this runs on the caller's thread with no hop to the event thread.
   */
  public void setLabelsByNames(final String[] values) {
    if (debug) {
      System.out.println("setLabelsByNames " + values);
    }
    TreeMapField[] treeMapFields = getTreeMapFields(values);
    treeMapModel.getSettings().getLabelVariablesSelection().setSelectedElements(treeMapFields);
  }

  /**
   * Each single-variable setter selects one field, by column index or, in the ByName variants, by
   * name, on the matching selection of the settings.
   */
  public void setBackground(int value) {
    treeMapModel.getSettings().getBackgroundVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  public void setBackgroundByName(final String value) {
    if (debug) {
      System.out.println("setBackgroundByName " + value);
    }
    treeMapModel.getSettings().getBackgroundVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  public void setSize(int value) {
    treeMapModel.getSettings().getSizeVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  public void setSizeByName(final String value) {
    if (debug) {
      System.out.println("setSizeByName " + value);
    }
    treeMapModel.getSettings().getSizeVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  public void setColor(final int value) {
    treeMapModel.getSettings().getColorVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  public void setColorByName(final String value) {
    if (debug) {
      System.out.println("setColorByName " + value);
    }
    treeMapModel.getSettings().getColorVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  /**
   * Changes only the predefined color map of the field currently used for color, replacing its
   * palette with the named one from PaletteFactory. Nothing happens when no valid color field is
   * selected.
   */
  public void setColorMap(final String value) {
    if (debug) {
      System.out.println("setColorMap " + value);
    }
    if (treeMapModel.getSettings().getColorTreeMapField().isValid()) {
      treeMapModel.getPredefinedColorMap(treeMapModel.getSettings().getColorTreeMapField().getIndex()).setPalette(PaletteFactory.getInstance().get(value).getPalette());
    }
  }

  public void setColorRange(int column, double from, double to) {
    if (debug) {
      System.out.println("setColorRange " + column + ", " + from + ", " + to);
    }
    // The second interval argument is a span rather than an end, so from 10 and to 50 pass 10 and
    // 40.
    treeMapModel.getPredefinedColorMap(treeMapModel.getTreeMapField(column).getIndex()).getInterval().setValue(from, to - from);
  }

  public void setHeight(final int value) {
    treeMapModel.getSettings().getHeightVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  public void setHeightByName(final String value) {
    if (debug) {
      System.out.println("setHeightByName " + value);
    }
    treeMapModel.getSettings().getHeightVariableSelection().setSelected(treeMapModel.getTreeMapField(value));
  }

  /**
   * These layout setters look the value up by name in the matching factory and apply it to the
   * default field settings. Depth and rendering below are set on the settings themselves instead.
   */
  public void setAlgorithm(final String value) {
    if (debug) {
      System.out.println("setAlgorithm " + value);
    }
    treeMapModel.getSettings().getDefaultFieldSettings().setAlgorithm(MAlgorithmFactory.getInstance(true, true).get(value));
  }

  public void setAggregation(final String value) {
    if (debug) {
      System.out.println("setAggregation " + value);
    }
    treeMapModel.getSettings().getDefaultFieldSettings().setAggregation(MAggregationFactory.getInstance().get(value));
  }

  public void setScale(final String value) {
    if (debug) {
      System.out.println("setScale " + value);
    }
    treeMapModel.getSettings().getDefaultFieldSettings().setScale(ScaleFactory.getInstance().get(value));
  }

  public void setNesting(final String value) {
    if (debug) {
      System.out.println("setNesting " + value);
    }
    treeMapModel.getSettings().getDefaultFieldSettings().setNesting(NestingFactory.getInstance().get(value));
  }

  public void setOrdering(final String value) {
    if (debug) {
      System.out.println("setOrdering " + value);
    }
    treeMapModel.getSettings().getDefaultFieldSettings().setOrdering(OrderingFactory.getInstance().get(value));
  }

  public void setDepth(final String value) {
    if (debug) {
      System.out.println("setDepth " + value);
    }
    // Depth is applied to the settings as a whole, not to the default field settings.
    treeMapModel.getSettings().setDepth(DepthFactory.getInstance().get(value));
  }

  public void setLabeling(final String value) {
    if (debug) {
      System.out.println("setLabeling " + value);
    }
    treeMapModel.getSettings().getDefaultFieldSettings().setLabeling(LabelingFactory.getInstance().get(value));
  }

  public void setRendering(String value) {
    if (debug) {
      System.out.println("setRendering " + value);
    }
    // Rendering, like depth, is set on the settings as a whole.
    treeMapModel.getSettings().setRendering(RenderingFactory.getInstance().get(value));
  }

  /**
   * The light source setters pass their double straight into the settings with no range check
   * here.
   */
  public void setLightSourceHeight(final double lightSourceHeight) {
    treeMapModel.getSettings().setLightSourceHeight(lightSourceHeight);
  }

  public void setLightSourceAmbient(final double lightSourceAmbient) {
    treeMapModel.getSettings().setLightSourceAmbient(lightSourceAmbient);
  }

  public void setLightSourceX(final double lightSourceX) {
    treeMapModel.getSettings().setLightSourceX(lightSourceX);
  }

  public void setLightSourceY(final double lightSourceY) {
    treeMapModel.getSettings().setLightSourceY(lightSourceY);
  }

  public void setLightSourceZ(final double lightSourceZ) {
    treeMapModel.getSettings().setLightSourceZ(lightSourceZ);
  }

  /**
   * Font.decode reads strings such as "SansSerif-BOLD-12" and falls back to default style and size
   * for parts it cannot read.
   */
  public void setLabelingFont(String value) {
    treeMapModel.getSettings().getDefaultFieldSettings().setLabelingFont(Font.decode(value));
  }

  /**
   * Color setters parse their string with ColorHelper.parseHTMLColor and apply the result to the
   * default field settings.
   */
  public void setLabelingForegroundColor(String value) {
    treeMapModel.getSettings().getDefaultFieldSettings().setLabelingForeground(ColorHelper.parseHTMLColor(value));
  }

  public void setLabelingEffectColor(String value) {
    treeMapModel.getSettings().getDefaultFieldSettings().setLabelingEffectColor(ColorHelper.parseHTMLColor(value));
  }

  /**
   * Header fonts use the same Font.decode format as the labeling font.
   */
  public void setHeaderFont(String value) {
    treeMapModel.getSettings().getDefaultFieldSettings().setHeaderFont(Font.decode(value));
  }

  public void setHeaderForegroundColor(String value) {
    treeMapModel.getSettings().getDefaultFieldSettings().setHeaderForeground(ColorHelper.parseHTMLColor(value));
  }

  public void setHeaderBackgroundColor(String value) {
    treeMapModel.getSettings().getDefaultFieldSettings().setHeaderBackground(ColorHelper.parseHTMLColor(value));
  }

  public void setHeaderEffectColor(String value) {
    treeMapModel.getSettings().getDefaultFieldSettings().setHeaderEffectColor(ColorHelper.parseHTMLColor(value));
  }

  public void setFormatPattern(int column, String value) {
    // The pattern is stored per column in the model.
    treeMapModel.setFormatPattern(column, value);
  }

  /**
   * Maps each column index to its field in the current model, keeping order and length. For
   * example, {2, 0} gives the fields for columns 2 and then 0, and an empty array gives an empty
   * result.
   */
  private TreeMapField[] getTreeMapFields(int... values) {
    TreeMapField[] treeMapFields = new TreeMapField[values.length];
    for (int i = 0; i < values.length; i++) {
      final int value = values[i];
      treeMapFields[i] = treeMapModel.getTreeMapField(value);
    }
    return treeMapFields;
  }

  /**
   * Name-based counterpart that resolves each name through the model, in order.
   */
  private TreeMapField[] getTreeMapFields(String... values) {
    TreeMapField[] treeMapFields = new TreeMapField[values.length];
    for (int i = 0; i < values.length; i++) {
      final String value = values[i];
      treeMapFields[i] = treeMapModel.getTreeMapField(value);
    }
    return treeMapFields;
  }

  /**
   * For command line usage, prints the product name, edition, version and copyright.
   *
   * @param args command line arguments
   */
  public static void main(String[] args) {
    // The platform line separator keeps the banner's line breaks correct on the console that runs
    // it.
    final String lineSeparator = System.getProperty("line.separator");
    StringBuffer buf = new StringBuffer();
    buf.append(lineSeparator);
    buf.append("------------------------------------------------------------------------ ").append(lineSeparator);
    buf.append(applicationModel.getName()).append(" - ").append(applicationModel.getEdition()).append(" v. ").append(applicationModel.getVersion()).append(lineSeparator);
    buf.append("Copyright (c) ").append(applicationModel.getCopyright()).append(" Example Org. All rights reserved.").append(lineSeparator);
    buf.append("------------------------------------------------------------------------ ").append(lineSeparator).append(lineSeparator);
    System.out.println(buf.toString());
    // Exits at once, so running the class from the command line never creates the applet.
    System.exit(0);
  }
}
