// Stand-in for the commercial JIDE class com.jidesoft.grid.EditorContext: names a specific registered cell editor/renderer for a value class.
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

/**
 * Key that selects a specific cell renderer or editor registered for a value class in
 * {@link CellRendererManager} and {@link CellEditorManager} (e.g. "Settings", "TreeTable"). Two
 * contexts with the same name are equal. A cell without a context, or whose context has no
 * registration, uses the registration without context.
 */
public class EditorContext extends AbstractContext {

    public EditorContext(String name) {
        super(name);
    }
}
