package com.daltevex.util.swing.plaf.action;

import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Action installing a Swing look and feel, given by the name of its class, and updating the
 * component tree it was given. Where the class is not on the class path, the current look and
 * feel stays.
 * <p>
 * Look and feels have short names too: the Synthetica themes ("synthetica-bluemoon"...) and the
 * JDK's "metal" and "nimbus". {@link #getCurrentLookAndFeelName()} gives the name of the installed
 * one, which is what the application saves in its preferences and reads back.
 */
public abstract class LookAndFeelAction extends AbstractAction {

    /** The short name, display name and class of the look and feels known by name. */
    private static final String[][] LOOK_AND_FEELS = {
            { "synthetica-standard", "Synthetica Standard", "de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel" },
            { "synthetica-blueice", "Synthetica BlueIce", "de.javasoft.plaf.synthetica.SyntheticaBlueIceLookAndFeel" },
            { "synthetica-bluemoon", "Synthetica BlueMoon", "de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel" },
            { "synthetica-bluesteel", "Synthetica BlueSteel", "de.javasoft.plaf.synthetica.SyntheticaBlueSteelLookAndFeel" },
            { "synthetica-greendream", "Synthetica GreenDream", "de.javasoft.plaf.synthetica.SyntheticaGreenDreamLookAndFeel" },
            { "synthetica-silvermoon", "Synthetica SilverMoon", "de.javasoft.plaf.synthetica.SyntheticaSilverMoonLookAndFeel" },
            { "synthetica-orangemetallic", "Synthetica OrangeMetallic", "de.javasoft.plaf.synthetica.SyntheticaOrangeMetallicLookAndFeel" },
            { "synthetica-skymetallic", "Synthetica SkyMetallic", "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel" },
            { "synthetica-mauvemetallic", "Synthetica MauveMetallic", "de.javasoft.plaf.synthetica.SyntheticaMauveMetallicLookAndFeel" },
            { "synthetica-whitevision", "Synthetica WhiteVision", "de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel" },
            { "synthetica-blackmoon", "Synthetica BlackMoon", "de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel" },
            { "synthetica-blackstar", "Synthetica BlackStar", "de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel" },
            { "metal", "Metal", "javax.swing.plaf.metal.MetalLookAndFeel" },
            { "nimbus", "Nimbus", "javax.swing.plaf.nimbus.NimbusLookAndFeel" }
    };

    /** The names of the Synthetica themes, as offered in the look and feel menus. */
    public static final String[] SYNTHETICA_LOOK_AND_FEEL_ACTIONS = {
            "synthetica-standard", "synthetica-blueice", "synthetica-bluemoon", "synthetica-bluesteel",
            "synthetica-greendream", "synthetica-silvermoon", "synthetica-orangemetallic", "synthetica-skymetallic",
            "synthetica-mauvemetallic", "synthetica-whitevision", "synthetica-blackmoon", "synthetica-blackstar"
    };

    /**
     * Keyed by short name. Lookups by class name scan LOOK_AND_FEELS instead.
     */
    private static final Map<String, String[]> BY_NAME = new LinkedHashMap<>();

    static {
        for (String[] lookAndFeel : LOOK_AND_FEELS) {
            // With a duplicate short name, the later row would win.
            BY_NAME.put(lookAndFeel[0], lookAndFeel);
        }
    }

    private final String className;
    private final Component component;
    private boolean applet;

    /**
     * @param displayName the name of the action
     * @param className   the class of the look and feel
     * @param component   a component whose tree is updated after the change, or null
     */
    protected LookAndFeelAction(String displayName, String className, Component component) {
        super(displayName);
        this.className = className;
        this.component = component;
    }

    /**
     * @return the class of the look and feel of the short name, else the name itself (taken as a
     *         class name)
     */
    protected static String getClassName(String name) {
        final String[] lookAndFeel = BY_NAME.get(name);
        // An unknown name is taken as a class name. For example "metal" gives
        // "javax.swing.plaf.metal.MetalLookAndFeel", and "com.example.MyLookAndFeel" is returned
        // as it is.
        return lookAndFeel != null ? lookAndFeel[2] : name;
    }

    /**
     * @return the display name of the look and feel of the short name, else the name itself
     */
    protected static String getDisplayName(String name) {
        final String[] lookAndFeel = BY_NAME.get(name);
        // An unknown name, such as a class name, serves as its own label.
        return lookAndFeel != null ? lookAndFeel[1] : name;
    }

    /**
     * @return the short name of the installed look and feel, or its class name where it has no
     *         short name; either installs it again through a NamedLookAndFeelAction
     */
    public static String getCurrentLookAndFeelName() {
        final String current = UIManager.getLookAndFeel().getClass().getName();
        for (String[] lookAndFeel : LOOK_AND_FEELS) {
            // The first row with the installed class gives its short name.
            if (lookAndFeel[2].equals(current)) {
                return lookAndFeel[0];
            }
        }
        // A class name works as a name in getClassName, so it installs the same look and feel
        // again.
        return current;
    }

    /**
     * In an applet the look and feel comes from the applet's class loader, which Swing does not
     * search for the look and feel's UI classes by itself: with the flag set, that loader is put
     * into the look and feel defaults under "ClassLoader" when installing.
     */
    public void setApplet(boolean applet) {
        this.applet = applet;
    }

    /**
     * @return true when the class of the look and feel is on the class path
     */
    public boolean isAvailable() {
        try {
            // Without initialisation, only the class's presence is checked. The same loader as in
            // perform keeps the two in agreement.
            Class.forName(className, false, LookAndFeelAction.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Installs the look and feel and updates the component tree. A class not on the class path
     * leaves the current look and feel silently; one that fails to install (e.g. not supported on
     * this platform) leaves it too, and the failure is reported.
     */
    public void perform() {
        final ClassLoader classLoader = LookAndFeelAction.class.getClassLoader();
        final Class<?> lookAndFeelClass;
        try {
            lookAndFeelClass = Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            // A missing class ends the action silently, which matches isAvailable returning false.
            return;
        }
        try {
            // The instance is created through the loader that isAvailable checked.
            UIManager.setLookAndFeel((LookAndFeel) lookAndFeelClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | UnsupportedLookAndFeelException | ClassCastException e) {
            Logging.getInstance().process(e);
            return;
        }
        if (applet) {
            // This must come after installing, because the defaults table belongs to the look and
            // feel just installed.
            UIManager.getLookAndFeelDefaults().put("ClassLoader", classLoader);
        }
        if (component != null) {
            final Component root = SwingUtilities.getRoot(component);
            // The root of the component's window is updated, or the component alone when it has
            // none.
            SwingUtilities.updateComponentTreeUI(root != null ? root : component);
        }
    }
}
