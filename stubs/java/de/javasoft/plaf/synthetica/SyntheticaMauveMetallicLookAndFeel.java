// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaMauveMetallicLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica MauveMetallic: Metal in a mauve.
 */
public class SyntheticaMauveMetallicLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaMauveMetallicLookAndFeel() {
        super("Synthetica MauveMetallic", new Color(0x9670B0));
    }
}
