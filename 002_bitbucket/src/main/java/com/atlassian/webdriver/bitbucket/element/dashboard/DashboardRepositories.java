/*
 * Page object for the repositories panel of the dashboard. The panel covers the plain repository
 * list, a search field, the search results, the empty message and the match count. Search results
 * are bound as a separate SearchResults object over the search results element. That object has
 * its own repository list and a show more action, which waits until the list grows. RepositoryRow
 * reads only the repository name of a list item.
 */
package com.atlassian.webdriver.bitbucket.element.dashboard;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Every lookup is scoped to the container this object was bound to.
 */
public class DashboardRepositories extends AbstractElementPageObject {

    public DashboardRepositories(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Matches only the direct li children of the repositories list, so nested list items are left
     * out.
     */
    public List<RepositoryRow> getRepositories() {
        return container
                .findAll(By.cssSelector(".dashboard-repositories-list > li"))
                .stream()
                .map(ElementUtils.bind(pageBinder, RepositoryRow.class))
                .collect(Collectors.toList());
    }

    public PageElement getSearchField() {
        return container.find(By.cssSelector(".search input"));
    }

    /**
     * Binds a new SearchResults object each time it is called, so the caller always gets results
     * scoped to the current search results element.
     */
    public SearchResults getSearchResults() {
        return pageBinder.bind(SearchResults.class, container.find(By.className("search-results")));
    }

    public PageElement getEmptyMessage() {
        return container.find(By.cssSelector(".empty .message"));
    }

    /**
     * Returned as a timed element so that callers can wait until the match count updates after
     * typing a search.
     */
    public TimedElement getMatches() {
        return container.find(By.className("search-matches")).timed();
    }

    public static class RepositoryRow extends AbstractElementPageObject {

        public RepositoryRow(@Nonnull PageElement container) {
            super(container);
        }

        public String getRepositoryName() {
            return container.find(By.className("repository-name")).getText();
        }
    }

    public static class SearchResults extends AbstractElementPageObject {

        public SearchResults(@Nonnull PageElement container) {
            super(container);
        }

        /**
         * Counts the rows before clicking, then polls every 100 ms for up to 5000 ms until more
         * are shown. For example, 10 rows become 11 or more. If no new rows appear in time, the
         * wait fails.
         */
        public void clickShowMore() {
            final int initialCount = getRepositories().size();
            PageElement showMoreButton = container.find(By.className("show-more"));
            ElementUtils.scrollIntoView(showMoreButton);
            showMoreButton.click();
            Poller.waitUntilTrue(
                    "The number of visible repositories has increased",
                    new AbstractTimedCondition(5000, 100) {
                        @Override
                        protected Boolean currentValue() {
                            return getRepositories().size() > initialCount;
                        }
                    });
        }

        public TimedElement getNoResultsMessage() {
            return container.find(By.cssSelector(".no-results .message")).timed();
        }

        /**
         * Uses the same selector as the outer list, but searches only within the search results
         * container.
         */
        public List<RepositoryRow> getRepositories() {
            return container
                    .findAll(By.cssSelector(".dashboard-repositories-list > li"))
                    .stream()
                    .map(ElementUtils.bind(pageBinder, RepositoryRow.class))
                    .collect(Collectors.toList());
        }
    }
}
