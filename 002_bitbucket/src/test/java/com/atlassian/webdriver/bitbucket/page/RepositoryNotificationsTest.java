/*
 * Tests repository watching and notification scopes, both from a repository's watch button and
 * from the notification settings list. Setup seeds project WATCH with an unwatched Watched and a
 * Listed repository that admin already watches with scopes ALL, then logs in onto Watched's file
 * browser. Saved changes are checked by visiting pages again, and row finds a repository's entry
 * in the settings list or returns null.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.RepositoryNotificationSettingsDialog;
import com.atlassian.webdriver.bitbucket.element.RepositoryNotificationSettingsTable;
import com.atlassian.webdriver.bitbucket.element.notification.PullRequestNotificationScope;
import com.atlassian.webdriver.bitbucket.element.notification.PushNotificationScope;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RepositoryNotificationsTest extends BrowserTestBase
{
    private static final String KEY = "WATCH";
    /**
     * Slug of repository Watched: the name lowercased.
     */
    private static final String SLUG = "watched";

    /**
     * File browser of Watched bound at login; the watch-button tests start from it.
     */
    private FileBrowserPage root;

    @Before
    public void seedAndLogIn()
    {
        Store.Project project = store().addProject(KEY, "Watching", "");
        project.addRepository("Watched");
        // Listed is the only repository seeded as watched, so it has a row in the settings list
        // while Watched has none.
        project.addRepository("Listed").watch("admin", new Store.Watch("ALL", "ALL"));
        root = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(FileBrowserPage.class, KEY, SLUG);
    }

    @Test
    public void watchesARepositoryAndKeepsTheScopesChosen()
    {
        assertFalse(root.isWatching());
        // Pull request scope STATE_CHANGES and push scope NONE are chosen; saving both watches the
        // repository and stores these scopes.
        root.clickWatchRepositoryButton()
                .setPullRequestNotificationScope(PullRequestNotificationScope.STATE_CHANGES)
                .setPushNotificationScope(PushNotificationScope.NONE)
                .clickSave();

        // A fresh visit shows the watch and scopes were saved, not only held by the open page.
        FileBrowserPage again = product.visit(FileBrowserPage.class, KEY, SLUG);
        assertTrue(again.isWatching());
        RepositoryNotificationSettingsDialog dialog = again.clickWatchRepositoryButton();
        assertEquals(PullRequestNotificationScope.STATE_CHANGES, dialog.getPullRequestNotificationScope());
        assertEquals(PushNotificationScope.NONE, dialog.getPushNotificationScope());
    }

    @Test
    public void cancelLeavesTheRepositoryUnwatched()
    {
        // Cancel must discard the changed scope as well as the watch.
        root.clickWatchRepositoryButton()
                .setPullRequestNotificationScope(PullRequestNotificationScope.NONE)
                .clickCancel();

        assertFalse(root.isWatching());
        // Reopening the dialog shows ALL, not the NONE chosen before cancelling.
        assertEquals(PullRequestNotificationScope.ALL,
                root.clickWatchRepositoryButton().getPullRequestNotificationScope());
    }

    @Test
    public void listsWatchedRepositoriesAndChangesTheirScopes()
    {
        RepositoryNotificationSettingsPage page = product.visit(RepositoryNotificationSettingsPage.class);
        RepositoryNotificationSettingsTable.Entry listed = row(page, "Listed");
        assertEquals("Watching", listed.getProjectName());
        assertEquals(PullRequestNotificationScope.ALL, listed.getPullRequestNotificationScope());
        // Watched is not watched at setup, so it has no row.
        assertNull(row(page, "Watched"));

        listed.clickEdit();
        // clickEdit opens the dialog, which is then taken from the page rather than the entry.
        page.getEditDialog()
                .setPullRequestNotificationScope(PullRequestNotificationScope.NONE)
                .setPushNotificationScope(PushNotificationScope.DEFAULT_BRANCH)
                .clickSave();

        // The list is visited again and the row looked up anew, so the read shows saved values.
        RepositoryNotificationSettingsTable.Entry changed = row(product.visit(RepositoryNotificationSettingsPage.class),
                "Listed");
        assertEquals(PullRequestNotificationScope.NONE, changed.getPullRequestNotificationScope());
        assertEquals(PushNotificationScope.DEFAULT_BRANCH, changed.getPushNotificationScope());
    }

    @Test
    public void unwatchesARepositoryFromTheList()
    {
        // Toggling the watch off in the list removes the row, and Listed's file browser then shows
        // it unwatched too.
        row(product.visit(RepositoryNotificationSettingsPage.class), "Listed").clickWatchToggle();

        assertNull(row(product.visit(RepositoryNotificationSettingsPage.class), "Listed"));
        assertFalse(product.visit(FileBrowserPage.class, KEY, "listed").isWatching());
    }

    /**
     * @return the row of the repository of this test's project, or null
     */
    private static RepositoryNotificationSettingsTable.Entry row(RepositoryNotificationSettingsPage page, String name)
    {
        // An empty list shows the empty state instead of a table, so that is checked first and
        // yields null without reading rows.
        if (page.isEmptyState())
        {
            return null;
        }
        // Both the project name Watching and the repository name must match, so only this test's
        // project counts; the first match or null is returned.
        return page.getSettingsTable().getRows().stream()
                .filter(entry -> entry.getProjectName().equals("Watching") && entry.getRepositoryName().equals(name))
                .findFirst()
                .orElse(null);
    }
}
