// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaBlueSteelLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica BlueSteel: Metal in a steel blue.
 */
public class SyntheticaBlueSteelLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaBlueSteelLookAndFeel() {
        super("Synthetica BlueSteel", new Color(0x5A7896));
    }
}
