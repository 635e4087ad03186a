/*
 * Collects words and maps their layout outlines into a target shape's bounds using one uniform
 * scale. add positions a candidate word without storing it. fixNewWord appends the current
 * candidate to the fixed list, and newWordIntersectsPlacedWords tests the candidate only against
 * the fixed words. getShapes takes the bounding box of all fixed words, picks the scale at which
 * that box fits the target bounds, and maps every word with that scale and a matching offset.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagCloudDiagram {

    private List<Word> words = new ArrayList<>();
    private Word newWord;


    public void add(Word word, double x, double y) {
        word.getShapeForLayout();

        word.setLocation(x, y);

        // Replaces any earlier candidate; a candidate that was not passed to fixNewWord is
        // dropped.
        newWord = word;
    }

    public Map<Word, Shape> getShapes(Shape distributionShape) {
        Map<Word, Shape> shapes = new HashMap<>();

        // Determine bounding rectangle containing all words
        Rectangle2D boundingRect = new Rectangle2D.Double();
        // Uses integer bounds, so each word's box is rounded outward to whole units.
        for (Word word : words)
            boundingRect.add(word.getShapeForLayout().getBounds());
        // Shift that moves the words' top left corner to the origin
        Point2d shift = new Point2d(-boundingRect.getX(), -boundingRect.getY());


        // Rectangle in which the words should be placed
        Rectangle bounds = distributionShape.getBounds();
        Point2d offsetOfPlacementRectangle = new Point2d(bounds.x, bounds.y);

        // Scale words up or down to fill the whole rectangle.
        double scale;
        // The wider of the two aspect ratios decides which side limits the fit. For example, a
        // 200x50 word box (aspect 4) in 100x100 bounds (aspect 1) takes the width branch: scale
        // 0.5 gives 100x25.
        double boundsAspect = (double) bounds.width / bounds.height;
        if (boundingRect.getWidth() / boundingRect.getHeight() > boundsAspect)
            scale = bounds.width / boundingRect.getWidth();
        else
            scale = bounds.height / boundingRect.getHeight();

        for (Word word : words) {
            Shape transformedShape = getShape(shift, offsetOfPlacementRectangle, scale, word);
            shapes.put(word, transformedShape);
        }

        return shapes;
    }

    public Shape getShape(Point2d shift, Point2d offsetOfPlacementRectangle, double scale, Word word) {
        final GeneralPath shapeCopy = word.getShapeForLayout();
        // Maps each point p to offset + (p + shift) * scale, so the words' top-left corner lands
        // on the rectangle's top-left corner.
        return shapeCopy.createTransformedShape(new AffineTransform(scale, 0.0, 0.0, scale, offsetOfPlacementRectangle.x + shift.x * scale, offsetOfPlacementRectangle.y + shift.y * scale));
    }

    /**
     * Checks whether the new word intersects any of the fixed words.
     */
    public boolean newWordIntersectsPlacedWords() {
        // Needs add to have been called first. With no fixed words it returns false.
        for (Word placedWordData : words) {
            if (newWord.intersects(placedWordData))
                return true;
        }
        return false;
    }


    public void relocateNewWord(Point2d outLocation) {
    }

    /**
     * Adding the same candidate twice appends it twice.
     */
    public void fixNewWord() {
        words.add(newWord);
    }
}
