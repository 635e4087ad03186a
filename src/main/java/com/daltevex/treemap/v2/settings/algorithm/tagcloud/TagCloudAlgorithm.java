package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import com.daltevex.treemap.AbstractAlgorithm;
import com.daltevex.treemap.AlgorithmFactory;
import com.daltevex.treemap.MutableTreeMapNode;
import com.daltevex.treemap.TreeMapModel;
import com.daltevex.treemap.TreeMapNode;
import com.daltevex.treemap.TreeMapWorker;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Lays out the children of a node as a tag cloud of word outlines. Layouts are kept per parent,
 * and one common scale is applied to all of them in finishLayout.
 */
public class TagCloudAlgorithm extends AbstractAlgorithm {
    private final List<Word> words = new ArrayList<>();
    private final Map<TreeMapNode, List<Word>> layoutsByNode = new HashMap<>();
    private Word lastIntersectingWord;
    private final Debugger debugger;
    /**
     * Smallest fit scale over all parents laid out since the last finishLayout, so every cloud
     * shares the same word scale.
     */
    private double minScale = Double.MAX_VALUE;
    private final OrientationMode orientationMode;

    public TagCloudAlgorithm(OrientationMode orientationMode) {
        this.orientationMode = orientationMode;
        debugger = Debugger.getInstance();
    }

    @Override
    public boolean doLayout(Shape r, final MutableTreeMapNode parent, MutableTreeMapNode[] children, double factor, TreeMapWorker worker) {
        long start = System.currentTimeMillis();

        // Reset values.
        words.clear();
        List<Word> placedWords = new ArrayList<>();
        // The debugger and the list share the same instance and see words as they are placed.
        debugger.setPlacedWords(placedWords);

        // A fixed seed makes the mixed orientations repeat identically on every layout.
        Random random = new Random(1);

        boolean areLeaves = children.length > 0 && children[0] != null && children[0].isLeaf();

        // A root whose children are not leaves is split into rectangles first. Tag clouds are then
        // built for its children.
        if (parent.toString().equals("root") && !areLeaves) {
            AlgorithmFactory.SQUARIFIED.doLayout(r, parent, children, factor, worker);

            return false;
        }

        // Convert child nodes to words
        for (MutableTreeMapNode child : children) {
            final String text = child.toString();
            boolean verticalPlacement;
            switch(orientationMode) {
                case AllHorizontal:
                    verticalPlacement = false;
                    break;
                case HorizontalAndVertical:
                    verticalPlacement = random.nextBoolean();
                    break;
                default:
                    verticalPlacement = false;
            }
            Orientation orientation = verticalPlacement ? Orientation.Vertical : Orientation.Horizontal;
            Word word = new Word(text, child.getSize(), child, orientation);
            words.add(word);
        }
        // Sorting and then reversing gives largest size first, so big words take the centre.
        Collections.sort(words);
        Collections.reverse(words);

        TagCloudDiagram tagCloudDiagram = new TagCloudDiagram();
        Point2d position = new Point2d(0.0, 0.0);

        PositionIterator positionIterator = new PositionIterator(r);
        double max = 0.0;

        lastIntersectingWord = null;

        // Iterate over the words, ordered descendingly w.r.t. their size.
        for (Word word : words) {
            double w = word.getShapeForLayout().getBounds2D().getWidth();
            double h = word.getShapeForLayout().getBounds2D().getHeight();
            double smaller = Math.min(w, h);
            double greater = Math.max(w, h);
            max = Math.max(greater, max);
            // The reference size is a tenth of the word's longer side, but never below a twentieth
            // of the largest word seen so far, so small words do not crawl in tiny steps.
            positionIterator.resetIterator(Math.max(greater / 10.000, max / 20.0));

            // Every word starts at the origin and moves only if it overlaps a word already placed.
            tagCloudDiagram.add(word, 0.0, 0.0);

            debugger.setNewWord(word, position);
            // While the new word intersects with any previously placed word,
            // search for a placement in which it does not intersect.
            int tries = 0;
            while (newWordIntersectsPlacedWords(word, placedWords)) {
                if (tries > 100) {
                    positionIterator.doubleStepSize();
                    tries = 0;
                }
                positionIterator.getNextPosition(position);
                word.setLocation(position);
                tries++;
            }
            placedWords.add(word);
            debugger.boxToVisualize(word.getHierarchicalBoundingBoxes().boundingBox);
            debugger.removeTriedLocations();
        }
        // Kept until finishLayout, which maps these layout coordinates into the node's shape.
        layoutsByNode.put(parent, placedWords);
        minScale = Math.min(minScale, computeScale(r, placedWords));

        System.out.println(String.format("time: %.3f", (System.currentTimeMillis() - start) / 1000.0));

        return false;
    }

    @Override
    public <N> void finishLayout(Rectangle2D bounds, TreeMapModel<N> model, N parent) {
        Iterable<N> children = model.getChildren(parent);
        // A parent without children has nothing to lay out.
        if (!children.iterator().hasNext()){
            return;
        }

        final N firstChild = children.iterator().next();
        if (firstChild == null) {
            return;
        }

        // Leaf children mean the parent holds one cloud. Otherwise each child holds its own cloud,
        // stored under that child.
        boolean areLeaves = model.isLeaf(firstChild);
        if (! areLeaves) {
            for (N object : model.getChildren(parent)) {
                TreeMapNode child = (TreeMapNode) object;
                List<Word> placedWords = layoutsByNode.get(child);
                layoutWords(child.getShape(), minScale, placedWords);
            }
        } else {
            List<Word> placedWords = layoutsByNode.get(parent);
            layoutWords(((TreeMapNode) parent).getShape(), minScale, placedWords);

        }
        // Reset so the next layout pass starts a new minimum.
        minScale = Double.MAX_VALUE;
    }

    /**
     * Largest uniform scale at which the words' bounding box fits the shape. Whichever axis is
     * relatively wider limits the fit. For a 200x100 box in a 100x100 shape, the scale is 0.5.
     */
    private double computeScale(Shape shape, List<Word> placedWords) {
        // Determine bounding rectangle containing all words
        Rectangle2D boundingRect = new Rectangle2D.Double();
        for (Word word : placedWords)
            boundingRect.add(word.getShapeForLayout().getBounds2D());

        // Scale words up or down to fill the whole rectangle.
        double scale;
        Rectangle2D shapeBounds = shape.getBounds2D();

        double shapeAspect = shapeBounds.getWidth() / shapeBounds.getHeight();
        if (boundingRect.getWidth() / boundingRect.getHeight() > shapeAspect)
            scale = shapeBounds.getWidth() / boundingRect.getWidth();
        else
            scale = shapeBounds.getHeight() / boundingRect.getHeight();
        return scale;
    }

    /**
     * Scales the words by the shared scale, centres them in the shape's bounds and writes the
     * result to each child node's shape.
     */
    private void layoutWords(Shape shape, double scale, List<Word> placedWords) {
        // Determine bounding rectangle containing all words
        Rectangle2D boundingRect = new Rectangle2D.Double();
        for (Word word : placedWords)
            boundingRect.add(word.getShapeForLayout().getBounds2D());

        // Rectangle in which the words should be placed
        Rectangle2D shapeBounds = shape.getBounds2D();

        // Center word layout in rectangle
        double dx = shapeBounds.getWidth() - boundingRect.getWidth() * scale;
        double dy = shapeBounds.getHeight() - boundingRect.getHeight() * scale;

        // Offset moving the scaled words to their centered position
        Point2d offset = new Point2d(shapeBounds.getX() - boundingRect.getX() * scale + dx / 2.0, shapeBounds.getY() - boundingRect.getY() * scale + dy / 2.0);

        boolean allInside = true;
        for (Word word : placedWords) {
            Shape transformed = getShape(offset, scale, word.getShapeForLayout());
            word.getChild().setShape(transformed);
            if (!shapeBounds.contains(transformed.getBounds2D()))
                allInside = false;
        }

        System.out.println("All Inside: " + allInside);
    }

    /**
     * Uniform scale followed by translation: x' = scale·x + offset.x.
     */
    public Shape getShape(Point2d offset, double scale, GeneralPath shape) {
        return shape.createTransformedShape(new AffineTransform(scale, 0.0, 0.0, scale, offset.x, offset.y));
    }

    /**
     * Searches whether there is at least one shape out of {@code placedWords}
     * that intersects with {@code newWord}.
     * Additionally, caches the last intersecting {@code Word}, since placements
     * are often shifted tangentially to already placed shapes.
     * @param newWord  The new word, whose placement shall be tested.
     * @param placedWords The list of already placed words.
     * @return Whether there is at least one shape in {@code placedWords} that
     * intersects with {@code newWord}.
     */
    public boolean newWordIntersectsPlacedWords(Word newWord, List<Word> placedWords) {
        // Check last intersecting word.
        if (lastIntersectingWord != null && newWord.intersects(lastIntersectingWord))
            return true;
        // Check remaining words.
        for (Word placedWordData : placedWords) {
            // The cached word was already tested above, so it is skipped here.
            if (placedWordData != lastIntersectingWord
                    && newWord.intersects(placedWordData)) {
                lastIntersectingWord = placedWordData;
                return true;
            }
        }
        return false;
    }


    @Override
    public String toString() {
        return "Tag Cloud";
    }

    /**
     * Defines the orientation with which words are placed.
     */
    public static enum OrientationMode {
        AllHorizontal, HorizontalAndVertical
    }
}
