/*
 * Re-applies a two-colour row stripe style each time the look and feel changes, deriving the
 * second stripe colour from the table's current background. Runtime and access-control failures
 * during the UI update are printed and swallowed, so a failed theme switch does not escape
 * updateUI.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treetable;

import com.jidesoft.grid.NavigationTreeTable;
import com.jidesoft.grid.RowStripeTableStyleProvider;
import com.daltevex.helper.ColorHelper;

import java.awt.Color;
import java.security.AccessControlException;

/**
 * Extends {@link NavigationTreeTable} and adds row stripes.
 */
public class RowStripeTreeTable extends NavigationTreeTable {

    @Override
    public void updateUI() {
        try {
            super.updateUI();

            // Backgrounds lighter than gray get a darker second stripe and darker backgrounds a
            // brighter one, so the stripes stay visible on light and dark themes alike.
            if (ColorHelper.lum(getBackground()) > ColorHelper.lum(Color.gray)) {
                setTableStyleProvider(new RowStripeTableStyleProvider(new Color[]{getBackground(), ColorHelper.darker(getBackground(), 0.93)}));
            } else {
                setTableStyleProvider(new RowStripeTableStyleProvider(new Color[]{getBackground(), ColorHelper.brighter(getBackground(), 0.93)}));
            }
        } catch (AccessControlException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }
}
