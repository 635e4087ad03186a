/*
 * A Swing panel that fills itself, through a BorderLayout, with a Java 3D view built over the
 * panel's own TreeDeeModel.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

public class TreeDeePanel<N> extends JPanel implements TreeDeeView<N> {
    private TreeDeeModel<N> model;

    public TreeDeePanel() {
        setBackground(Color.YELLOW);
        model = new TreeDeeModel<N>();
        Java3DTreeDeeView<N> view = new Java3DTreeDeeView(model);
        setLayout(new BorderLayout());
        add(view);
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void setModel(MTreeMapModel<N> model) {
        // The incoming tree map model goes into the TreeDeeModel the view was built with; that
        // TreeDeeModel instance itself is never replaced.
        this.model.setTreeMapModel(model);
    }
}
