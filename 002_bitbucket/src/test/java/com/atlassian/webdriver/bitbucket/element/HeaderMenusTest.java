/*
 * Drives the header's user menu and recent-repositories menu against data seeded through store().
 * The user menu is bound from the page root by its class and is read both signed in and anonymous.
 * The recent menu is checked for the order of visits, and for its link to public repositories when
 * nothing has been visited.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.WebDriverLocators;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.AboutPage;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.FileBrowserPage;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static com.atlassian.webdriver.bitbucket.matchers.RecentRepositoriesMatchers.recentRepository;
import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HeaderMenusTest extends BrowserTestBase
{
    @Test
    public void userMenuReadsTheCurrentUserAndOpens()
    {
        product.visit(BitbucketLoginPage.class).login("user", "user", AboutPage.class);
        UserDropdown menu = userMenu();

        assertTrue(menu.isLoggedIn());
        assertEquals("user", menu.getCurrentUsername());
        assertTrue(menu.clickTrigger().isVisible());
    }

    @Test
    public void userMenuOfAnAnonymousVisitorHasNoUser()
    {
        product.visit(AboutPage.class);
        UserDropdown menu = userMenu();

        assertFalse(menu.isLoggedIn());
        assertNull(menu.getCurrentUsername());
    }

    @Test
    public void recentRepositoriesMenuListsTheVisitedRepositoriesLatestFirst()
    {
        store().addUser("visitor", "Visitor", "visitor@example.com", "visitor");
        Store.Project project = store().addProject("VISIT", "Visits", "");
        String first = project.addRepository("First visit").getSlug();
        String second = project.addRepository("Second visit").getSlug();
        // A third repository that is never opened, so the menu must leave it out.
        project.addRepository("Never visited");
        product.visit(BitbucketLoginPage.class).login("visitor", "visitor", AboutPage.class);
        // Visits go second, first, second: the repeat puts second back on top, so the expected
        // list is second then first, each once.
        product.visit(FileBrowserPage.class, "VISIT", second);
        product.visit(FileBrowserPage.class, "VISIT", first);
        product.visit(FileBrowserPage.class, "VISIT", second);

        RecentReposDropdown menu = product.getPageBinder().bind(RecentReposDropdown.class).open();
        // The list is polled until it matches; contains demands exactly these two entries in this
        // order.
        Iterable<RecentReposDropdown.RecentRepo> recent = Poller.waitUntil(menu.getRecentRepositories(),
                contains(recentRepository("VISIT", second), recentRepository("VISIT", first)));
        // Index 1 is the older visit, First visit, and opening it must land on that repository's
        // file browser.
        assertEquals("First visit", Iterables.get(recent, 1).open(FileBrowserPage.class).getRepositoryName());
    }

    @Test
    public void recentRepositoriesMenuWithoutVisitsLinksThePublicRepositories()
    {
        store().addUser("newcomer", "Newcomer", "newcomer@example.com", "newcomer");
        product.visit(BitbucketLoginPage.class).login("newcomer", "newcomer", AboutPage.class);
        RecentReposDropdown menu = product.getPageBinder().bind(RecentReposDropdown.class).open();

        // now() reads the condition once without waiting, so the menu of a user with no visits
        // must already show no recent repositories.
        assertFalse(menu.hasRecentRepositories().now());
        menu.openPublicRepositories();
        assertTrue(product.getTester().getDriver().getCurrentUrl().endsWith("/repos?visibility=public"));
    }

    private static UserDropdown userMenu()
    {
        // Binds the menu by its user-menu class, searched from the document root.
        return product.getPageBinder().bind(UserDropdown.class, By.className("user-menu"), WebDriverLocators.root());
    }
}
