// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaWhiteVisionLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica WhiteVision: Metal in an off white.
 */
public class SyntheticaWhiteVisionLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaWhiteVisionLookAndFeel() {
        super("Synthetica WhiteVision", new Color(0xD0D4DA));
    }
}
