// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaGreenDreamLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica GreenDream: Metal in a green.
 */
public class SyntheticaGreenDreamLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaGreenDreamLookAndFeel() {
        super("Synthetica GreenDream", new Color(0x4E9A3C));
    }
}
