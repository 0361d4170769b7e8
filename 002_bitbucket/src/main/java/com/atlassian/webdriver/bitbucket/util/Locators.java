/*
 * Static By factories for tags and selectors shared across page objects.
 */
package com.atlassian.webdriver.bitbucket.util;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Common selectors
 */
public class Locators {
    public static final String ATTR_ARIA_CONTROLS = "aria-controls";
    public static final String TAG_BODY = "body";

    /**
     * Throws even when the constructor is reached through reflection.
     */
    private Locators() {
        throw new UnsupportedOperationException(Locators.class.getName() + " should not be instantiated");
    }

    @Nonnull
    public static By body() {
        return By.tagName(TAG_BODY);
    }

    @Nonnull
    public static By listItem() {
        return By.tagName("li");
    }

    @Nonnull
    public static By tableRow() {
        // Matches rows under tbody only, so header rows in thead are left out.
        return By.cssSelector("tbody > tr");
    }
}
