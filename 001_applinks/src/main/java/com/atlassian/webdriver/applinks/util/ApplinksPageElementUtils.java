package com.atlassian.webdriver.applinks.util;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import jakarta.annotation.Nonnull;

import java.util.Objects;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

public final class ApplinksPageElementUtils {
    private ApplinksPageElementUtils() {
        throw new AssertionError("Do not instantiate " + getClass().getSimpleName());
    }

    /**
     * Makes the element visible.
     *
     * @param element to make visible
     * @return {@code element} for fluent method chaining
     */
    @Nonnull
    public static PageElement makeVisible(@Nonnull final PageElement element) {
        Objects.requireNonNull(element, "element");
        // An element that is already visible is returned without running a script or waiting.
        if (element.isVisible()) {
            return element;
        }

        // Needs jQuery on the page. Only the CSS visibility property changes, so an element hidden
        // another way stays hidden and the wait below fails.
        element.javascript().execute(
                "jQuery(arguments[0]).css('visibility', 'visible')"
        );

        // The script returns at once. This wait means the caller gets the element only after it
        // reports visible, or an error with this message.
        Poller.waitUntilTrue("Failed to make element visible", element.timed().isVisible());
        return element;
    }

    /**
     * Performs a click on an element using jQuery.
     *
     * @param element to click
     * @return {@code element} for fluent method chaining
     */
    @Nonnull
    public static PageElement jsClick(@Nonnull final PageElement element) {
        // Triggers the click through jQuery rather than a native WebDriver click, with no
        // visibility check and no wait.
        Objects.requireNonNull(element, "element")
                .javascript().execute("jQuery(arguments[0]).click();");

        return element;
    }



    /**
     * Scrolls the element into view, aligning it to the top of the visible area.
     */
    public static @Nonnull PageElement scrollIntoView(@Nonnull final WebDriver webDriver,
                                                      @Nonnull final PageElement element) {
        // webDriver must implement JavascriptExecutor, or this cast throws ClassCastException.
        ((JavascriptExecutor) webDriver).executeScript("arguments[0].scrollIntoView(true);", element.asWebElement());

        return element;
    }
}
