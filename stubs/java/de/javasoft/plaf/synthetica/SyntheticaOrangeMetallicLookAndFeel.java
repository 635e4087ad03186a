// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaOrangeMetallicLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica OrangeMetallic: Metal in an orange.
 */
public class SyntheticaOrangeMetallicLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaOrangeMetallicLookAndFeel() {
        super("Synthetica OrangeMetallic", new Color(0xE0801E));
    }
}
