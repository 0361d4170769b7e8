/*
 * Represents the rate limit history table and lists its rows as RateLimitHistoryEntry objects
 * after refreshing it. Refreshing clicks the refresh button, waits until the button is enabled and
 * closes flags on the owning page. Entries keep a reference to this table so they can trigger the
 * same refresh.
 */
package com.atlassian.webdriver.bitbucket.element.admin.ratelimit;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.admin.ratelimit.RateLimitSettingsAndHistoryPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.openqa.selenium.By;

public class RateLimitHistoryTable extends AbstractElementPageObject {
    @Inject
    private PageElementFinder elementFinder;
    @ElementBy(cssSelector=".filterable-entity-table .entity-table")
    private PageElement historyTable;
    @SuppressWarnings("FieldCanBeLocal")
    @ElementBy(className="rate-limit-history-refresh")
    private PageElement refreshButton;
    private final RateLimitSettingsAndHistoryPage historyPage;

    public RateLimitHistoryTable(@Nonnull final PageElement container, final RateLimitSettingsAndHistoryPage historyPage) {
        super(container);
        this.historyPage = historyPage;
    }

    public void refreshEntries() {
        refreshButton.click();
        Poller.waitUntilTrue(refreshButton.timed().isEnabled());
        historyPage.closeFlags();
    }

    public TimedQuery<List<RateLimitHistoryEntry>> getEntries() {
        // Each evaluation of the query refreshes before reading, so repeated polls see current
        // rows and rebuild the list every time.
        return Queries.forSupplier(timeouts, () -> {
            //wait for the page to settle and refresh button to be visible
            Poller.waitUntilTrue(refreshButton.timed().isVisible());

            refreshEntries();

            // Each row is bound with the binder, the finder and this table as the extra
            // constructor arguments that follow the row element in RateLimitHistoryEntry's
            // constructor.
            return historyTable.findAll(By.cssSelector("tbody > tr")).stream()
                    .map(ElementUtils.bind(pageBinder, RateLimitHistoryEntry.class, pageBinder, elementFinder, this))
                    .collect(MoreCollectors.toImmutableList());
        });
    }

}
