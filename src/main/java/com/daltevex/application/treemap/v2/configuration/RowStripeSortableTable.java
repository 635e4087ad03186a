/*
 * Sortable table that, on every look-and-feel update, sets alternating row stripes from its
 * background: on backgrounds lighter than gray the second stripe is darkened by 0.93, otherwise
 * brightened. Failures during the update are printed rather than thrown.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.grid.RowStripeCellStyleProvider;
import com.jidesoft.grid.SortableTable;
import com.daltevex.helper.ColorHelper;

import java.awt.Color;
import java.security.AccessControlException;

public class RowStripeSortableTable extends SortableTable {
    @Override
    public void updateUI() {
        try {
            super.updateUI();
            // Brightness is compared with gray so the stripe always contrasts in the direction the
            // background allows.
            if (ColorHelper.lum(this.getBackground()) > ColorHelper.lum(Color.gray)) {
                this.setCellStyleProvider(new RowStripeCellStyleProvider(new Color[]{this.getBackground(), ColorHelper.darker(this.getBackground(), 0.93D)}));
            } else {
                this.setCellStyleProvider(new RowStripeCellStyleProvider(new Color[]{this.getBackground(), ColorHelper.brighter(this.getBackground(), 0.93D)}));
            }
        } catch (AccessControlException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
