package com.daltevex.data.type;

import java.io.Serializable;
import java.net.URL;

/**
 * Cell value for a column of links to data; the treemap offers to open the URL as data. Links
 * compare, sort and hash by their text, so no host name is looked up (as URL.equals would).
 */
public class DataURL implements Comparable<DataURL>, Serializable {

    private static final long serialVersionUID = 1L;

    private final URL url;

    public DataURL(URL url) {
        // url must not be null; every comparison goes through its external form.
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    @Override
    public int compareTo(DataURL o) {
        // This is a text comparison: URLs differing only in host letter case count as different.
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataURL && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * @return the URL's external form
     */
    @Override
    public String toString() {
        return url.toExternalForm();
    }
}
