/*
 * Browser tests of group administration: creating, filtering and deleting a group, refusing a name
 * that is taken, and managing group members. Each test logs in as admin again through groups(),
 * prepares groups and users in store(), acts on the group list or a group's member table, and then
 * checks store().
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.webdriver.bitbucket.BrowserTestBase;
import com.atlassian.webdriver.bitbucket.element.GroupDeleteDialog;
import com.atlassian.webdriver.bitbucket.element.GroupUsersTable;
import com.atlassian.webdriver.bitbucket.page.BitbucketLoginPage;

import java.util.List;

import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GroupAdminTest extends BrowserTestBase
{
    @Test
    public void createsFiltersAndDeletesAGroup()
    {
        // other-group is there only so that the filter has something to hide.
        store().addGroup("other-group");
        GroupEditPage created = groups().clickCreateGroup().setName("new-group").clickCreateSuccess();
        assertEquals("new-group", created.getName());

        GroupListPage list = product.visit(GroupListPage.class).setFilter("new-");
        // getGroup gives null for a group the "new-" filter hides.
        assertNull(list.getGroup("other-group"));
        GroupDeleteDialog dialog = list.getGroup("new-group").clickDelete();
        dialog.clickMainAction();

        // Binds to the page that is already loaded after the delete instead of navigating, so the
        // confirmation on it can be checked.
        GroupListPage after = product.getPageBinder().bind(GroupListPage.class);
        assertTrue(after.hasConfirmationDelete("new-group"));
        assertFalse(store().hasGroup("new-group"));
    }

    @Test
    public void createFormRefusesATakenName()
    {
        store().addGroup("taken");

        // clickCreateFail keeps the browser on the create form, where the name field carries the
        // error.
        GroupCreatePage page = groups().clickCreateGroup().setName("taken").clickCreateFail();

        assertThat(page.getFieldsWithErrors(), contains("name"));
    }

    @Test
    public void addsAndRemovesMembers()
    {
        store().addGroup("crew");
        store().addUser("kim", "Kim", "kim@example.com", "pw");
        GroupListPage.GroupRow row = groups().getGroup("crew");
        assertNotNull(row);
        GroupUsersTable members = row.clickView().getMembers();

        members.add("kim");
        assertEquals("kim", members.list().get(0).getName());
        // Once kim is a member, the table no longer offers kim to add.
        assertFalse(members.canAdd("kim"));

        store().removeMember("crew", "kim");
        members.remove("kim", true);
        assertTrue(store().getMembers("crew").isEmpty());
    }

    @Test
    public void removesTheNamedMemberOfSeveral()
    {
        store().addGroup("pod");
        for (String name : List.of("finch", "otter", "wren"))
        {
            store().addUser(name, name, name + "@example.com", "pw");
            store().addMember("pod", name);
        }

        // Removes the middle member of three; the store's list then keeps the other two in their
        // original order.
        groups().getGroup("pod").clickView().getMembers().remove("otter");

        assertEquals(List.of("finch", "wren"), store().getMembers("pod"));
    }

    /**
     * Logs in as admin and lands on the group list; the class has no before-hook, so each test
     * logs in through this.
     */
    private static GroupListPage groups()
    {
        return product.visit(BitbucketLoginPage.class).login("admin", "admin", GroupListPage.class);
    }
}
