package com.atlassian.webdriver.bitbucket.page.admin.users;

import com.atlassian.webdriver.bitbucket.element.ConfirmDialog;
import com.atlassian.webdriver.bitbucket.element.Flag;
import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;
import com.atlassian.webdriver.bitbucket.page.admin.UserAddPage;
import com.atlassian.webdriver.bitbucket.page.admin.UserAnonymizePage;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.List;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

/**
 * Admin users page at /admin/users. It covers the search, directory, last-active and license
 * filters, the export menu and the user table.
 */
public class UserTablePage extends BitbucketAdminPage {
    @ElementBy(cssSelector = "[data-testid='create-user']")
    private PageElement buttonToAddUser;

    @ElementBy(cssSelector = "[data-testid='export-users-all-button']")
    private PageElement buttonToExportAllUsers;

    @ElementBy(cssSelector = "[data-testid='export-users-filtered-button']")
    private PageElement buttonToExportFilteredUsers;

    @ElementBy(cssSelector = "[data-testid='export-users-permissions-button']")
    private PageElement buttonToExportUserPermissions;

    @ElementBy(cssSelector = "[data-testid='confirm-action-modal']")
    private PageElement exportDialog;

    @ElementBy(cssSelector = "[data-testid='export-users--trigger']")
    private PageElement exportDropdown;

    @ElementBy(className = "directory-select")
    private PageElement filterForDirectory;

    @ElementBy(className = "user-last-active-filter")
    private PageElement filterForLastActive;

    @ElementBy(className = "license-status-select")
    private PageElement filterForLicenseStatus;

    @ElementBy(id = "search-filter")
    private PageElement filterForSearch;

    @ElementBy(className = "user-table-empty-state")
    private PageElement noUsersTable;

    @ElementBy(cssSelector = "[data-testid='anonymise-user']")
    private PageElement userAnonymizeOption;

    @ElementBy(className = "paged-table")
    private PageElement usersTable;

    @ElementBy(cssSelector = "[data-testid='more-options-users']")
    private PageElement usersTableListMoreButton;

    public UserTablePage() {
    }

    /**
     * The password is handed to the base admin page.
     */
    public UserTablePage(String webSudoPassword) {
        super(webSudoPassword);
    }

    /**
     * Clears the text within the search box
     */
    public void clearTextInSearchBox() {
        filterForSearch.clear();
    }

    public UserAnonymizePage clickAnonymize() {
        usersTableListMoreButton.click();
        // The anonymise option only becomes visible in the menu opened by the more-options button,
        // so it is waited for before clicking.
        Poller.waitUntilTrue(userAnonymizeOption.timed().isVisible());
        userAnonymizeOption.click();
        return pageBinder.bind(UserAnonymizePage.class);
    }

    public UserAddPage clickCreateUser() {
        buttonToAddUser.click();
        return pageBinder.bind(UserAddPage.class);
    }

    /**
     * Enters text into the username filter text box
     *
     * @param text The new filter value
     */
    public void enterTextInSearchBox(String text) {
        Poller.waitUntilTrue(filterForSearch.timed().isVisible());
        filterForSearch.clear().type(text);
    }

    public ConfirmDialog exportUserPermissions() {
        // All three exports share the same dropdown and the same confirm-action-modal element. The
        // dialog is bound to that element after the export button is clicked.
        exportDropdown.click();
        Poller.waitUntilTrue(buttonToExportUserPermissions.timed().isVisible());
        buttonToExportUserPermissions.click();
        return pageBinder.bind(ConfirmDialog.class, exportDialog);
    }

    public ConfirmDialog exportUsers() {
        exportDropdown.click();
        Poller.waitUntilTrue(buttonToExportAllUsers.timed().isVisible());
        buttonToExportAllUsers.click();
        return pageBinder.bind(ConfirmDialog.class, exportDialog);
    }

    public ConfirmDialog exportUsersFiltered() {
        exportDropdown.click();
        Poller.waitUntilTrue(buttonToExportFilteredUsers.timed().isVisible());
        buttonToExportFilteredUsers.click();
        return pageBinder.bind(ConfirmDialog.class, exportDialog);
    }

    public TimedQuery<List<Flag>> getAllFlags() {
        // Flags are re-read on each poll rather than captured once.
        return Queries.forSupplier(timeouts, this::getFlags);
    }

    public DirectorySelector getDirectorySelector() {
        return pageBinder.bind(DirectorySelector.class, filterForDirectory);
    }

    public LastActiveSelector getLastActiveSelector() {
        // Clicking the filter opens it, and the clicked element becomes the container for the
        // selector.
        PageElement selector = filterForLastActive.click();
        return pageBinder.bind(LastActiveSelector.class, selector);
    }

    public LicenseStatusSelector getLicenseStatusSelector() {
        return pageBinder.bind(LicenseStatusSelector.class, filterForLicenseStatus);
    }

    @Override
    public String getUrl() {
        return "/admin/users";
    }

    /**
     * Waits for table to have rows, then returns the user at the requested index
     *
     * @param index index of user
     * @return the row
     * @throws IndexOutOfBoundsException if there is no row with the given index
     */
    public UserTableRow getUserByIndex(int index) {
        // This only waits for at least one row. An index past the last row, or a negative one,
        // still throws IndexOutOfBoundsException.
        List<UserTableRow> rows = Poller.waitUntil(getUsers(), Matchers.not(Matchers.empty()));
        return rows.get(index);
    }

    /**
     * Waits for a row with the given username to be listed and returns it.
     *
     * @param username the username to search for
     * @return the corresponding row or throws NoSuchElementException if there is no row matching the username.
     */
    public UserTableRow getUserRowByUsername(String username) {
        // The poll waits until some row's username equals the argument exactly. If none appears,
        // Poller's timeout error is thrown before the stream runs.
        List<UserTableRow> users = Poller.waitUntil(getUsers(), Matchers.hasItem(username(Matchers.equalTo(username))));
        // Filtering manually because if we've got multiple users with similar names,
        // then the first one might not be the exact username
        return users.stream()
                .filter(row -> row.getUsername().now().equals(username))
                .findFirst()
                .get();
    }

    /**
     * @return The users currently listed in the table
     */
    public TimedQuery<List<UserTableRow>> getUsers() {
        // Rows are found and bound again on every poll, so each result reflects the current table.
        // The returned list is immutable.
        return Queries.forSupplier(timeouts, () -> usersTable.findAll(Locators.tableRow()).stream()
                .map(e -> pageBinder.bind(UserTableRow.class, e))
                .collect(MoreCollectors.toImmutableList()));
    }

    /**
     * @return true if the page shows no users to show in the table
     */
    public TimedCondition hasNoMatchingUsers() {
        // This checks for the empty-state element, not for a row count of zero.
        return noUsersTable.timed().isPresent();
    }

    /**
     * The matcher reads the username with now(), giving the current cell text each time the poll
     * evaluates it. The description strings appear in failure messages.
     */
    private FeatureMatcher<UserTableRow, String> username(Matcher<String> matcher) {
        return new FeatureMatcher<UserTableRow, String>(matcher, "username column in UserTableRow", "username") {
            @Override
            protected String featureValueOf(UserTableRow actual) {
                return actual.getUsername().now();
            }
        };
    }
}
