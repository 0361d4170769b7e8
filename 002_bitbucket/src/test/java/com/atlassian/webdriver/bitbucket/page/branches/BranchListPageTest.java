/*
 * Checks the repository branch list page: filtering, switching the base branch, moving the focus,
 * deleting the focused branch and opening a comparison. Each test gets a new repository, named
 * with System.nanoTime so names don't clash, inside project "LST". The project is created on first
 * use and reused afterwards. Three branches are added in a fixed order, and the page is expected
 * to list them in that order. Deletions are checked both on the page and in the store's branch
 * map.
 */
package com.atlassian.webdriver.bitbucket.page.branches;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.BranchList;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.ProjectListPage;
import com.atlassian.webdriver.bitbucket.page.compare.ComparePage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BranchListPageTest extends BrowserTestBase
{
    private Store.Repository repository;

    @Before
    public void logIn()
    {
        // The project is added only when the store lacks it; later tests reuse it.
        Store.Project project = store().getProject("LST") == null ? store().addProject("LST", "Lists", "")
                : store().getProject("LST");
        repository = project.addRepository("Listed " + System.nanoTime());
        repository.addBranch("master", "c0ffee1");
        repository.addBranch("develop", "d3ve10p");
        repository.addBranch("feature/login", "f3a7e");
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ProjectListPage.class);
    }

    @Test
    public void filtersTheBranchesAndSwitchesTheBase()
    {
        BranchListPage page = product.visit(BranchListPage.class, "LST", repository.getSlug());
        BranchList list = page.getBranchList();
        assertEquals(List.of("master", "develop", "feature/login"), list.getBranchNames());
        assertNull(page.getMessageText());

        assertEquals(List.of("develop"), list.filter("dev").getBranchNames());
        assertEquals(List.of(), list.filter("zzz").getBranchNames());
        // The message appears once a filter matches nothing; before any filter, getMessageText
        // returned null.
        assertEquals("No branches match your filter.", page.getMessageText());
        // Filtering again with "dev" brings the branch back after the empty result.
        assertEquals(List.of("develop"), list.filter("dev").getBranchNames());

        page = page.switchTo("develop");
        assertEquals(3, page.getBranchList().getBranchNames().size());
        // Switching the base keeps all three branches listed and puts base=develop into the URL.
        assertTrue(product.getTester().getDriver().getCurrentUrl().endsWith("/branches?base=develop"));
    }

    @Test
    public void movesTheFocusAndDeletesTheFocusedBranch()
    {
        BranchListPage page = product.visit(BranchListPage.class, "LST", repository.getSlug());
        BranchList list = page.getBranchList();
        assertNull(list.getFocusedBranchName());
        // No branch is focused at first, so the first move focuses "master" and the second
        // "develop".
        page.moveToNextBranch().moveToNextBranch();
        assertEquals("develop", list.getFocusedBranchName());
        page.moveToNextBranch().moveToPreviousBranch();
        assertEquals("develop", list.getFocusedBranchName());

        page.deleteFocusedBranch();
        assertEquals(List.of("master", "feature/login"), page.getBranchList().getBranchNames());
        // The store map's keys are compared as a list, so the assertion expects them in insertion
        // order with "develop" removed.
        assertEquals(List.of("master", "feature/login"), List.copyOf(repository.getBranches().keySet()));
    }

    @Test
    public void comparesTheFocusedBranchWithTheBase()
    {
        BranchListPage page = product.visit(BranchListPage.class, "LST", repository.getSlug()).switchTo("develop");
        // With "develop" as the base, the first move focuses "master", which the compare page
        // takes as the source with the base as the target.
        ComparePage compare = page.moveToNextBranch().openCompare();
        assertEquals("master", compare.getSourceBranchFromUrl());
        assertEquals("develop", compare.getTargetBranchFromUrl());
    }
}
