/*
 * Immutable value pairing a ref matcher kind with its pattern text and an active flag; the page
 * objects build these to report what the UI shows or holds.
 */
package com.atlassian.webdriver.bitbucket.element.refmatcher;

public class RefMatcherEntry {
    private final RefMatcherEntryType refMatcherEntryType;
    private final String pattern;

    private final boolean active;

    /**
     * Two-argument form marks the entry active.
     */
    public RefMatcherEntry(RefMatcherEntryType refMatcherEntryType, String pattern) {
        this(refMatcherEntryType, pattern, true);
    }

    public RefMatcherEntry(RefMatcherEntryType refMatcherEntryType, String pattern, boolean active) {
        this.refMatcherEntryType = refMatcherEntryType;
        this.pattern = pattern;
        this.active = active;
    }

    public RefMatcherEntryType getRefMatcherType() {
        return refMatcherEntryType;
    }

    public String getPattern() {
        return this.pattern;
    }

    public boolean isActive() {
        return this.active;
    }
}
