// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Resources of a class: the resource bundle named after the class (if there is one) and the
 * images next to it.
 */
public class Resources {

    private static final Map<Class<?>, Resources> INSTANCES = new ConcurrentHashMap<>();

    private final Class<?> resourceClass;
    private final ResourceBundle bundle;

    private Resources(Class<?> resourceClass) {
        this.resourceClass = resourceClass;
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(resourceClass.getName(), Locale.getDefault(), resourceClass.getClassLoader());
        } catch (MissingResourceException e) {
            found = null;
        }
        this.bundle = found;
    }

    /**
     * The resources of the class, created once per class.
     */
    public static Resources getInstance(Class<?> resourceClass) {
        return INSTANCES.computeIfAbsent(resourceClass, Resources::new);
    }

    /**
     * The bundle text for the key, or null when the class has no bundle or the bundle no such key.
     */
    public String getString(String key) {
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        return bundle.getString(key);
    }

    /**
     * The image of that file name next to the class, or null when there is none.
     */
    public Icon getIcon(String fileName) {
        URL url = resourceClass.getResource(fileName);
        return url != null ? new ImageIcon(url) : null;
    }

    /**
     * The key stroke the bundle text describes (KeyStroke.getKeyStroke syntax, e.g. "ctrl S"), or
     * null.
     */
    public KeyStroke getKeyStroke(String key) {
        String text = getString(key);
        return text != null ? KeyStroke.getKeyStroke(text) : null;
    }
}
