/*
 * Page object for one pull request section of the dashboard: it finds the section's table rows and
 * binds each one as a PullRequestRow, which reads a row's badge, title and build status icon. The
 * row list is queried again on every call, so each result shows the rows on screen at that moment.
 * clickShowMore relies on this by comparing the row count before and after the click. The empty
 * state element and the focused row are looked up inside the same container.
 */
package com.atlassian.webdriver.bitbucket.element.dashboard;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BuildStatusIcon;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Class representing a section on the pull request dashboard
 */
public class DashboardPullRequestSection extends AbstractElementPageObject {

    public DashboardPullRequestSection(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Stores the row count before the click, then polls every 100 ms for up to 5000 ms until the
     * count grows. For example, with 20 rows it waits for 21 or more. If no new rows appear in
     * time, the wait fails with the given message.
     */
    public void clickShowMore() {
        final int initialCount = getPullRequests().size();
        PageElement showMoreButton = container.find(By.className("show-more"));
        // Scrolls the button into view first so that the click lands on a visible element.
        ElementUtils.scrollIntoView(showMoreButton);
        showMoreButton.click();
        Poller.waitUntilTrue(
                "The number of visible PRs has increased",
                new AbstractTimedCondition(5000, 100) {
                    @Override
                    protected Boolean currentValue() {
                        return getPullRequests().size() > initialCount;
                    }
                });
    }

    public PageElement getEmptyState() {
        return container.find(By.className("empty-state"));
    }

    /**
     * Binds every tbody row in the section. Header rows outside tbody are not matched.
     */
    public List<PullRequestRow> getPullRequests() {
        return container
                .findAll(By.cssSelector("tbody tr"))
                .stream()
                .map(ElementUtils.bind(pageBinder, PullRequestRow.class))
                .collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return getPullRequests().isEmpty();
    }

    /**
     * Returns empty when no body row has the focused class, so callers never receive a row bound
     * to an element that is missing.
     */
    public Optional<PullRequestRow> getFocusedPullRequest() {
        PageElement pageElement = container.find(By.cssSelector("tbody tr.focused"));

        if (!pageElement.isPresent()) {
            return Optional.empty();
        }

        return Optional.ofNullable(pageBinder.bind(PullRequestRow.class, pageElement));
    }

    public static class PullRequestRow extends AbstractElementPageObject {
        public PullRequestRow(@Nonnull PageElement container) {
            super(container);
        }

        /**
         * Reads the first child of the state column cell. Returns empty when that cell has no
         * child element.
         */
        public Optional<String> getBadge() {
            PageElement pageElement = container.find(By.cssSelector("td.state-column > *"));

            if (!pageElement.isPresent()) {
                return Optional.empty();
            }

            return Optional.ofNullable(pageElement.getText());
        }

        public String getTitle() {
            return container.find(By.cssSelector(".title a")).getText();
        }

        /**
         * Finds the icon inside the builds column only, so build links in other cells are not
         * picked up.
         */
        public BuildStatusIcon getBuildStatus() {
            PageElement icon = container
                    .find(By.cssSelector("td.builds-column"))
                    .find(By.cssSelector("[data-testid=\"build-summary-icon-link\"]"));
            return pageBinder.bind(BuildStatusIcon.class, icon);
        }
    }
}
