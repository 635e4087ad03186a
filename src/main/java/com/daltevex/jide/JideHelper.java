package com.daltevex.jide;

import com.jidesoft.plaf.LookAndFeelFactory;

/**
 * Sets up the JIDE libraries: their components read their UI classes, colours and icons from the
 * UI defaults that JIDE's look-and-feel extension adds to the current look and feel.
 */
public class JideHelper {

    /**
     * Holds static helpers only.
     */
    private JideHelper() {
    }

    /**
     * Makes JIDE components usable: installs the extension unless the current look and feel has
     * it already. The open JIDE libraries need no licence key.
     */
    public static void enable() {
        // Guarded so that repeated calls do not install the extension again.
        if (!LookAndFeelFactory.isJideExtensionInstalled()) {
            LookAndFeelFactory.installJideExtension();
        }
    }

    /**
     * Installs the extension for the look and feel just installed; call it after each change of
     * look and feel.
     */
    public static void setupLookAndFeel() {
        // Unguarded, so the defaults of the newly installed look and feel always receive the
        // extension.
        LookAndFeelFactory.installJideExtension();
    }
}
