/*
 * Inherits all painting from BasicTreePlotUI and adds no members.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.plaf;

public class SynthTreePlotUI extends BasicTreePlotUI {

}
