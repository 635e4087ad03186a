// Stand-in for the commercial JIDE class com.jidesoft.grid.SortableTable: a JideTable sorted by clicking column headers.
package com.jidesoft.grid;

/**
 * {@link JideTable} whose rows are sorted by clicking column headers (SwingX sorting: ascending,
 * descending, unsorted). Row indexes of the view and the model differ while sorted.
 */
public class SortableTable extends JideTable {

    public SortableTable() {
        super();
        setSortable(true);
        setAutoCreateRowSorter(true);
    }
}
