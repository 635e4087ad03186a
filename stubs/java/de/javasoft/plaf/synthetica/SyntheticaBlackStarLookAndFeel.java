// Stand-in for the commercial Synthetica theme de.javasoft.plaf.synthetica.SyntheticaBlackStarLookAndFeel
// (see SyntheticaLookAndFeel).
package de.javasoft.plaf.synthetica;

import java.awt.Color;

/**
 * Synthetica BlackStar: Metal in a black.
 */
public class SyntheticaBlackStarLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaBlackStarLookAndFeel() {
        super("Synthetica BlackStar", new Color(0x303030));
    }
}
