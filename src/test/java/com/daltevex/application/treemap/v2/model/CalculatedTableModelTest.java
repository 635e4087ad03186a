/*
 * Tests a calculated table model that wraps a three-column Swing table and appends expression
 * columns built from bracketed column names. The first test adds two chained columns, then checks
 * values, column types and the events fired to listeners. It also follows an edit of the source
 * table and removes a column. The second test checks that malformed or unresolvable expressions
 * are refused when a column is constructed, before anything is added.
 */
package com.daltevex.application.treemap.v2.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class CalculatedTableModelTest {

    /**
     * Row B pairs an Integer profit with zero assets, and row C has a null profit: the two cases
     * expected to give no value.
     */
    private final DefaultTableModel source = new DefaultTableModel(new Object[][]{
            {"A", 10.0, 40.0},
            {"B", 3, 0.0},
            {"C", null, 5.0}}, new Object[]{"Name", "Profits", "Assets"});

    private final DefaultCalculatedTableModel model = new DefaultCalculatedTableModel(source);

    @Test
    void expressionColumnComputesFromNamedColumnsAndFollowsTheSource() {
        List<TableModelEvent> events = new ArrayList<>();
        model.addTableModelListener(events::add);

        // Building the column does not add it; addColumn puts it at index 3, after the three
        // source columns.
        MExpressionCalculatedColumn ratio = new MExpressionCalculatedColumn(model, "Ratio", "[Profits] / [Assets]");
        model.addColumn(ratio);
        // A column may use another calculated column by name.
        model.addColumn(new MExpressionCalculatedColumn(model, "Percent", "[Ratio] * 100"));

        assertEquals(5, model.getColumnCount());
        // Each addColumn fires one event, and it is a header-row event because the columns
        // changed.
        assertEquals(2, events.size());
        assertEquals(TableModelEvent.HEADER_ROW, events.get(0).getFirstRow());
        assertEquals("Ratio", model.getColumnName(3));
        // The superclass gives double.class; the subclass boxes it.
        assertEquals(Double.class, model.getColumnClass(3));
        assertEquals(0.25, model.getValueAt(0, 3));
        // Percent reads Ratio by name: row A is 10 / 40 = 0.25, and 0.25 * 100 gives 25.0.
        assertEquals(25.0, model.getValueAt(0, 4));
        // Division by zero and a missing value give no value.
        assertNull(model.getValueAt(1, 3));
        assertNull(model.getValueAt(2, 3));

        // The source edit passes through: row A becomes 20 / 40 = 0.5, and the third event covers
        // row 0 across all columns.
        source.setValueAt(20.0, 0, 1);
        assertEquals(0.5, model.getValueAt(0, 3));
        assertEquals(0, events.get(2).getFirstRow());
        assertEquals(TableModelEvent.ALL_COLUMNS, events.get(2).getColumn());

        // Removing Ratio shifts Percent down to index 3 and fires another header-row event.
        model.removeColumn(ratio);
        assertEquals(4, model.getColumnCount());
        assertEquals(TableModelEvent.HEADER_ROW, events.get(3).getFirstRow());
        // The remaining column no longer finds [Ratio].
        assertNull(model.getValueAt(0, 3));
    }

    @Test
    void badExpressionIsRejected() {
        // A dangling operator, an unclosed parenthesis, an unknown column and a bare identifier
        // each throw IllegalArgumentException, and the column count stays at the three source
        // columns.
        assertThrows(IllegalArgumentException.class, () -> new MExpressionCalculatedColumn(model, "[Profits] /"));
        assertThrows(IllegalArgumentException.class, () -> new MExpressionCalculatedColumn(model, "x", "([Profits] + 1"));
        assertThrows(IllegalArgumentException.class, () -> new MExpressionCalculatedColumn(model, "x", "[Sales] * 2"));
        assertThrows(IllegalArgumentException.class, () -> new MExpressionCalculatedColumn(model, "x", "[Profits] + foo"));
        assertEquals(3, model.getColumnCount());
    }
}
