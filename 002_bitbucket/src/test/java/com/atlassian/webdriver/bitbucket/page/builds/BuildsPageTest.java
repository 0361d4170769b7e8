/*
 * Checks the build-status lists of a repository and of a pull request, and rerunning a failed
 * build. Two commits are seeded: the base on "master" with one successful build, and its child on
 * "feature" with a failed and an in-progress build. A pull request from "feature" into "master"
 * ties them together. The repository page is expected to show only the base's status, and the pull
 * request page only the child's.
 */
package com.atlassian.webdriver.bitbucket.page.builds;

import com.atlassian.bitbucket.test.BuildStatusTestHelper.State;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.builds.ActionItem;
import com.atlassian.webdriver.bitbucket.element.builds.BuildResultRow;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;

public class BuildsPageTest extends BrowserTestBase
{
    private static final String KEY = "BUILDS";

    @Test
    public void listsTheBuildsOfARepositoryAndOfAPullRequestAndRunsOneAgain()
    {
        Store.Repository repository = store().addProject(KEY, "Builds", "").addRepository("Pipeline");
        Store.Commit base = repository.addCommit(null, "Alice", "Start", Map.of("a.txt", "a\n"));
        base.getBuildStatuses().put("ci", State.SUCCESSFUL);
        Store.Commit change = repository.addCommit(base.getId(), "Bob", "Change", Map.of("a.txt", "b\n"));
        change.getBuildStatuses().put("ci", State.FAILED);
        change.getBuildStatuses().put("lint", State.INPROGRESS);
        repository.addBranch("master", base.getId());
        repository.addBranch("feature", change.getId());
        long id = repository.addPullRequest("Change a", "admin").setBranches("feature", "master").getId();

        RepositoryBuildsPage builds = product.visit(BitbucketLoginPage.class)
                .loginAsSysAdmin(RepositoryBuildsPage.class, KEY, "pipeline", null);
        assertEquals(Map.of("ci", State.SUCCESSFUL), states(builds.getRows()));

        PullRequestBuildsPage pullRequestBuilds = product.visit(PullRequestBuildsPage.class, KEY, "pipeline", id);
        List<BuildResultRow> rows = pullRequestBuilds.getRows();
        assertEquals(Map.of("ci", State.FAILED, "lint", State.INPROGRESS), states(rows));
        // Row 0 is the failed "ci" build, the only row with an action; the in-progress row has
        // none.
        assertEquals(List.of(), rows.get(1).getActions());
        List<ActionItem> actions = rows.get(0).getActions();
        assertEquals(List.of("Run again"), actions.stream().map(ActionItem::getName).collect(Collectors.toList()));

        actions.get(0).click();
        // Waits for the flag confirming the rerun of "ci", after which its state reads as in
        // progress.
        Poller.waitUntilTrue(pullRequestBuilds.getActionSuccessfulFlag("ci", "rerun").timed().isVisible());
        assertEquals(State.INPROGRESS, states(pullRequestBuilds.getRows()).get("ci"));
    }

    private static Map<String, State> states(List<BuildResultRow> rows)
    {
        // Maps build key to state; two rows with the same key would make toMap throw
        // IllegalStateException.
        return rows.stream().collect(Collectors.toMap(BuildResultRow::getBuildKey, BuildResultRow::getState));
    }
}
