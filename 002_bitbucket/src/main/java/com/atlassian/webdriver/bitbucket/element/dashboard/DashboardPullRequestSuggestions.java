/*
 * Page object for the list of recent-push suggestions on the pull request dashboard. Each list
 * item is bound as a PullRequestSuggestionRow, which reads the branch that was pushed to and its
 * build status icon. A row can also click its create button, which leads to the pull request
 * creation page. Visibility is exposed as a timed query so that tests can wait for the widget to
 * appear.
 */
package com.atlassian.webdriver.bitbucket.element.dashboard;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.BuildStatusIcon;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.PullRequestCreatePage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * Represents the content of the 'Recent Pushes' widget in the Pull Request Dashboard
 */
public class DashboardPullRequestSuggestions extends AbstractElementPageObject {
    public DashboardPullRequestSuggestions(@Nonnull PageElement container) {
        super(container);
    }

    /**
     * Binds every li element in the container, in document order. The result is an empty list when
     * there are no suggestions.
     */
    public List<PullRequestSuggestionRow> getSuggestedPullRequests() {
        return container
                .findAll(By.tagName("li"))
                .stream()
                .map(ElementUtils.bind(pageBinder, PullRequestSuggestionRow.class))
                .collect(Collectors.toList());
    }

    /**
     * Returns a timed query instead of a boolean, so it is evaluated each time it is polled rather
     * than once.
     */
    public TimedQuery<Boolean> isVisible() {
        return container.timed().isVisible();
    }

    public static class PullRequestSuggestionRow extends AbstractElementPageObject {
        /**
         * Looked up once in the constructor and reused by clickCreatePullRequest.
         */
        private final PageElement createButton;

        public PullRequestSuggestionRow(@Nonnull PageElement container) {
            super(container);
            createButton = container.find(By.className("create-button"));
        }

        /**
         * Waits until the create button is present, then clicks it. The create page is bound with
         * the project key and repository slug supplied by the caller, not with values read from
         * the row, so the caller must pass the repository the suggestion refers to.
         */
        public PullRequestCreatePage clickCreatePullRequest(String projectKey, String repoSlug) {
            Poller.waitUntilTrue(createButton.timed().isPresent());
            createButton.click();
            return pageBinder.bind(PullRequestCreatePage.class, projectKey, repoSlug);
        }

        public BuildStatusIcon getBuildStatus() {
            PageElement icon = container.find(By.cssSelector("[data-testid=\"build-summary-icon-link\"]"));
            return pageBinder.bind(BuildStatusIcon.class, icon);
        }

        /**
         * Waits up to the default timeout for the branch link text instead of reading it
         * immediately.
         */
        public String getPushedToBranch() {
            return container.find(By.cssSelector(".suggestion-text a")).timed().getText().byDefaultTimeout();
        }
    }
}
