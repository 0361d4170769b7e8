package com.atlassian.webdriver.bitbucket.page.admin.repo.pushlog;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;

import java.util.List;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Page object for the repository push log, allowing the viewing and filtering of historic push
 * events to a repository.
 */
public class PushLogPage extends BaseSidebarPage {

    private String projectKey;
    private String repositorySlug;

    public PushLogPage(final String projectKey, final String repositorySlug) {
        this.projectKey = projectKey;
        this.repositorySlug = repositorySlug;
    }

    /* Gets all the push log rows displayed on the page */
    public TimedQuery<List<PushLogRow>> getPushLogRows() {
        // Each evaluation finds and binds the rows again, so a poll always sees the table as it is
        // at that moment.
        return Queries.forSupplier(timeouts, ()
                -> elementFinder.findAll(By.className("push-log-table-row"))
                .stream()
                .map(row -> pageBinder.bind(PushLogRow.class, row))
                .collect(MoreCollectors.toImmutableList()));
    }

    /* Gets the number of rows displayed in the table, without binding them */
    public TimedQuery<Integer> getPushLogRowsSize() {
        // Counts the matching rows without binding a page object for each one, which keeps
        // repeated polling cheap.
        return Queries.forSupplier(timeouts, () -> elementFinder.findAll(By.className("push-log-table-row")).size());
    }

    /**
     * Returns the element for the associated branch selector.
     */
    public PageElement getBranchSelectorDropdown() {
        return elementFinder.find(By.cssSelector(".filterable-tabs-selector.branch-selector"));
    }

    /**
     * Returns a list of options in the associated branch selector dropdown.
     */
    public TimedQuery<List<PageElement>> getBranchSelectorOptions() {
        // This selector is not limited to the branch selector, so any element on the page with
        // this test id is included.
        return Queries.forSupplier(timeouts, ()
            -> elementFinder.findAll(By.cssSelector("[data-testid=option]"))
            .stream()
            .collect(MoreCollectors.toImmutableList()));
    }

    /**
     * @return the URL to navigate to this page directly
     */
    @Override
    public String getUrl() {
        // The project key is upper-cased for the path and the slug is used as given. A null key
        // throws here.
        return String.format("/projects/%s/repos/%s/push-log", projectKey.toUpperCase(), repositorySlug);
    }

    /* The push-log rows from the push log page */
    public static class PushLogRow extends AbstractElementPageObject {

        /**
         * Every getter below searches only inside this row's container, so the values come from
         * this row alone.
         */
        public PushLogRow(@Nonnull final PageElement container) {
            super(container);
        }

        /* Gets from hash displayed in the push log row */
        public String getFromHash() {
            return container.find(By.className("push-event-from-hash")).getText();
        }

        /* Gets timestamp displayed in the push-log */
        public String getTimestamp() {
            return container.find(By.className("activity-date")).getText();
        }

        /* Gets to hash displayed in the push-log row */
        public String getToHash() {
            return container.find(By.className("push-event-to-hash")).getText();
        }

        /* Gets trigger displayed in the push-log row */
        public String getTrigger() {
            return container.find(By.className("push-event-trigger")).getText();
        }

        /* Gets username displayed in the push-log */
        public String getUsername() {
            return container.find(By.className("user-name")).getText();
        }
    }
}
