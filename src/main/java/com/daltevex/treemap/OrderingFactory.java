/*
 * Defines three sibling orderings as comparator wrappers and one shared registry of them with SIZE
 * as default. Each ordering sorts the given array in place with Arrays.sort, which is stable for
 * objects, so nodes that compare equal keep their incoming order; UNSORTED has no comparator and
 * leaves the array untouched.
 */
package com.daltevex.treemap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Registry of the available sibling {@link Ordering}s: by size, largest first (the default); by
 * name; unsorted (table order). Sorting is stable.
 */
public class OrderingFactory {

    public static final Ordering SIZE = new ComparatorOrdering("Size", new Comparator<TreeMapNode>() {
        public int compare(TreeMapNode first, TreeMapNode second) {
            // Arguments are swapped so larger sizes come first: sizes 3 and 7 give a positive
            // result, putting 7 before 3.
            return Double.compare(second.getSize(), first.getSize());
        }
    });

    /**
     * Groups whose values share a comparable class (numbers, dates) are ordered by value; other
     * nodes by their label, ignoring case.
     */
    public static final Ordering NAME = new ComparatorOrdering("Name", new Comparator<TreeMapNode>() {
        @SuppressWarnings("unchecked")
        public int compare(TreeMapNode first, TreeMapNode second) {
            if (first instanceof AbstractTreeMapNode && second instanceof AbstractTreeMapNode) {
                final AbstractTreeMapNode<?> a = (AbstractTreeMapNode<?>) first;
                final AbstractTreeMapNode<?> b = (AbstractTreeMapNode<?>) second;
                // Natural order is used only when both rows are negative and both names are of
                // exactly the same Comparable class; two Integer names 9 and 10 then give 9 before
                // 10, whereas comparing the text "10" and "9" would put 10 first.
                if (a.getRow() < 0 && b.getRow() < 0 && a.getNodeName() instanceof Comparable && b.getNodeName() != null
                        && a.getNodeName().getClass() == b.getNodeName().getClass()) {
                    return ((Comparable) a.getNodeName()).compareTo(b.getNodeName());
                }
            }
            // Any other pair compares toString ignoring case, so "apple" and "Apple" compare equal
            // and keep their input order.
            return String.CASE_INSENSITIVE_ORDER.compare(first.toString(), second.toString());
        }
    });

    public static final Ordering UNSORTED = new ComparatorOrdering("Unsorted", null);

    private static final OrderingFactory instance = new OrderingFactory();

    private final Registry<Ordering> registry = new Registry<Ordering>(SIZE, new Ordering[]{SIZE, NAME, UNSORTED});

    public static OrderingFactory getInstance() {
        return instance;
    }

    public Ordering get(String name) {
        return registry.get(name);
    }

    public Ordering getDefault() {
        return registry.getDefault();
    }

    public List<Ordering> getOrderings() {
        return registry.getEntries();
    }

    private static final class ComparatorOrdering implements Ordering {
        private final String name;
        private final Comparator<TreeMapNode> comparator;

        ComparatorOrdering(String name, Comparator<TreeMapNode> comparator) {
            this.name = name;
            this.comparator = comparator;
        }

        public void order(MutableTreeMapNode[] nodes) {
            if (comparator != null) {
                Arrays.sort(nodes, comparator);
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
