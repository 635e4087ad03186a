// Stand-in for the commercial Synthetica look and feel's base class
// de.javasoft.plaf.synthetica.SyntheticaLookAndFeel: each theme is the JDK's Metal look and feel
// coloured after one base colour. jide-oss knows the themes by this class.
package de.javasoft.plaf.synthetica;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.OceanTheme;

/**
 * A Synthetica theme: Metal with an Ocean theme of its own, whose primary colours (selections,
 * focus, title bars) are shades of the theme's base colour and whose controls are tinted with it.
 * Under Ocean a combo box paints its value itself, as the colour cell renderers need.
 */
public abstract class SyntheticaLookAndFeel extends MetalLookAndFeel {

    private final String name;
    private final MetalTheme theme;
    private MetalTheme previousTheme;

    /**
     * @param name the theme's name
     * @param base the theme's base colour
     */
    protected SyntheticaLookAndFeel(final String name, final Color base) {
        this.name = name;
        this.theme = new OceanTheme() {
            public String getName() {
                return name;
            }

            protected ColorUIResource getPrimary1() {
                return new ColorUIResource(base);
            }

            protected ColorUIResource getPrimary2() {
                return lighter(base, 0.4f);
            }

            protected ColorUIResource getPrimary3() {
                return lighter(base, 0.7f);
            }

            protected ColorUIResource getSecondary3() {
                return lighter(base, 0.8f);
            }
        };
    }

    /**
     * @return the colour moved the given share of the way to white
     */
    private static ColorUIResource lighter(Color color, float share) {
        return new ColorUIResource(Math.round(color.getRed() + (255 - color.getRed()) * share),
                Math.round(color.getGreen() + (255 - color.getGreen()) * share),
                Math.round(color.getBlue() + (255 - color.getBlue()) * share));
    }

    public String getName() {
        return name;
    }

    /**
     * Makes the theme Metal's current one before Metal reads its colours.
     */
    public UIDefaults getDefaults() {
        // Unlike Synthetica, which is built on Synth, this is only Metal with its theme swapped.
        previousTheme = getCurrentTheme();
        setCurrentTheme(theme);
        return super.getDefaults();
    }

    /**
     * Gives Metal back the theme it had before, for the look and feel installed next.
     */
    public void uninitialize() {
        super.uninitialize();
        setCurrentTheme(previousTheme);
    }
}
