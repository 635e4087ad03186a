/*
 * Tests the static apply step of the add-variable dialog on the calculated table of a model built
 * from two rows, A (profits 10, assets 40) and B (6, 3). A refused definition returns non-null and
 * leaves the table unchanged. An accepted one returns null and adds or replaces an expression
 * column. The tests read that column back through the calculated table, the model's table and its
 * fields.
 */
package com.daltevex.application.treemap.v2.configuration.action;

import com.daltevex.application.treemap.v2.model.CalculatedTableModel;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.MExpressionCalculatedColumn;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * What OK in the dialog does, on the calculated table of a tree map model.
 */
class AddVariableDialogTest {

    private final DefaultCalculatedMTreeMapModel model = new DefaultCalculatedMTreeMapModel(null, new DefaultTableModel(new Object[][]{{"A", 10.0, 40.0}, {"B", 6.0, 3.0}}, new Object[]{"Name", "Profits", "Assets"}), null);
    private final CalculatedTableModel table = model.getCalculatedTableModel();

    @Test
    void addsAWorkingVariableAndRefusesBadDefinitions() {
        // Refused in turn: a blank name, a name that clashes with an existing column, a truncated
        // expression and a reference to an unknown column; none adds a column, so the count stays
        // at 3.
        assertNotNull(AddVariableDialog.apply(table, null, "  ", "[Profits] / [Assets]"));
        assertNotNull(AddVariableDialog.apply(table, null, "Profits", "[Assets] * 2"));
        assertNotNull(AddVariableDialog.apply(table, null, "Ratio", "[Profits] /"));
        assertNotNull(AddVariableDialog.apply(table, null, "Ratio", "[Sales] * 2"));
        assertEquals(3, table.getColumnCount());

        // The name is trimmed, so " Ratio " becomes field "Ratio" at index 3. Row A gives 10 / 40
        // = 0.25 and row B gives 6 / 3 = 2.0.
        assertNull(AddVariableDialog.apply(table, null, " Ratio ", "[Profits] / [Assets]"));
        assertEquals(4, table.getColumnCount());
        assertEquals("Ratio", model.getTreeMapField(3).getName());
        assertEquals(0.25, model.getTableModel().getValueAt(0, 3));
        assertEquals(2.0, model.getTableModel().getValueAt(1, 3));
    }

    @Test
    void editingReplacesTheVariableKeepingItsName() {
        // Once added, Ratio is column 3, after Name, Profits and Assets.
        AddVariableDialog.apply(table, null, "Ratio", "[Profits] / [Assets]");
        final MExpressionCalculatedColumn ratio = (MExpressionCalculatedColumn) table.getCalculatedColumnAt(3);

        // its own name is no clash, but using itself is refused
        assertNotNull(AddVariableDialog.apply(table, ratio, "Ratio", "[Ratio] * 2"));
        // Passing the existing column as the second argument replaces it in place, so the count
        // stays at 4. Row A becomes 40 / 10 = 4.0, and the stored expression string is the new
        // one.
        assertNull(AddVariableDialog.apply(table, ratio, "Ratio", "[Assets] / [Profits]"));
        assertEquals(4, table.getColumnCount());
        assertEquals(4.0, table.getValueAt(0, 3));
        assertEquals("[Assets] / [Profits]", ((MExpressionCalculatedColumn) table.getCalculatedColumnAt(3)).getExpressionString());
    }
}
