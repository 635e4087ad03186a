/*
 * Contract for a tree view: the Swing component to embed and a model setter.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Component;

public interface TreeDeeView<N> {

    Component getComponent();

    void setModel(MTreeMapModel<N> model);
}
