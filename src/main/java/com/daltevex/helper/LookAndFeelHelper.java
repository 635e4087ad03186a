package com.daltevex.helper;

import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * Queries about the current Swing look and feel.
 */
public class LookAndFeelHelper {

    /**
     * @return true when the current look and feel is Synth-based (for example Nimbus)
     */
    public static boolean isSynth() {
        // Read on each call, so it follows a look-and-feel switch at runtime.
        return UIManager.getLookAndFeel() instanceof SynthLookAndFeel;
    }
}
