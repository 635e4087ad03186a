// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * A document managed by the application.
 */
public interface DataModel {

    /**
     * What the document was opened from (the file for file documents), or null for a document
     * that was created in memory.
     */
    Object getCriteria();

    /**
     * The name shown in the window title (the file name for file documents).
     */
    String getName();
}
