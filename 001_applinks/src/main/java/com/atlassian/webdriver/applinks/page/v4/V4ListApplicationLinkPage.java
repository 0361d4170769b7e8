package com.atlassian.webdriver.applinks.page.v4;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.applinks.component.v3.ApplinkRow;
import com.atlassian.webdriver.applinks.page.ApplinkAbstractPage;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * The v4 applinks list: a table of links whose statuses load after the table itself.
 */
public class V4ListApplicationLinkPage extends ApplinkAbstractPage
{
    @Inject
    protected WebDriver driver;

    @Inject
    protected Timeouts timeouts;

    @ElementBy(id = "agent-table", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement applinksTable;

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/applinks/listApplicationLinks";
    }

    /**
     * Binding blocks until the table has loaded, or is marked empty, and every status has loaded.
     */
    @WaitUntil
    public void waitUntilLoaded()
    {
        Poller.waitUntilTrue(Conditions.or(isLoaded(), applinksTable.timed().hasAttribute("data-empty", "empty")));
        Poller.waitUntilTrue(allStatusesLoaded());
    }

    public TimedCondition isLoaded()
    {
        return applinksTable.timed().hasClass("applinks-loaded");
    }

    /**
     * A status still loading shows as {@code .applink-status-loading} in its row.
     */
    public TimedCondition allStatusesLoaded()
    {
        return Conditions.not(applinksTable.find(By.className("applink-status-loading")).timed().isPresent());
    }

    /**
     * @return the first row of the link with this id, once there is one
     */
    @Nonnull
    public ApplinkRow getApplinkRow(@Nonnull ApplicationId id)
    {
        Poller.waitUntilTrue(Conditions.forSupplier(timeouts, () -> findApplinkRow(id) != null, TimeoutType.PAGE_LOAD));
        return findApplinkRow(id);
    }

    private ApplinkRow findApplinkRow(ApplicationId id)
    {
        return applinksTable.findAll(By.cssSelector("tbody tr")).stream()
                .map(row -> pageBinder.bind(ApplinkRow.class, row))
                .filter(ApplinkRow.hasApplinkWithId(id))
                .findFirst()
                .orElse(null);
    }
}
