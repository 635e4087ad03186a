package com.daltevex.treemap;

/**
 * Base class of {@link TreeMapField} implementations; subclasses supply the type, name, values and
 * index, and the model the field belongs to.
 *
 * @param <N> the node type
 */
public abstract class AbstractTreeMapField<N> implements TreeMapField<N> {

    /**
     * Returns the model the field reads its values from, or null when it belongs to none.
     */
    protected abstract TreeMapModel getTreeMapModel();

    /**
     * Asks the model whether the values of this field are all distinct; a field without a model
     * has no values and answers false.
     */
    public boolean isEveryValueUnique() {
        final TreeMapModel<N> model = getTreeMapModel();
        // A field without a model answers false here without asking anything. The model is read
        // once, so both checks use the same object.
        return model != null && model.isEveryValueUnique(this);
    }
}
