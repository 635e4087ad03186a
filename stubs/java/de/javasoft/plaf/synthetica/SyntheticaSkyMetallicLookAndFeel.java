// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica SkyMetallic: Metal in a sky blue.
 */
public class SyntheticaSkyMetallicLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaSkyMetallicLookAndFeel() {
        super("Synthetica SkyMetallic", new Color(0x3FA0E0));
    }
}
