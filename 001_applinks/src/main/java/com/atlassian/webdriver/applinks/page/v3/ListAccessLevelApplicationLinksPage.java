/*
 * Page object for the application links list page in the v3 UI. Loading waits in turn for the page
 * container, the create button and then the table's loaded class, and a failed wait stops the page
 * from binding. Table rows are read from the table body on each poll and bound as
 * ApplicationLinkTableRow, and getApplinkRow polls until a row for a given ApplicationId exists
 * before returning it. Further timed conditions report whether the table is empty, whether a
 * switch-back link is present, and the state of the onboarding dialog and its check.
 */
package com.atlassian.webdriver.applinks.page.v3;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.applinks.component.v3.ApplicationLinkTableRow;
import com.atlassian.webdriver.applinks.page.ApplinkAbstractPage;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public class ListAccessLevelApplicationLinksPage extends ApplinkAbstractPage
{

    @Inject
    protected Timeouts timeouts;

    @ElementBy(id = "applinks-feedback-button")
    protected PageElement feedBackButton;


    @ElementBy(id = "applinks-lab-switchback")
    protected PageElement switchBack;

    /**
     * The container uses the page-load timeout because the whole page must render before it
     * appears.
     */
    @ElementBy (id = "agent-page", timeoutType = TimeoutType.PAGE_LOAD)
    protected PageElement pageContainer;

    @ElementBy(id = "agent-table")
    protected PageElement applicationLinksTable;

    @ElementBy(id = "applinks-create-button")
    protected PageElement createApplinkButton;

    /**
     * the v3 UI onboarding dialog panel
     */
    @ElementBy(id = "main-v3-ui-onboarding-panel")
    protected PageElement v3UiOnboardingDialog;

    public String getUrl()
    {
        return "/plugins/servlet/applinks/listApplicationLinks";
    }

    @WaitUntil
    public void waitUntilLoaded(){

        // Each wait throws if its condition stays false past its timeout. The table's loaded class
        // is checked only after the container and the create button are present.
        Poller.waitUntilTrue(pageContainer.timed().isPresent());
        Poller.waitUntilTrue(createApplinkButton.timed().isPresent());
        Poller.waitUntilTrue(isLoaded());
    }

    public TimedCondition isLoaded()
    {
        // The table is treated as loaded only once it carries the applinks-loaded class, polled
        // with the page-load timeout.
        return applicationLinksTable.withTimeout(TimeoutType.PAGE_LOAD).timed().hasClass("applinks-loaded");
    }

    public TimedCondition hasSwitchBack()
    {
        return switchBack.withTimeout(TimeoutType.PAGE_LOAD).timed().isPresent();
    }

    public TimedQuery<List<ApplicationLinkTableRow>> getApplinksRows()
    {
        return Queries.forSupplier(timeouts, new Supplier<List<ApplicationLinkTableRow>>()
        {
            @Override
            public List<ApplicationLinkTableRow> get()
            {
                // A new list is built on every evaluation, so each poll sees the rows currently in
                // the DOM. The result is an empty list while the table body has no rows.
                List<ApplicationLinkTableRow> rows = new ArrayList<>();
                for (PageElement element : pageContainer.findAll(By.cssSelector("#agent-table tbody tr")))
                {
                    rows.add(pageBinder.bind(ApplicationLinkTableRow.class, element));
                }
                return rows;
            }
        });
    }

    /**
     *
     * @param id the {@link ApplicationId} for the link
     * @return the first link row with a matching {@link ApplicationId}
     */
    @Nonnull
    public ApplicationLinkTableRow getApplinkRow(final ApplicationId id)
    {
        final TimedQuery<List<ApplicationLinkTableRow>> applinksRowQuery = getApplinksRows();
        // A separate query is built here only for the wait, which passes once any row satisfies
        // hasApplink(id). The query from the line above is then evaluated once.
        Poller.waitUntil(getApplinksRows(), Matchers.hasItems(ApplicationLinkTableRow.hasApplink(id)));
        // The rows are filtered with hasApplinkWithId(id), and only the first match is returned.
        // If nothing matches at that instant, next() throws NoSuchElementException.
        return Iterables.filter(applinksRowQuery.now(), ApplicationLinkTableRow.hasApplinkWithId(id)).iterator().next();
    }

    @Nonnull
    public TimedCondition applinksTableEmpty()
    {
        // The table counts as empty when its data-empty attribute equals "empty", polled with the
        // page-load timeout.
        return applicationLinksTable.withTimeout(TimeoutType.PAGE_LOAD).timed().hasAttribute("data-empty", "empty");
    }

    /**
     * detect the onboarding dialog being open.
     * @return true if the dialog is visible
     */
    @Nonnull
    public TimedCondition onBoardingDialogPresent() {
        // Unlike the table conditions, this one uses the default timeout rather than the page-load
        // timeout.
        return v3UiOnboardingDialog.withTimeout(TimeoutType.DEFAULT).timed().isVisible();
    }

    /**
     * used to detect the onboarding check having run, signalled by a marker attribute on the page body.
     *
     * @return true if the check has run, regardless whether the dialog got loaded in the end or not
     */
    @Nonnull
    public TimedCondition onboardingCheckHasRun() {
        // The marker is read from the body element through the finder inherited from the base
        // page, not from any of the annotated fields.
        return elementFinder.find(By.tagName("body")).timed().hasAttribute("data-v3-onboarding-dialog-code-loaded", "");
    }

}
