package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Traces tag cloud placement on System.err when the system property "tagcloud.debug" is true:
 * one line per placed word with its box. Otherwise it only keeps track of the placement state.
 */
public class Debugger {
    /**
     * Read once, when the class loads; only the value "true", in any case, enables it.
     */
    private static final Debugger INSTANCE = new Debugger(Boolean.getBoolean("tagcloud.debug"));

    private final boolean enabled;
    private List<Word> placedWords;
    private Word newWord;
    private Point2d newPosition;

    private Debugger(boolean enabled) {
        this.enabled = enabled;
    }

    public static Debugger getInstance() {
        return INSTANCE;
    }

    /**
     * The list is shared with the algorithm, so it shows the words as they are placed.
     */
    public void setPlacedWords(List<Word> placedWords) {
        this.placedWords = placedWords;
    }

    /**
     * The word being placed and the position object the algorithm moves it to.
     */
    public void setNewWord(Word word, Point2d position) {
        newWord = word;
        newPosition = position;
    }

    public void boxToVisualize(Rectangle2D box) {
        // Prints the position as it is at this moment, since the object belongs to the algorithm.
        // setPlacedWords must have been called before this runs while enabled.
        if (enabled && newWord != null) {
            System.err.printf("tag cloud: '%s' at %s in %s, %d placed%n", newWord.getText(), newPosition, box, placedWords.size());
        }
    }

    /**
     * Ends the current word's trials.
     */
    public void removeTriedLocations() {
        newWord = null;
        newPosition = null;
    }
}
