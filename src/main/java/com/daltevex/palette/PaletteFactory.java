package com.daltevex.palette;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the named predefined palettes. The names are those saved in settings files and
 * passed on the command line or as applet parameters.
 */
public class PaletteFactory {

    /**
     * A registered palette with its name.
     */
    public static class Entry {
        private final String name;
        private final FixedPalette palette;

        private Entry(String name, FixedPalette palette) {
            this.name = name;
            this.palette = palette;
        }

        public String getName() {
            return name;
        }

        public FixedPalette getPalette() {
            return palette;
        }
    }

    /**
     * Created when the class loads; the constructor registers every palette.
     */
    private static final PaletteFactory INSTANCE = new PaletteFactory();

    /**
     * Insertion order is kept, as getEntries promises; registering a name again would replace its
     * palette but keep its position.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

    private PaletteFactory() {
        // These names are stored in settings and given on the command line, so renaming one breaks
        // existing settings.
        register("rainbow", Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED);
        // Negative values red, values around zero pale, positive values green.
        register("negpos", new Color(0xd73027), new Color(0xf7f7f7), new Color(0x1a9850));
        register("heat", Color.BLACK, Color.RED, Color.YELLOW, Color.WHITE);
        register("grayscale", Color.BLACK, Color.WHITE);
    }

    public static PaletteFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return the palette registered under that name, or null if there is none
     */
    public Entry get(String name) {
        return entries.get(name);
    }

    /**
     * @return the registered palettes, in registration order
     */
    public Collection<Entry> getEntries() {
        // A read-only live view of the registry.
        return Collections.unmodifiableCollection(entries.values());
    }

    /**
     * Reverse lookup of a palette obtained from {@link #get}.
     *
     * @return the entry holding that very palette, or null if it is not registered
     */
    public Entry find(Palette palette) {
        for (Entry entry : entries.values()) {
            // Compares by identity, so only palettes handed out by get are found, not
            // equal-looking copies.
            if (entry.getPalette() == palette) {
                return entry;
            }
        }
        return null;
    }

    private void register(String name, Color... colors) {
        entries.put(name, new Entry(name, new FixedPalette(colors)));
    }
}
