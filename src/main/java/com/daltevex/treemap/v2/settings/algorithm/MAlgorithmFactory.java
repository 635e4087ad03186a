/*
 * Holds three fixed algorithm lists and hands one out by need: the default with seven general
 * layouts, one that adds the cartogram, and a full one that adds both the tag cloud and the
 * cartogram. All three share the same algorithm instances, including the static TAG_CLOUD and
 * CARTOGRAM, so one factory's algorithms are the same objects in another.
 */
package com.daltevex.treemap.v2.settings.algorithm;

import com.daltevex.treemap.Algorithm;
import com.daltevex.treemap.AlgorithmFactory;
import com.daltevex.treemap.v2.settings.algorithm.tagcloud.TagCloudAlgorithm;

public class MAlgorithmFactory extends AlgorithmFactory {

    public static final Algorithm TAG_CLOUD = new TagCloudAlgorithm(TagCloudAlgorithm.OrientationMode.HorizontalAndVertical);

    public static final Algorithm CARTOGRAM = new CartogramAlgorithm();

    private static final MAlgorithmFactory defaultFactory = new MAlgorithmFactory(BINARY_TREE, SLICE, SQUARIFIED, STRIP, PIVOT_BY_SPLIT_SIZE, CIRCULAR, VORONOI);

    private static final MAlgorithmFactory cartogramFactory = new MAlgorithmFactory(BINARY_TREE, SLICE, SQUARIFIED, STRIP, PIVOT_BY_SPLIT_SIZE, CIRCULAR, VORONOI, CARTOGRAM);

    private static final MAlgorithmFactory fullFactory = new MAlgorithmFactory(BINARY_TREE, SLICE, SQUARIFIED, STRIP, PIVOT_BY_SPLIT_SIZE, CIRCULAR, VORONOI, TAG_CLOUD, CARTOGRAM);

    private MAlgorithmFactory(Algorithm ...algorithms) {
        super(algorithms);
    }

    public static MAlgorithmFactory getDefaultFactory() {
        return defaultFactory;
    }

    /**
     * needsTextLayout is checked first, so it yields the full factory, which includes the
     * cartogram whatever hasCartogram says.
     */
    public static MAlgorithmFactory getInstance(boolean needsTextLayout, boolean hasCartogram) {
        if (needsTextLayout) {
            return fullFactory;
        } else if (hasCartogram) {
            return cartogramFactory;
        } else {
            return defaultFactory;
        }
    }

    /**
     * Same as getDefaultFactory, which offers neither the tag cloud nor the cartogram.
     */
    public static AlgorithmFactory getInstance() {
        return getDefaultFactory();
    }
}
