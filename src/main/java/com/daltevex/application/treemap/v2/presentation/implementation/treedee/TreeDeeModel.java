/*
 * Holds the tree map model for the 3D view and passes its changes on. Setting a model moves the
 * inner tree map listener from the old model to the new one. Both setting a model and each tree
 * map change notify every registered ThreeDeeListener in the order it was added, while table model
 * changes are ignored.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.daltevex.treemap.TreeMapEvent;
import com.daltevex.treemap.TreeMapListener;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.util.ArrayList;
import java.util.List;

public class TreeDeeModel<N> {
    private MTreeMapModel<N> treeMapModel;
    private List<ThreeDeeListener> listeners;

    private final TreeMapListener treeMapListener = new TreeMapListener() {
        @Override public void tableModelChanged() {}

        @Override
        public void treeMapChanged(TreeMapEvent event) {
            fireModelChanged();
        }
    };


    public TreeDeeModel() {
        this.listeners = new ArrayList<ThreeDeeListener>();
    }

    /**
     * Listeners are notified at once, so a view rebuilds its node index without waiting for the
     * first tree map change.
     */
    public void setTreeMapModel(MTreeMapModel<N> treeMapModel) {
        if (this.treeMapModel != null) {
            this.treeMapModel.removeListener(treeMapListener);
        }

        this.treeMapModel = treeMapModel;
        this.treeMapModel.addListener(treeMapListener);

        fireModelChanged();
    }

    public MTreeMapModel<N> getTreeMapModel() {
        return treeMapModel;
    }

    public void addListener(ThreeDeeListener listener) {
        listeners.add(listener);
    }



    private void fireModelChanged() {
        for (ThreeDeeListener listener : listeners) {
            listener.modelChanged();
        }
    }
}
