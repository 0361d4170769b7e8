package com.atlassian.webdriver.applinks.component.v3;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.applinks.component.ApplinkActionDropDown;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * A row of the applinks table. The row carries its link's application id in
 * {@code data-application-id}; its actions trigger names the drop-down it opens in
 * {@code aria-controls}.
 */
public class ApplinkRow
{
    @Inject
    protected PageBinder pageBinder;

    @Inject
    protected PageElementFinder pageElementFinder;

    protected final PageElement container;

    public ApplinkRow(@Nonnull PageElement container)
    {
        this.container = Preconditions.checkNotNull(container);
    }

    public static Predicate<ApplinkRow> hasApplinkWithId(@Nonnull final ApplicationId id)
    {
        return row -> id.get().equals(row.container.getAttribute("data-application-id"));
    }

    /**
     * Opens the dropdown-menu of action items.
     *
     * @return the dropdown menu, once it is open
     */
    @Nonnull
    public ApplinkActionDropDown openActionsDropdown()
    {
        Poller.waitUntilTrue(findActionsTrigger().timed().isVisible());
        findActionsTrigger().click();
        ApplinkActionDropDown actionDropDown = pageBinder.bind(ApplinkActionDropDown.class, findActionsDropdown());
        Poller.waitUntilTrue(actionDropDown.isOpen());
        return actionDropDown;
    }

    protected PageElement findActionsTrigger()
    {
        return container.find(By.cssSelector("[data-testid='applink-dropdown-button']"));
    }

    protected PageElement findActionsDropdown()
    {
        return pageElementFinder.find(By.id(findActionsTrigger().getAttribute("aria-controls")));
    }
}
