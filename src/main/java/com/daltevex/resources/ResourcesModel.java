package com.daltevex.resources;

import com.daltevex.resources.properties.PropertiesModel;

import java.net.URL;
import java.util.Locale;

/**
 * Localized resources of an application: the properties of the current locale, the URLs of bundled
 * files, locale change events and the saving of user preferences.
 */
public interface ResourcesModel {

    /**
     * The model whose values follow the current locale.
     */
    PropertiesModel getPropertiesModel();

    /**
     * @param name the name of a bundled file, such as "splash.jpg"
     * @return its URL, null when there is no such file
     */
    URL getUrl(String name);

    /**
     * The locale whose bundle backs the properties.
     */
    Locale getLocale();

    /**
     * Switches the properties to those of another locale. When the locale changes, the listeners of
     * the properties model and then the resources listeners are told; values the user set stay.
     */
    void setLocale(Locale locale);

    /**
     * Listeners are called in the order they were added.
     */
    void addResourcesListener(ResourcesListener listener);

    /**
     * Stores the user's changed values.
     */
    void savePreferences();
}
