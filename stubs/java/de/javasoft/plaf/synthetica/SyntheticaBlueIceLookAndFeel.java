// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaBlueIceLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica BlueIce: Metal in an ice blue.
 */
public class SyntheticaBlueIceLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaBlueIceLookAndFeel() {
        super("Synthetica BlueIce", new Color(0x8DB6E2));
    }
}
