package com.daltevex.treemap;

import com.daltevex.treemap.algorithm.BinaryTreeAlgorithm;
import com.daltevex.treemap.algorithm.CircularAlgorithm;
import com.daltevex.treemap.algorithm.PivotBySplitSizeAlgorithm;
import com.daltevex.treemap.algorithm.SliceAlgorithm;
import com.daltevex.treemap.algorithm.SquarifiedAlgorithm;
import com.daltevex.treemap.algorithm.StripAlgorithm;
import com.daltevex.treemap.voronoi.VoronoiAlgorithm;

import java.util.Arrays;
import java.util.List;

/**
 * Registry of layout {@link Algorithm}s, looked up by name. The constants are the shared
 * instances; a factory offers the ones given to its constructor and defaults to SQUARIFIED when it
 * offers it, to its first algorithm otherwise.
 */
public class AlgorithmFactory {

    /**
     * These shared instances are what a factory offers and checks for its default.
     */
    public static final Algorithm BINARY_TREE = new BinaryTreeAlgorithm();
    public static final Algorithm SLICE = new SliceAlgorithm();
    public static final Algorithm SQUARIFIED = new SquarifiedAlgorithm();
    public static final Algorithm STRIP = new StripAlgorithm();
    public static final Algorithm PIVOT_BY_SPLIT_SIZE = new PivotBySplitSizeAlgorithm();
    public static final Algorithm CIRCULAR = new CircularAlgorithm();
    public static final Algorithm VORONOI = new VoronoiAlgorithm();

    /**
     * This list contains SQUARIFIED, so it is the default of the shared factory.
     */
    private static final AlgorithmFactory instance = new AlgorithmFactory(BINARY_TREE, SLICE, SQUARIFIED, STRIP, PIVOT_BY_SPLIT_SIZE, CIRCULAR, VORONOI);

    private final Registry<Algorithm> registry;

    protected AlgorithmFactory(Algorithm... algorithms) {
        // contains uses equals. An empty argument list fails on algorithms[0].
        registry = new Registry<Algorithm>(Arrays.asList(algorithms).contains(SQUARIFIED) ? SQUARIFIED : algorithms[0], algorithms);
    }

    public static AlgorithmFactory getInstance() {
        return instance;
    }

    /**
     * Returns the algorithm of this name, or null.
     */
    public Algorithm get(String name) {
        return registry.get(name);
    }

    public Algorithm getDefault() {
        return registry.getDefault();
    }

    public List<Algorithm> getAlgorithms() {
        return registry.getEntries();
    }
}
