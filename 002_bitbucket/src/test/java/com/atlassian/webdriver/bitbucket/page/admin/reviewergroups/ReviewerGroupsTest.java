/*
 * Drives the project reviewer-groups admin page through a browser against a seeded store. Each
 * test seeds one project and two users, logs in as the system admin straight onto that project's
 * page, and then acts through the form and list page objects. Results are read back from the
 * rendered list and, for the refused case, from the store itself. Every read of the list goes
 * through waitForGroups, because the list redraws after each save.
 */
package com.atlassian.webdriver.bitbucket.page.admin.reviewergroups;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReviewerGroupsTest extends BrowserTestBase
{
    private ReviewerGroupsProjectPage page;

    @Before
    public void seedAndLogIn()
    {
        store().addProject("RVG", "Reviewed", "");
        store().addUser("ann", "Ann Reviewer", "ann@example.com", "ann");
        store().addUser("bob", "Bob Reviewer", "bob@example.com", "bob");
        page = product.visit(BitbucketLoginPage.class).loginAsSysAdmin(ReviewerGroupsProjectPage.class, "RVG");
    }

    @Test
    public void createsEditsAndDeletesAGroup()
    {
        ReviewerGroupsForm form = page.createGroup().setGroupName("Backend");
        form.selectReviewer("ann");
        form.save();
        ReviewerGroupListItem group = waitForGroups(1).get(0);
        assertEquals("Backend", group.getGroupName());
        assertEquals(List.of("Ann Reviewer"), group.getGroupMembersName());

        form = page.editGroup(group).setGroupName("Server");
        form.selectReviewer("bob");
        form.removeReviewer("ann");
        form.save();
        // The count is one both before and after this save, so waiting on the count alone could
        // read the old row. Polling on the new name waits for the redraw.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> "Server".equals(waitForGroups(1).get(0).getGroupName())));
        assertEquals(List.of("Bob Reviewer"), waitForGroups(1).get(0).getGroupMembersName());

        waitForGroups(1).get(0).clickDeleteGroup().clickButton("Delete");
        Poller.waitUntilTrue(page.isEmptyStateVisible());
    }

    @Test
    public void aGroupWithoutANameOrReviewersIsRefused()
    {
        ReviewerGroupsForm form = page.createGroup();
        form.save();

        // Polling until the name error has text waits for the refused save to render its errors
        // before both messages are compared.
        Poller.waitUntilTrue(Conditions.forSupplier(() -> !form.getNameValidationError().isEmpty()));
        assertEquals("Enter a name for the group.", form.getNameValidationError());
        assertEquals("Add at least one reviewer.", form.getUsersValidationError());
        assertTrue(store().getProject("RVG").getReviewerGroups().isEmpty());
    }

    /**
     * Polls until the list holds exactly count items, then reads it again. If the count is never
     * reached, the poller fails the test when it times out.
     */
    private List<ReviewerGroupListItem> waitForGroups(int count)
    {
        Poller.waitUntilTrue(Conditions.forSupplier(() -> page.getReviewerGroupsList().getGroupItems().size() == count));
        return page.getReviewerGroupsList().getGroupItems();
    }
}
