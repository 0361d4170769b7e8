/*
 * Page object for the group list admin page. Each table row is wrapped in the inner GroupRow
 * class, which reads the group name from the cell whose headers attribute is "group" and offers
 * view and delete actions. setFilter types into the filter box while waiting for the list to
 * update and then rebinds the page. The other actions bind the page that a click leads to.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.GroupDeleteDialog;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.Locators;

import org.openqa.selenium.By;

public class GroupListPage extends BitbucketAdminPage
{

    @ElementBy (className = "paged-table-filter-input")
    private PageElement filterTextbox;

    @ElementBy (id = "list-groups")
    private PageElement groupList;

    public GroupListPage()
    {
    }

    public GroupListPage(String webSudoPassword)
    {
        super(webSudoPassword);
    }

    @Override
    public String getUrl()
    {
        return "/admin/groups";
    }

    /**
     * Scans only the rows currently rendered, with an exact name match, and returns null when no
     * row matches. A row without a group cell has a null name and never matches.
     */
    public GroupRow getGroup(final String name)
    {
        for (PageElement row : groupList.findAll(Locators.tableRow()))
        {
            final GroupRow groupRow = new GroupRow(row);
            if (name.equals(groupRow.getName()))
            {
                return groupRow;
            }
        }
        return null;
    }

    public GroupListPage setFilter(final String filter) {
        // The typing runs inside ElementUtils.waitUntilUpdated on groupList, so the method goes on
        // only after that helper has seen the list change.
        ElementUtils.waitUntilUpdated(groupList, new Runnable()
        {
            @Override
            public void run()
            {
                filterTextbox.clear().type(filter);
            }
        });

        // after updating the form, re-bind to get an up-to-date representation of the group list
        return pageBinder.bind(GroupListPage.class);
    }

    /**
     * All three checks must hold. Because they are substring tests, a name such as "dev" also
     * matches a message about "developers" that contains "deleted".
     */
    public boolean hasConfirmationDelete(String groupName) {
       PageElement successMessage= elementFinder.find(By.className("aui-message-success"));

       return successMessage.isVisible()
               && successMessage.getText().contains(groupName)
               && successMessage.getText().contains("deleted");
    }

    public GroupCreatePage clickCreateGroup() {
        elementFinder.find(By.className("create-group-link")).click();
        return pageBinder.bind(GroupCreatePage.class);
    }

    /**
     * Inner, non-static class, so its methods can use the enclosing page's pageBinder,
     * javascriptExecutor and body.
     */
    public class GroupRow
    {
        private final PageElement row;

        public GroupRow(PageElement row)
        {
            this.row = row;
        }

        public String getName()
        {
            final PageElement nameColumn = getColumn("group");
            // Returns null when the row has no group cell.
            return nameColumn.isPresent() ? nameColumn.getText() : null;
        }

        /**
         * Returns null without clicking when the row has no group cell; otherwise it follows the
         * first link in that cell.
         */
        public GroupEditPage clickView()
        {
            final PageElement nameColumn = getColumn("group");
            if (nameColumn.isPresent())
            {
                nameColumn.find(By.tagName("a")).click();
                return pageBinder.bind(GroupEditPage.class);
            }
            return null;
        }

        public GroupDeleteDialog clickDelete()
        {
            // Runs ElementUtils.displayAllDeleteButtons through the page's JavaScript executor
            // before looking up this row's delete link.
            ElementUtils.displayAllDeleteButtons(javascriptExecutor);
            PageElement deleteLink = getColumn("actions").find(By.className("delete-group-link"));
            deleteLink.click();

            // The dialog is looked up from the page body rather than the row, and is returned only
            // after it reports open.
            final GroupDeleteDialog dialog = body.find(By.id("delete-dialog"), GroupDeleteDialog.class);
            Poller.waitUntilTrue(dialog.isOpen());
            return dialog;
        }

        private PageElement getColumn(String column)
        {
            // Matches the cell by its headers attribute; the column name is placed into the
            // selector as is.
            return row.find(By.cssSelector("td[headers='" + column + "']"));
        }
    }
}
