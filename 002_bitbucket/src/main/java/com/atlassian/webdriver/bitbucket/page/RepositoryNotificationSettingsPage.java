/*
 * Page object for the list of watched repositories in the user's notification settings, exposing
 * the settings table, the edit dialog and whether the list is empty.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.RepositoryNotificationSettingsDialog;
import com.atlassian.webdriver.bitbucket.element.RepositoryNotificationSettingsTable;

import org.openqa.selenium.By;

public class RepositoryNotificationSettingsPage extends BitbucketPage {

    @ElementBy(className = "watched-repositories-list")
    private PageElement settingsTable;

    public RepositoryNotificationSettingsDialog getEditDialog() {
        PageElement dialog = elementFinder.find(By.id("watch-repository-settings-dialog"));

        // Polls for up to 5000 milliseconds for the dialog to appear and fails with this message
        // if it never does.
        Poller.waitUntilTrue("The repository notification settings dialog should be open",
                Conditions.forSupplier(5000L, dialog::isPresent));

        return pageBinder.bind(RepositoryNotificationSettingsDialog.class, dialog);
    }

    public RepositoryNotificationSettingsTable getSettingsTable() {
        return pageBinder.bind(RepositoryNotificationSettingsTable.class, settingsTable);
    }

    public boolean isEmptyState() {
        // The table is left out of the page entirely when nothing is watched, so its absence
        // counts as the empty state.
        return !settingsTable.isPresent();
    }

    @Override
    public String getUrl() {
        return "/plugins/servlet/notification/settings/repositories";
    }
}
