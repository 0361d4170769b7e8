/*
 * Seeds a repository whose one commit has a successful ci and a failed lint build status, and
 * opens its required-builds settings page signed in as the system administrator. One test saves a
 * check, then reads the branches back from the saved row and the build keys from the Store. The
 * other triggers both validation messages and finds nothing stored. The element finder is bound
 * once the page is open and kept in a field for form(), display() and the waits.
 */
package com.atlassian.webdriver.bitbucket.element.requiredbuilds;

import com.atlassian.bitbucket.test.BuildStatusTestHelper.State;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.WebDriverPageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherEntry;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherEntryType;
import com.atlassian.webdriver.bitbucket.element.refmatcher.RefMatcherListDisplay;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;
import com.atlassian.webdriver.bitbucket.page.CommitListPage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.openqa.selenium.By;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequiredBuildsFormTest extends BrowserTestBase
{
    /**
     * Project key for the seeded project, also used to build the settings URL.
     */
    private static final String KEY = "GATES";

    private PageElementFinder finder;

    @Test
    public void savesACheckAndReadsItsBranchesBack()
    {
        RequiredBuildsForm form = openForm("Checked");
        // The keys are chosen in this order, and getBuildKeys must return them the same way.
        form.selectBuildKey("ci");
        form.selectBuildKey("li", "lint");
        // Typing mas must resolve to the seeded master branch, as the BRANCH_NAME entry asserted
        // below shows.
        form.getDestinationRefSelector().selectBranch("mas");
        form.getExemptionRefSelector().selectBranchingModel("Hotfix");
        assertEquals(List.of("ci", "lint"), form.getBuildKeys());
        assertEntry(RefMatcherEntryType.BRANCH_NAME, "master", form.getDestinationRefSelector().getRefMatcher());

        form.clickSave();
        // The saved row appears only once the save is done, so it is awaited before the displays
        // are read.
        Poller.waitUntilTrue(finder.find(By.className("required-builds-row")).timed().isPresent());
        assertEntry(RefMatcherEntryType.BRANCH_NAME, "master", display("destination"));
        assertEntry(RefMatcherEntryType.BRANCH_MODEL_CATEGORY, "Hotfix", display("exemption"));
        // The repository named Checked is looked up by the slug checked; get(0) is its first
        // stored check.
        assertEquals(List.of("ci", "lint"),
                store().getProject(KEY).getRepository("checked").getRequiredBuilds().get(0).buildKeys());
    }

    @Test
    public void refusesACheckWithoutABuildOrWithoutBranches()
    {
        RequiredBuildsForm form = openForm("Refused");
        // All branches but no build key, so the first save must fail on the missing build.
        form.getDestinationRefSelector().selectAllBranches();
        form.clickSave();
        Poller.waitUntilTrue(finder.find(By.cssSelector(".required-builds-form .error")).timed()
                .hasText("Choose at least one build."));

        // The form is bound again from the same finder after the failed save.
        form = form();
        form.selectBuildKey("ci");
        // A pattern of a single space counts as no branches, so the second save fails on the
        // branch rule.
        form.getDestinationRefSelector().selectBranchPattern(" ");
        form.clickSave();
        Poller.waitUntilTrue(finder.find(By.cssSelector(".required-builds-form .error")).timed()
                .hasText("Choose the branches the check applies to."));
        // Neither refused save may have stored a check.
        assertTrue(store().getProject(KEY).getRepository("refused").getRequiredBuilds().isEmpty());
    }

    private RequiredBuildsForm openForm(String name)
    {
        Store.Repository repository = store().addProject(KEY, "Gates", "").addRepository(name);
        Store.Commit commit = repository.addCommit(null, "Alice", "Start", Map.of("a.txt", "a\n"));
        commit.getBuildStatuses().put("ci", State.SUCCESSFUL);
        commit.getBuildStatuses().put("lint", State.FAILED);
        repository.addBranch("master", commit.getId());
        repository.addBranch("develop", commit.getId());
        // Logs in by way of the new repository's commit list, then loads the settings page
        // directly by URL with the driver.
        product.visit(BitbucketLoginPage.class).loginAsSysAdmin(CommitListPage.class, KEY, repository.getSlug());
        product.getTester().getDriver().get(host.getBaseUrl() + "/projects/" + KEY + "/repos/" + repository.getSlug()
                + "/settings/required-builds");
        // form() and display() use this field, so openForm must run before either.
        finder = product.getPageBinder().bind(WebDriverPageElementFinder.class);
        return form();
    }

    private RequiredBuildsForm form()
    {
        return product.getPageBinder().bind(RequiredBuildsForm.class, finder.find(By.className("required-builds-form")));
    }

    private RefMatcherEntry display(String column)
    {
        // column is destination or exemption, the class of a cell inside the saved row.
        return product.getPageBinder().bind(RefMatcherListDisplay.class,
                finder.find(By.cssSelector(".required-builds-row ." + column))).getRefMatch();
    }

    private static void assertEntry(RefMatcherEntryType type, String pattern, RefMatcherEntry entry)
    {
        assertEquals(type, entry.getRefMatcherType());
        assertEquals(pattern, entry.getPattern());
    }
}
