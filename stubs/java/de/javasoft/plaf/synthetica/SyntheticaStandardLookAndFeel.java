// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaStandardLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica Standard: Metal in a grey blue.
 */
public class SyntheticaStandardLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaStandardLookAndFeel() {
        super("Synthetica Standard", new Color(0x7A8A9E));
    }
}
