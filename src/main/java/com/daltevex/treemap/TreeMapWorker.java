package com.daltevex.treemap;

/**
 * Background task that groups and lays out a treemap; the grouping and the algorithms poll
 * {@link #isCancelled()} and stop early, and the user interface may {@link #cancel()} it.
 */
public interface TreeMapWorker {

    /**
     * Returns true once cancel was called; grouping and layout check it and stop early.
     */
    boolean isCancelled();

    /**
     * Asks the task to stop at its next check; the tree and shapes it had not finished stay as
     * they were.
     */
    void cancel();
}
