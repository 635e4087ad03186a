// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica BlackMoon: Metal in a blue black.
 */
public class SyntheticaBlackMoonLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaBlackMoonLookAndFeel() {
        super("Synthetica BlackMoon", new Color(0x3A4250));
    }
}
