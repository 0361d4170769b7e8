/*
 * Page object for the admin user list at /admin/users, whose annotated fields are located on the
 * page and whose actions click an element and then bind the next page object through pageBinder.
 * Table rows are wrapped in UserRow, which reads each cell by its headers attribute. Rows can be
 * looked up by username, filtered through the filter box, and opened or deleted. Success messages
 * are polled until they contain an expected word.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.UserDeleteDialog;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.ArrayList;
import java.util.List;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

/**
 * Administration user list page.
 */
public class UserListPage extends BitbucketPage {

    @ElementBy(className = "create-user-link")
    private PageElement addUserButton;

    @ElementBy(className = "anonymize-user-link")
    private PageElement userAnonymizeButton;

    @ElementBy(id = "list-users")
    private PageElement userList;

    @ElementBy(className = "userlist-more")
    private PageElement userListMoreButton;

    @ElementBy(className = "paged-table-filter-input")
    private PageElement filterTextbox;

    @ElementBy(cssSelector = ".aui-message-success")
    private PageElement successMessage;

    /**
     * The anonymize link is clicked only after it becomes visible, because it sits in the menu
     * that the more button opens.
     */
    public UserAnonymizePage clickAnonymize() {
        // First click the hamburger button
        userListMoreButton.click();

        // Then click the anonymize option
        Poller.waitUntilTrue(userAnonymizeButton.timed().isVisible());
        userAnonymizeButton.click();

        return pageBinder.bind(UserAnonymizePage.class);
    }

    @Override
    public String getUrl() {
        return "/admin/users";
    }

    public UserAddPage clickAdd() {
        addUserButton.click();
        return pageBinder.bind(UserAddPage.class);
    }

    /**
     * Scans rows in table order and returns the first whose username cell equals name exactly;
     * returns null when no row matches.
     */
    public UserRow getUser(String name) {
        for (PageElement row : userList.findAll(Locators.tableRow())) {
            UserRow userRow = new UserRow(row);
            if (name.equals(userRow.getName())) {
                return userRow;
            }
        }
        return null;
    }

    public List<UserRow> getUsers() {
        List<PageElement> tableRows = userList.findAll(Locators.tableRow());
        // The list is presized to the row count and keeps the table's row order.
        List<UserRow> users = new ArrayList<UserRow>(tableRows.size());
        for (PageElement row : tableRows) {
            users.add(new UserRow(row));
        }
        return users;
    }

    public String getDeleteSuccessMessage() {
        // Polls until the message text contains "delete" (case-sensitive), then returns that text
        // trimmed.
        return Poller.waitUntil(successMessage.timed().getText(), Matchers.containsString("delete")).trim();
    }

    public String getAnonymisationSuccessMessage() {
        return Poller.waitUntil(successMessage.timed().getText(), Matchers.containsString("anonymized")).trim();
    }

    public UserListPage setFilter(final String filter) {
        // Typing runs inside waitUntilUpdated so the wait is tied to the list change that the new
        // filter causes. The page is then rebound so that callers get a fresh page object.
        ElementUtils.waitUntilUpdated(userList, new Runnable() {
            @Override
            public void run() {
                filterTextbox.clear().type(filter);
            }
        });
        return pageBinder.bind(UserListPage.class);
    }

    /**
     * A non-static inner class, so each row can use the enclosing page's pageBinder,
     * javascriptExecutor and body.
     */
    public class UserRow {
        private final PageElement row;

        public UserRow(PageElement row) {
            this.row = row;
        }

        public String getName() {
            return getColumnText("username");
        }

        public String getFullname() {
            return getColumnText("fullname");
        }

        public String getEmail() {
            return getColumnText("email");
        }

        private String getColumnText(String section) {
            PageElement column = getColumn(section);
            // Returns null when the row has no cell with that header.
            return column.isPresent() ? column.getText() : null;
        }

        private PageElement getColumn(String section) {
            // For example, section "email" gives td[headers='email'].
            return row.find(By.cssSelector("td[headers='" + section + "']"));
        }

        public UserEditPage clickView() {
            getColumn("fullname").find(By.tagName("a")).click();
            return pageBinder.bind(UserEditPage.class);
        }

        public UserDeleteDialog clickDelete() {
            // The delete buttons are made displayable before the row's button is found and
            // scrolled to.
            ElementUtils.displayAllDeleteButtons(javascriptExecutor);

            PageElement deleteUser = getColumn("actions").find(By.className("delete-user"));
            ElementUtils.scrollIntoViewIfNeeded(deleteUser);

            // Focus the delete button before clicking it
            deleteUser.javascript().execute("arguments[0].focus()");

            deleteUser.click();

            // The dialog is looked up from the page body, not the row, and is returned only once
            // it reports open.
            UserDeleteDialog dialog = body.find(By.id("delete-dialog"), UserDeleteDialog.class);
            Poller.waitUntilTrue(dialog.isOpen());
            return dialog;
        }
    }
}
