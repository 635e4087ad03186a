package com.daltevex.data.type;

import java.io.Serializable;

/**
 * Cell value for HTML text, rendered as HTML in tables; {@link #toString()} gives the HTML.
 */
public class HtmlString implements Comparable<HtmlString>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String html;

    public HtmlString(String html) {
        // html must not be null; comparisons dereference it.
        this.html = html;
    }

    @Override
    public int compareTo(HtmlString o) {
        // The raw HTML is compared, tags included, so "<b>z</b>" sorts before "a".
        return html.compareTo(o.html);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HtmlString && html.equals(((HtmlString) o).html);
    }

    @Override
    public int hashCode() {
        return html.hashCode();
    }

    @Override
    public String toString() {
        return html;
    }
}
