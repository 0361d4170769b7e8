/*
 * Reads repository notification settings from a table and binds each row to an Entry. getRows()
 * first waits for the loading spinner to disappear, then finds the rows with the page-load timeout
 * and returns them as an immutable list. Entry reads its cells only inside its own row;
 * clickEdit() and clickWatchToggle() click and return at once without waiting for any result.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.notification.PullRequestNotificationScope;
import com.atlassian.webdriver.bitbucket.element.notification.PushNotificationScope;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.Locators;

import jakarta.annotation.Nonnull;

import java.util.List;

import org.openqa.selenium.By;

/**
 * A data table with one row per repository, showing its notification settings and actions to edit them or toggle
 * watching.
 */
public class RepositoryNotificationSettingsTable extends AbstractElementPageObject {

    public RepositoryNotificationSettingsTable(@Nonnull PageElement container) {
        super(container);
    }

    public List<Entry> getRows() {
        // Rows are read only once no aui-spinner is left, so a table that is still loading is not
        // returned as a partial list.
        Poller.waitUntilFalse(container.find(By.cssSelector("aui-spinner")).timed().isPresent());
        // The list is a snapshot, so after an edit or a watch toggle call getRows() again to see
        // the updated rows.
        return container.findAll(Locators.tableRow(), TimeoutType.PAGE_LOAD)
                .stream()
                .map(ElementUtils.bind(pageBinder, Entry.class))
                .collect(MoreCollectors.toImmutableList());
    }

    public static class Entry extends AbstractElementPageObject {

        public Entry(@Nonnull PageElement container) {
            super(container);
        }

        public Entry clickEdit() {
            container.find(By.cssSelector(".repository-actions .edit-repository-settings")).click();

            return this;
        }

        public Entry clickWatchToggle() {
            container.find(By.cssSelector(".repository-actions .toggle-watch-repository")).click();

            return this;
        }

        public String getProjectName() {
            return container.find(By.cssSelector(".repository-name .project")).getText();
        }

        public PullRequestNotificationScope getPullRequestNotificationScope() {
            // Enum.valueOf needs the data-scope text to equal a constant name exactly; any other
            // text throws IllegalArgumentException and a missing attribute (null) throws
            // NullPointerException.
            return PullRequestNotificationScope.valueOf(
                    container.find(By.cssSelector(".pull-request-notification-scope")).getAttribute("data-scope"));
        }

        public PushNotificationScope getPushNotificationScope() {
            // Same rule as the pull request scope: the data-scope value must match a
            // PushNotificationScope constant name exactly.
            return PushNotificationScope.valueOf(
                    container.find(By.cssSelector(".commit-notification-scope")).getAttribute("data-scope"));
        }

        public String getRepositoryName() {
            return container.find(By.cssSelector(".repository-name .repository")).getText();
        }
    }
}
