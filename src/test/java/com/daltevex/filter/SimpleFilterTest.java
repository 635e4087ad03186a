/*
 * Checks that SimpleFilter keeps an element filtered while any source still marks it. Listener
 * events must fire only when the overall filtered state of some element changes.
 */
package com.daltevex.filter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SimpleFilterTest {

    @Test
    void elementStaysFilteredWhileAnySourceMarksIt() {
        SimpleFilter<String> f = new SimpleFilter<>();
        Object panel = new Object();
        Object search = new Object();
        int[] events = {0};
        f.addFilterListener(e -> events[0]++);

        f.setFiltered("n", true, panel);
        f.setFiltered("n", true, search);
        f.setFiltered("m", true, panel);
        // Two events, for n and then m; the second mark on n changes nothing visible.
        assertEquals(2, events[0]);

        f.setFiltered("n", false, panel);
        assertTrue(f.isFiltered("n"));
        f.setFiltered("n", false, panel);
        // Unmarking by panel leaves n filtered by search, and the repeat is no change, so no event
        // fires.
        assertEquals(2, events[0]);

        f.clearFilter(panel);
        assertFalse(f.isFiltered("m"));
        assertTrue(f.isFiltered("n"));
        // Clearing panel frees m but not n, giving one event.
        assertEquals(3, events[0]);

        f.clearFilter(search);
        assertFalse(f.isFiltered("n"));
        f.clearFilter(search);
        // The second clear of search has nothing left to remove and fires nothing.
        assertEquals(4, events[0]);
    }
}
