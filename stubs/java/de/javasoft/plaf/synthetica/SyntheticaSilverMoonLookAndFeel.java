// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaSilverMoonLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica SilverMoon: Metal in a silver grey.
 */
public class SyntheticaSilverMoonLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaSilverMoonLookAndFeel() {
        super("Synthetica SilverMoon", new Color(0xA0A8B4));
    }
}
