// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaBlueMoonLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica BlueMoon: Metal in a mid blue.
 */
public class SyntheticaBlueMoonLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaBlueMoonLookAndFeel() {
        super("Synthetica BlueMoon", new Color(0x3C6EB4));
    }
}
