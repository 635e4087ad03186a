package com.daltevex.application;

import com.daltevex.license.LicenseModel;

/**
 * Describes one product: its name, edition, version, copyright and main class, for titles, about
 * boxes, licensing and update checks.
 */
public interface ApplicationModel {

    String getName();

    String getEdition();

    /**
     * @return the version in its dotted form
     */
    String getVersion();

    /**
     * The version as numbers, for ordering it against another release, as the update check does.
     */
    VersionModel getVersionModel();

    Class<?> getMainClass();

    String getCopyright();

    /**
     * @return the license of this product, never null; its user name and key are empty until the
     *         registration action loads license data into it
     */
    LicenseModel getLicenseModel();
}
