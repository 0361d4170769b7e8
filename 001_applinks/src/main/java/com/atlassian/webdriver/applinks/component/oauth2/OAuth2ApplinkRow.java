/*
 * Opens the actions dropdown of an application-link row when closeable AUI messages may be
 * covering its trigger. The row waits for the trigger to be visible and closes any visible
 * closeable messages. It then clicks the trigger, and if that click is intercepted, it closes
 * messages again and retries with a JavaScript-driven mouse click. Finally it binds the dropdown
 * and waits for it to report itself open.
 */
package com.atlassian.webdriver.applinks.component.oauth2;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.applinks.component.ApplinkActionDropDown;
import com.atlassian.webdriver.applinks.component.v3.ApplinkRow;

import jakarta.annotation.Nonnull;

import org.openqa.selenium.By;
import org.openqa.selenium.ElementClickInterceptedException;

public class OAuth2ApplinkRow extends ApplinkRow
{
    private static final By CLOSEABLE_MESSAGE_LOCATOR = By.cssSelector("div.aui-message.closeable");
    /**
     * Matches both close-control variants, icon-close and aui-close-button, inside closeable
     * messages.
     */
    private static final By CLOSEABLE_MESSAGE_CLOSE_BUTTON_LOCATOR = By.cssSelector("div.aui-message.closeable .icon-close, div.aui-message.closeable .aui-close-button");

    public OAuth2ApplinkRow(@Nonnull final PageElement container)
    {
        super(container);
    }

    /**
     * Opens the dropdown-menu of action items.
     *
     * @return the dropdown menu.
     */
    @Override
    @Nonnull
    public ApplinkActionDropDown openActionsDropdown()
    {
        Poller.waitUntilTrue(findActionsTrigger().timed().isVisible());

        // Messages are cleared before the first click so that a normal click is likely to reach
        // the trigger.
        dismissObscuringMessages();

        /**
         * Sometimes clicking the dropdown trigger throws an ElementClickInterceptedException for obscuring items
         */
        try
        {
            findActionsTrigger().click();
        }
        catch (ElementClickInterceptedException e)
        {
            // Messages may have appeared since the first pass, so they are closed again before the
            // fallback click.
            dismissObscuringMessages();
            findActionsTrigger().javascript().mouse().click();
        }

        PageElement content = findActionsDropdown();
        // The dropdown is bound to the content element found for this row, and the next step waits
        // for it to report itself open before returning it.
        ApplinkActionDropDown actionDropDown = pageBinder.bind(ApplinkActionDropDown.class, content);

        // wait until the dropdown is open
        Poller.waitUntilTrue(actionDropDown.isOpen());

        return actionDropDown;
    }

    /**
     * Find all possible messages and close them
     */
    private void dismissObscuringMessages()
    {
        // Only close buttons that are present and visible are clicked, so hidden or detached
        // messages are skipped.
        pageElementFinder.findAll(CLOSEABLE_MESSAGE_CLOSE_BUTTON_LOCATOR).stream()
                .filter(PageElement::isPresent)
                .filter(PageElement::isVisible)
                .forEach(closeButton -> closeButton.javascript().mouse().click());

        // This waits on the first closeable message matched. When none is on the page, the wait
        // ends at once, because an absent element is not visible.
        Poller.waitUntilFalse(pageElementFinder.find(CLOSEABLE_MESSAGE_LOCATOR).timed().isVisible());
    }
}
