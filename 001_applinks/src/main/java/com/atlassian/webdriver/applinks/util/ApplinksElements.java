package com.atlassian.webdriver.applinks.util;

/**
 * Constants for commonly used HTML elements and attributes, to avoid writing them in multiple places.
 */
public final class ApplinksElements {
    public static final String TAG_ANCHOR = "a";

    /**
     * Throws so that even reflective construction fails; the class only holds constants.
     */
    private ApplinksElements() {
        throw new AssertionError("Do not instantiate " + getClass().getSimpleName());
    }
}
