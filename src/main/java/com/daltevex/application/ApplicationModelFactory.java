package com.daltevex.application;

import com.daltevex.license.LicenseModel;

/**
 * Holds the predefined product descriptions: {@link #TREEMAP_V2} for the desktop program and
 * {@link #TREEMAP_APPLET_V2} for the applet. Each product has its own license model, filled in by
 * the registration action.
 */
public class ApplicationModelFactory {

    /**
     * Both products share a name and a major version, so only the edition tells their license
     * models apart: "TreeMap Desktop Edition 2" against "TreeMap Applet Edition 2".
     */
    public static final ApplicationModel TREEMAP_V2 = new SimpleApplicationModel("TreeMap", "Desktop Edition",
            new SimpleVersionModel(2, 0, 0, 0), "com.daltevex.application.treemap.v2.TreeMap", "2005-2013");

    public static final ApplicationModel TREEMAP_APPLET_V2 = new SimpleApplicationModel("TreeMap", "Applet Edition",
            new SimpleVersionModel(2, 0, 0, 0), "com.daltevex.application.treemap.v2.TreeMapApplet", "2005-2013");

    private ApplicationModelFactory() {
    }

    /**
     * Fixed product description. The main class is named rather than referenced, because the
     * programs themselves read their description from this factory while they initialize; it is
     * loaded, without being initialized, on the first call to {@link #getMainClass()}.
     */
    private static final class SimpleApplicationModel implements ApplicationModel {
        private final String name;
        private final String edition;
        private final VersionModel versionModel;
        private final String mainClassName;
        private final String copyright;
        private final LicenseModel licenseModel;

        SimpleApplicationModel(String name, String edition, VersionModel versionModel, String mainClassName, String copyright) {
            this.name = name;
            this.edition = edition;
            this.versionModel = versionModel;
            this.mainClassName = mainClassName;
            this.copyright = copyright;
            // A license is bound to the product and its major version.
            this.licenseModel = new LicenseModel(name + " " + edition + " " + versionModel.getMajor());
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getEdition() {
            return edition;
        }

        @Override
        public String getVersion() {
            return versionModel.toString();
        }

        @Override
        public VersionModel getVersionModel() {
            return versionModel;
        }

        @Override
        public Class<?> getMainClass() {
            try {
                // Passing false loads the class without running its static initializers, so asking
                // for it does not start the program's own set-up.
                return Class.forName(mainClassName, false, ApplicationModelFactory.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Unchecked, so callers need no handling; a missing class shows on the first call,
                // not when the factory loads.
                throw new IllegalStateException("Main class " + mainClassName + " is not available", e);
            }
        }

        @Override
        public String getCopyright() {
            return copyright;
        }

        @Override
        public LicenseModel getLicenseModel() {
            return licenseModel;
        }
    }
}
