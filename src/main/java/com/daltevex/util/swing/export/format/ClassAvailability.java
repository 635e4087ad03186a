package com.daltevex.util.swing.export.format;

/**
 * Tells whether a library class can be loaded, for formats whose library may be missing.
 */
final class ClassAvailability {

    private ClassAvailability() {
    }

    /**
     * @return true when the class and the classes it needs load with the loader of the formats
     */
    static boolean isAvailable(String className) {
        try {
            // Initialising runs the static initialisers, so a class whose dependencies fail to
            // link also counts as unavailable.
            Class.forName(className, true, ClassAvailability.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
