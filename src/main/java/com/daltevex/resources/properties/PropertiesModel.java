package com.daltevex.resources.properties;

/**
 * Key/value store of localized labels and user settings. Values may be String, Boolean, Integer or
 * Color.
 */
public interface PropertiesModel {

    /**
     * @param key the key
     * @return its value, null when there is none
     */
    Object getValue(String key);

    /**
     * @param key          the key
     * @param defaultValue the value to give when the key has none
     * @return its value, else the default
     */
    Object getValue(String key, Object defaultValue);

    /**
     * Null removes the user's value, so the bundle value, if any, shows again.
     */
    void setValue(String key, Object value);

    /**
     * True when getValue gives a non-null value.
     */
    boolean isAvailable(String key);

    void addPropertiesListener(PropertiesListener listener);
}
