/*
 * Base page object for repository-scoped pages identified by a project key and a repository slug.
 * Each navigation method clicks a sidebar item and then binds the destination page with the same
 * key and slug. doWait waits for the footer using the slow page-load timeout. The shortcut helpers
 * expand a collapsed sidebar first, so that the shortcut elements can be reached.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.AuiForm;
import com.atlassian.webdriver.bitbucket.element.CloneDialog;
import com.atlassian.webdriver.bitbucket.element.ProjectSidebarNav;
import com.atlassian.webdriver.bitbucket.element.RepositoryShortcut;
import com.atlassian.webdriver.bitbucket.element.RepositoryShortcutAddForm;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public abstract class BaseRepositoryPage extends BaseSidebarPage {
    protected final String projectKey;
    protected final String slug;

    @ElementBy(cssSelector = "#content > .aui-sidebar .aui-navgroup-vertical", pageElementClass = ProjectSidebarNav.class)
    private ProjectSidebarNav items;

    public BaseRepositoryPage(String projectKey, String slug) {
        this.projectKey = projectKey;
        this.slug = slug;
    }

    @Override
    public void doWait() {
        super.doWait();
        // Waits up to the SLOW_PAGE_LOAD timeout rather than the default one, unlike
        // BaseProjectPage.
        Poller.waitUntil(elementFinder
                .find(By.className("footer-body"))
                .timed()
                .isPresent(), Matchers.is(true), Poller.by(timeouts.timeoutFor(TimeoutType.SLOW_PAGE_LOAD)));
    }

    public ProjectSidebarNav getItems() {
        return items;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public String getProjectName() {
        return elementFinder
                .find(By.cssSelector("#content"))
                .getAttribute("data-projectname");
    }

    public String getRepositoryName() {
        return elementFinder
                .find(By.cssSelector("#content"))
                .getAttribute("data-reponame");
    }

    public List<RepositoryShortcut> getShortcuts() {
        // Expands the sidebar first, so the shortcut list is shown before it is queried.
        if (getSidebar().isCollapsed()) {
            getSidebar().toggle();
        }
        // Selects the li items of the nav list that directly follows the shortcuts heading. The
        // dots in the heading id are backslash-escaped so that CSS treats them as part of the id.
        // Each item is bound to RepositoryShortcut, and the result is an immutable list.
        return body.findAll(By.cssSelector("div#bitbucket\\.web\\.sidebar\\.repository\\.nav\\.shortcuts-heading + ul.aui-nav > li"))
                .stream()
                .map(ElementUtils.bind(pageBinder, RepositoryShortcut.class))
                .collect(MoreCollectors.toImmutableList());
    }

    public String getSlug() {
        return slug;
    }

    public CommitListPage goToCommitsPage() {
        items.clickCommitsItem();
        return pageBinder.bind(CommitListPage.class, projectKey, slug);
    }

    public RepositoryEditSettingsPage goToEditSettingsPage() {
        items.clickSettingsItem();
        return pageBinder.bind(RepositoryEditSettingsPage.class, projectKey, slug);
    }

    public FileBrowserPage goToFilesPage() {
        items.clickRepositoriesItem();
        return pageBinder.bind(FileBrowserPage.class, projectKey, slug);
    }

    public RepositoryShortcutAddForm openAddShortcutForm() {
        if (getSidebar().isCollapsed()) {
            getSidebar().toggle();
        }
        final PageElement dialog = elementFinder.find(By.cssSelector("#add-shortcut-dialog"));
        // The trigger is clicked only when the dialog is not already visible, so a dialog that is
        // already open is reused.
        if (!dialog.isVisible()) {
            content.find(By.id("add-repo-shortcut-trigger")).click();
        }
        // Waits for the form inside the dialog to be visible before returning it bound as
        // RepositoryShortcutAddForm.
        Poller.waitUntilTrue(dialog
                .find(By.cssSelector("form"))
                .timed()
                .isVisible());
        return dialog.find(AuiForm.SELECTOR, RepositoryShortcutAddForm.class);
    }

    public CloneDialog openCloneDialog() {
        items.clickCloneItem();
        final CloneDialog cloneDialog = pageBinder.bind(CloneDialog.class, elementFinder);
        // Returns only after the dialog reports that it is open.
        Poller.waitUntilTrue(cloneDialog.isOpen());
        return cloneDialog;
    }
}
