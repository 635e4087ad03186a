package com.daltevex.resources;

import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Color;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * ResourcesModel backed by a resource bundle family given by its base class (such as
 * TreeMapResource with its _zh and _zh_TW tables). A key missing from the table of the locale is
 * taken from the less specific tables down to the base class; the default locale is not consulted
 * on the way. Bundled files are looked up next to the main class.
 * <p>
 * Values set through the properties model override the bundle for every locale. With a Preferences
 * node they are read from it on creation and written to it by {@link #savePreferences()}; there they
 * are stored as text and read back as the type of the bundle value for the same key (Boolean,
 * Integer, Color as its ARGB number, otherwise String).
 */
public class ResourceBundleResourcesModel implements ResourcesModel {

    private final Class<?> mainClass;
    private final Class<? extends ResourceBundle> bundleClass;
    private final Preferences preferences;
    private final List<ResourcesListener> listeners = new CopyOnWriteArrayList<ResourcesListener>();
    private final BundlePropertiesModel propertiesModel = new BundlePropertiesModel();
    private Locale locale;
    private ResourceBundle bundle;

    /**
     * Resources whose user values are not stored.
     */
    public ResourceBundleResourcesModel(Class<?> mainClass, Class<? extends ResourceBundle> bundleClass, Locale locale) {
        this(mainClass, bundleClass, locale, null);
    }

    /**
     * @param preferences where user values are read from and saved to, or null to keep them only
     *                    while the program runs
     */
    public ResourceBundleResourcesModel(Class<?> mainClass, Class<? extends ResourceBundle> bundleClass, Locale locale, Preferences preferences) {
        this.mainClass = mainClass;
        this.bundleClass = bundleClass;
        this.preferences = preferences;
        this.locale = locale;
        // The bundle must be loaded before the preferences, because stored text is converted to
        // the type of the bundle value.
        this.bundle = loadBundle(locale);
        if (preferences != null) {
            propertiesModel.load(preferences);
        }
    }

    private ResourceBundle loadBundle(Locale bundleLocale) {
        // No fallback to the default locale, so a key missing for the locale comes from the less
        // specific tables only; getBundle throws MissingResourceException when no bundle is found.
        return ResourceBundle.getBundle(bundleClass.getName(), bundleLocale, bundleClass.getClassLoader(),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
    }

    @Override
    public PropertiesModel getPropertiesModel() {
        return propertiesModel;
    }

    @Override
    public URL getUrl(String name) {
        // Relative names resolve against the main class's package, names starting with "/" against
        // the classpath root.
        return mainClass.getResource(name);
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void setLocale(Locale newLocale) {
        // No events when the locale stays the same; a null locale throws.
        if (newLocale.equals(locale)) {
            return;
        }
        locale = newLocale;
        bundle = loadBundle(newLocale);
        // Properties listeners are told before resources listeners, as ResourcesModel states.
        propertiesModel.fireChanged();
        final ResourcesEvent event = new ResourcesEvent(this);
        for (ResourcesListener listener : listeners) {
            listener.resourcesLocaleChanged(event);
        }
    }

    @Override
    public void addResourcesListener(ResourcesListener listener) {
        listeners.add(listener);
    }

    /**
     * Writes the values set since the last save to the Preferences node; a value set back to null
     * is removed there. Does nothing without a node.
     *
     * @throws IllegalStateException when the node cannot be written
     */
    @Override
    public void savePreferences() {
        if (preferences == null) {
            return;
        }
        // Writes the changed keys to the node; flush then pushes them to the backing store.
        propertiesModel.save(preferences);
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            throw new IllegalStateException("The preferences could not be saved", e);
        }
    }

    /**
     * The properties: user values over the current bundle.
     */
    private final class BundlePropertiesModel implements PropertiesModel {
        private final Map<String, Object> userValues = new HashMap<String, Object>();
        private final Set<String> changedKeys = new HashSet<String>();
        private final List<PropertiesListener> propertiesListeners = new CopyOnWriteArrayList<PropertiesListener>();

        @Override
        public Object getValue(String key) {
            // A user value wins over the bundle for every locale.
            if (userValues.containsKey(key)) {
                return userValues.get(key);
            }
            // Checking first avoids the MissingResourceException getObject throws for an unknown
            // key.
            return bundle.containsKey(key) ? bundle.getObject(key) : null;
        }

        @Override
        public Object getValue(String key, Object defaultValue) {
            final Object value = getValue(key);
            return value != null ? value : defaultValue;
        }

        /**
         * Sets a user value and tells the listeners, unless the key has that value already. Null
         * drops the user value, so the bundle value shows again.
         */
        @Override
        public void setValue(String key, Object value) {
            // Compares with the effective value, so a value equal to the bundle's is not stored
            // and a later locale switch shows the new locale's value.
            if (Objects.equals(getValue(key), value)) {
                return;
            }
            if (value == null) {
                userValues.remove(key);
            } else {
                userValues.put(key, value);
            }
            // Removed keys count as changed too, so save deletes them from the node.
            changedKeys.add(key);
            fireChanged();
        }

        @Override
        public boolean isAvailable(String key) {
            return getValue(key) != null;
        }

        @Override
        public void addPropertiesListener(PropertiesListener listener) {
            propertiesListeners.add(listener);
        }

        void fireChanged() {
            final PropertiesEvent event = new PropertiesEvent(this);
            for (PropertiesListener listener : propertiesListeners) {
                listener.propertiesChanged(event);
            }
        }

        void load(Preferences node) {
            final String[] keys;
            try {
                keys = node.keys();
            } catch (BackingStoreException e) {
                throw new IllegalStateException("The preferences could not be read", e);
            }
            for (String key : keys) {
                // The type comes from the bundle of the creation locale; keys it lacks load as
                // String. Text that does not parse as the expected number makes creation throw
                // NumberFormatException.
                userValues.put(key, fromText(node.get(key, null), bundle.containsKey(key) ? bundle.getObject(key) : null));
            }
        }

        void save(Preferences node) {
            for (String key : changedKeys) {
                final Object value = userValues.get(key);
                if (value == null) {
                    node.remove(key);
                } else if (value instanceof Color) {
                    // getRGB includes alpha as a signed int; opaque red is stored as "-65536" and
                    // read back with alpha.
                    node.put(key, Integer.toString(((Color) value).getRGB()));
                } else {
                    node.put(key, value.toString());
                }
            }
            changedKeys.clear();
        }

        /**
         * @param text      the stored text
         * @param typeValue the bundle value whose type the result takes, or null for text
         */
        private Object fromText(String text, Object typeValue) {
            if (typeValue instanceof Boolean) {
                // Any text but "true", in any case, reads as false.
                return Boolean.valueOf(text);
            }
            if (typeValue instanceof Integer) {
                return Integer.valueOf(text);
            }
            if (typeValue instanceof Color) {
                return new Color(Integer.parseInt(text), true);
            }
            return text;
        }
    }
}
