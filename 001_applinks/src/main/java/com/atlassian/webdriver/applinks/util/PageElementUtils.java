/*
 * Static helpers that act on page elements through jQuery in the browser rather than native
 * WebDriver actions; both reject null and return the same element so calls can chain.
 */
package com.atlassian.webdriver.applinks.util;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Useful {@link com.atlassian.pageobjects.elements.PageElement} utility methods.
 */
public final class PageElementUtils
{
    private PageElementUtils()
    {
        // Even reflective construction fails, because the constructor throws.
        throw new AssertionError("Do not instantiate " + this.getClass().getSimpleName());
    }

    /**
     * Makes the element visible, if it's not visible already.
     * @param element the element
     * @return it
     */
    @Nonnull
    public static PageElement makeVisible(@Nonnull PageElement element)
    {
        Preconditions.checkNotNull(element, "element");
        // Visible elements are returned at once, without running any script.
        if (element.isVisible())
        {
            return element;
        }

        // Only the inline CSS visibility is changed, so an element hidden by display or by a
        // hidden ancestor stays hidden and the wait below fails with its message.
        element.javascript().execute("jQuery(arguments[0]).css('visibility', 'visible')");
        Poller.waitUntilTrue("Failed to make element visible", element.timed().isVisible());

        return element;
    }

    @Nonnull
    public static PageElement jsClick(@Nonnull PageElement element)
    {
        Preconditions.checkNotNull(element, "element");

        // There is no wait for any effect of the click afterwards.
        element.javascript().execute("jQuery(arguments[0]).click();");

        return element;
    }
}
