/*
 * Base Swing UI delegate type for tree plot views; it declares no members of its own.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.plaf;

import javax.swing.plaf.ComponentUI;

public class TreePlotUI extends ComponentUI {
}
