package com.atlassian.webdriver.bitbucket.element.activity;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.LegacyElementPageObject;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.google.common.base.Supplier;

import java.util.Objects;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * @param <T> This is typically the page that will be returned when the button is clicked.
 */
@Deprecated
public class ToolbarButton <T> extends LegacyElementPageObject {
    private final BitbucketPage currentPage;
    private final Supplier<T> returnElement;

    public ToolbarButton(@Nonnull final PageElement container,
                         @Nonnull final BitbucketPage currentPage,
                         @Nonnull final Supplier<T> returnElement) {
        super(container);
        // Only this constructor rejects null arguments. The locator-based constructor stores them
        // as given.
        this.currentPage = Objects.requireNonNull(currentPage, "currentPage");
        this.returnElement = Objects.requireNonNull(returnElement, "returnElement");
    }

    public ToolbarButton(final By locator,
                         final TimeoutType timeoutType,
                         final BitbucketPage currentPage,
                         final Supplier<T> returnElement) {
        super(locator, timeoutType);
        this.returnElement = returnElement;
        this.currentPage = currentPage;
    }

    /**
     * Normally, the new state will load on an ajax call.
     */
    public T clickButton() {
        // Waits up to the default timeout for aria-disabled to stop being "true", so the click
        // isn't spent on a disabled button.
        Poller.waitUntilFalse(withTimeout(TimeoutType.DEFAULT).timed().hasAttribute("aria-disabled", "true"));
        this.click();
        // The supplier runs after the click, so the returned object is bound to the new state.
        return returnElement.get();
    }

    /**
     * This method should only be used when a page reload is expected. This will NOT work if the page reloads via AJAX.
     */
    public T clickButtonAndWaitForReload() {
        // The click runs inside the callback so the page-load wait covers the navigation it
        // starts. The supplier also runs there, after the reload.
        return currentPage.waitForPageLoad(() -> {
            click();
            return returnElement.get();
        });
    }

    /**
     * Is the button enabled?
     *
     * @return true, if the button is enabled, false if it is disabled.
     */
    @Override
    public boolean isEnabled() {
        // Presence is checked first. Only aria-disabled="true" marks the button disabled; an
        // absent attribute or any other value counts as enabled.
        return isPresent()
                && !withTimeout(TimeoutType.DEFAULT).timed().hasAttribute("aria-disabled", "true").byDefaultTimeout();
    }
}
