package com.daltevex.application;

/**
 * A product version: major.minor.revision.build. Versions order by major, then minor, revision and
 * build, which is how the update check tells a newer release from the running one.
 */
public interface VersionModel extends Comparable<VersionModel> {

    int getMajor();

    int getMinor();

    int getRevision();

    int getBuild();

    /**
     * @param other the version to compare with
     * @return a negative number when this version is older than the other, zero when both are the
     *         same version, a positive number when this one is newer
     */
    @Override
    default int compareTo(VersionModel other) {
        // Integer.compare cannot overflow, as a subtraction of large or negative parts could.
        int result = Integer.compare(getMajor(), other.getMajor());
        if (result == 0) {
            result = Integer.compare(getMinor(), other.getMinor());
        }
        if (result == 0) {
            result = Integer.compare(getRevision(), other.getRevision());
        }
        if (result == 0) {
            result = Integer.compare(getBuild(), other.getBuild());
        }
        // Two SimpleVersionModel objects with the same numbers give 0 here but are not equal,
        // because that class keeps identity equality.
        return result;
    }
}
