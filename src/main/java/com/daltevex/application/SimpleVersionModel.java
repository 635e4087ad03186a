package com.daltevex.application;

/**
 * Version value parsed from a dotted string such as "1.2.3.4" or built from its four numbers.
 * {@link #toString()} gives the dotted form written to settings files.
 */
public class SimpleVersionModel implements VersionModel {

    private final int major;
    private final int minor;
    private final int revision;
    private final int build;

    /**
     * Parses a dotted version. Parts left out at the end count as 0, so "2.1" is 2.1.0.0.
     *
     * @param version one to four dot-separated numbers
     * @throws IllegalArgumentException when the text is not such a version
     */
    public SimpleVersionModel(String version) {
        // Limit -1 keeps empty trailing parts, so "2." fails in parseInt instead of passing as
        // 2.0.0.0. Blank text fails the same way.
        final String[] parts = version.trim().split("\\.", -1);
        if (parts.length > 4) {
            throw new IllegalArgumentException("Not a version: " + version);
        }
        // Starts as zeros, which is what parts left out at the end read as.
        final int[] numbers = new int[4];
        for (int i = 0; i < parts.length; i++) {
            // NumberFormatException is an IllegalArgumentException.
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        this.major = numbers[0];
        this.minor = numbers[1];
        this.revision = numbers[2];
        this.build = numbers[3];
    }

    /**
     * No range check here or in the parser; negative numbers are kept as given.
     */
    public SimpleVersionModel(int major, int minor, int revision, int build) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = build;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public int getBuild() {
        return build;
    }

    /**
     * @return the dotted form, "major.minor.revision.build"
     */
    @Override
    public String toString() {
        return major + "." + minor + "." + revision + "." + build;
    }
}
