/*
 * Builds and launches a single-document, file-based desktop application on the JIDE application
 * framework that opens text files in TextView. The class registers itself as the lifecycle, help,
 * menu bar and toolbar hook. The constructor does all setup in order: file mapping and listeners,
 * then per-platform UI choices, then turning on the docking framework and adding a window
 * customizer that gives each window a docked panel. Every hook method here is empty or returns
 * null. main only constructs the object and hands the arguments to run.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.ApplicationLifecycleEvent;
import com.jidesoft.app.framework.ApplicationLifecycleListener;
import com.jidesoft.app.framework.ApplicationVetoException;
import com.jidesoft.app.framework.HelpSource;
import com.jidesoft.app.framework.file.TextFileFormat;
import com.jidesoft.app.framework.gui.ApplicationMenuBarsUI;
import com.jidesoft.app.framework.gui.ApplicationToolBarsUI;
import com.jidesoft.app.framework.gui.ApplicationWindowsUI;
import com.jidesoft.app.framework.gui.DataViewAdapter;
import com.jidesoft.app.framework.gui.DataViewEvent;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.MenuBarCustomizer;
import com.jidesoft.app.framework.gui.OSApplicationCustomizer;
import com.jidesoft.app.framework.gui.ToolBarCustomizer;
import com.jidesoft.app.framework.gui.WindowCustomizer;
import com.jidesoft.app.framework.gui.filebased.FileBasedApplication;
import com.jidesoft.app.framework.gui.plaf.crossplaf.CrossPlatformApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.linux.gnome.LinuxGnomeApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.macosx.MacOSXApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.windowsxp.WindowsXPApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.windowsxp.WindowsXPSDIApplicationWindowsUI;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.status.StatusBar;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ActionMap;
import javax.swing.JMenu;

public class Test implements ApplicationLifecycleListener, HelpSource, MenuBarCustomizer, ToolBarCustomizer {

  /**
   * The single-document style is what the Windows XP branch relies on when it casts the windows UI
   * to WindowsXPSDIApplicationWindowsUI.
   */
  private FileBasedApplication application = new FileBasedApplication(GUIApplication.SDI_APPLICATION_STYLE);
  private StatusBar statusBar;

  public Test() {
    // Files read through TextFileFormat are displayed in TextView instances.
    application.addFileMapping(new TextFileFormat(), TextView.class);
    application.addLifecycleListener(this);
    configureCustomizers();
    configureActionMap(application.getActionMap());
    application.addMenuBarCustomizer(this);
    application.addToolBarCustomizer(this);
    application.setHelp(this);
    applyIcon(Toolkit.getDefaultToolkit().createImage(""));
    initDefaults();
    // Must be on for the window customizer below, which casts each window to DockableHolder only
    // while this flag is true.
    application.getApplicationUIManager().setUseJideDockingFramework(true);  
    application.getApplicationUIManager().getWindowsUI().addWindowCustomizer(new WindowCustomizer() {
      public void customizeWindow(ApplicationWindowsUI applicationWindowsUI, Container window) {
        if (applicationWindowsUI.getApplicationUIManager().isUseJideDockingFramework()) {
          // The cast holds only because the docking framework is in use, as checked just above.
          DockableHolder dockableHolder = (DockableHolder)window;
          ensureDockableFrame(dockableHolder);
        }
      }
  
      public void disposingWindow(ApplicationWindowsUI applicationWindowsUI, Container window) {
      }
    });
  }

  public GUIApplication getApplication() {
    return application;
  }

  private void configureCustomizers() {
    // Each override holds the settings for one UI manager type, and customize applies the
    // anonymous customizer to this application straight away.
    new OSApplicationCustomizer() {
      @Override
      public void customizeApplication(CrossPlatformApplicationUIManager manager) {
        manager.getToolBarsUI().setUsesToolBars(true);
        manager.setUseJideActionFramework(true);  // to show jide actions
        manager.getToolBarsUI().setToolBarsStyle(ApplicationToolBarsUI.STYLE_ROLLOVER);
        manager.getWindowsUI().setMaximizeWindows(false);
        manager.getMenuBarsUI().setShowIcons(false);
      }

      @Override
      public void customizeApplication(LinuxGnomeApplicationUIManager manager) {
        manager.getToolBarsUI().setUsesToolBars(true);
        manager.setUseJideActionFramework(true);  // to show jide actions
        // GNOME toolbars combine the rollover, text and floatable styles by OR-ing their bit
        // flags.
        manager.getToolBarsUI().setToolBarsStyle(ApplicationToolBarsUI.STYLE_ROLLOVER | ApplicationToolBarsUI.STYLE_TEXT | ApplicationToolBarsUI.STYLE_FLOATABLE);
        manager.getWindowsUI().setMaximizeWindows(false);
      }

      @Override
      public void customizeApplication(MacOSXApplicationUIManager manager) {
        // nothing to customize for Mac OS X
      }

      @Override
      public void customizeApplication(WindowsXPApplicationUIManager manager) {
        // A style of 0 sets none of the style flags, unlike the rollover styles chosen for the
        // other platforms.
        manager.getToolBarsUI().setToolBarsStyle(0);
        manager.getWindowsUI().setMaximizeWindows(false);
        manager.getMenuBarsUI().setShowIcons(false);

        // add the status bar
        getApplication().addDataViewListener(
                new DataViewAdapter() {
                  @Override
                  public void dataViewOpening(DataViewEvent event) {
                    // A new status bar is made for each data view as it opens and installed in
                    // that view's window; the field keeps only the most recent one. This listener
                    // is registered only in the Windows XP branch, so this code adds no status bar
                    // on other platforms.
                    statusBar = createStatusBar();

                    // install the status bar in the frame
                    ((WindowsXPSDIApplicationWindowsUI) event.getApplication().getApplicationUIManager().getWindowsUI())
                            .setStatusBar(event.getWindow(), statusBar);
                  }
                }
        );
      }
    }.customize(application);
  }

  private void applyIcon(Image image) {
  }

  private void initDefaults() {
    // this is called before Application's GUI is shown
    // put any initialization code here
  }

  private StatusBar createStatusBar() {
    // Returns a StatusBar with no fields added.
    StatusBar _statusBar = new StatusBar();
    // add more status bar fields here
    return _statusBar;
  }

  public void openHelp(Object topic) {
    // put any code to open help here
  }

  private void configureActionMap(ActionMap actionMap) {
    // put any custom actions here
  }

  public void customizeStandardMenu(String menuName, JMenu jMenu, ApplicationMenuBarsUI uiType) {
    // put any code to customize the standard menus
  }


  public JMenu[] createApplicationMenus(ApplicationMenuBarsUI uiType) {
    // put any code to create your application specific menus
    return null;
  }

  public void customizeStandardToolBar(String toolbarName, Container toolbarComponent, ApplicationToolBarsUI uiType) {
    // put any code to customize the standard toolbars
  }

  public String[] getToolbarNames() {
    // put any code to return your application specific toolbar names
    return null;
  }

  public void createApplicationToolBar(String toolbarName, Container toolbarComponent, ApplicationToolBarsUI uiType) {
    // put any code to create application specific toolbars
  }


  private void ensureDockableFrame(DockableHolder dockableHolder) {
    // The lookup by title means a window that already has the "[Title]" frame is left as it is, so
    // customizing the same window again adds no duplicate.
    if (dockableHolder.getDockingManager().getFrame("[Title]") == null) {
      // Create somewhere to dock
      DockableFrame leftFrame = new DockableFrame("[Title]");
      // The frame starts docked on the south side at a preferred size of 300 by 150 pixels.
      leftFrame.setPreferredSize(new Dimension(300, 150));
      leftFrame.setInitMode(DockableFrame.STATE_FRAMEDOCKED);
      leftFrame.setInitSide(DockableFrame.SIDE_SOUTH);
      dockableHolder.getDockingManager().addFrame(leftFrame);
    }
  }

  /**
   * None of the lifecycle hooks throws ApplicationVetoException.
   */
  public void applicationOpening(ApplicationLifecycleEvent applicationLifecycleEvent) throws ApplicationVetoException {

  }

  public void applicationOpened(ApplicationLifecycleEvent applicationLifecycleEvent) {

  }

  public void applicationClosing(ApplicationLifecycleEvent applicationLifecycleEvent) throws ApplicationVetoException {

  }

  public void applicationClosed(ApplicationLifecycleEvent applicationLifecycleEvent) {

  }

  /**
   * The main method of the application program.
   *
   * @param args the command line arguments passed to the application
   */
  public static void main(String[] args) {
    // The constructor finishes all configuration before run receives the command-line arguments.
    final GUIApplication app = new Test().getApplication();
    app.run(args);
  }
}
