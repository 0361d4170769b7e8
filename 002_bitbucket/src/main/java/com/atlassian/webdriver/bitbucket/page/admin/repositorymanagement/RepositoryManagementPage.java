/*
 * Page object for the admin repository management screen: it clicks the bulk-action buttons, types
 * into the search box, reads the repository table and binds dialog, filter and row page objects
 * when asked. Binding the page waits until the table is visible. Each dialog getter waits for its
 * modal to be visible before binding, so it must be called after the click that opens that modal.
 * The three bulk dialogs all bind to the same modal element. Rows come back through a timed query,
 * so callers can poll until the table holds the content they expect.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repositorymanagement;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.CheckboxElement;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.Flag;
import com.atlassian.webdriver.bitbucket.page.BitbucketPage;

import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.StringDescription;
import org.openqa.selenium.By;

@SuppressWarnings("WeakerAccess")
public class RepositoryManagementPage extends BitbucketPage {

    /**
     * The select-all state is read from this attribute on the hidden checkbox, and
     * getSelectAllState returns one of the three values below; "mixed" is the ARIA value for a
     * partly checked box.
     */
    public static final String SELECT_ALL_ATTR_CHECKED = "aria-checked";
    public static final String SELECT_ALL_STATE_CHECKED = "true";
    public static final String SELECT_ALL_STATE_MIXED = "mixed";
    public static final String SELECT_ALL_STATE_UNCHECKED = "false";

    @ElementBy(cssSelector = "[data-testid='bulk-action-modal']")
    private PageElement bulkActionModal;

    @ElementBy(cssSelector = "button[data-testid='bulk-archive']")
    private PageElement bulkArchiveButton;

    @ElementBy(cssSelector = "button[data-testid='bulk-delete']")
    private PageElement bulkDeleteButton;

    @ElementBy(cssSelector = "button[data-testid='bulk-move']")
    private PageElement bulkMoveButton;

    @ElementBy(cssSelector = "[data-testid='delete-repository-modal']")
    private PageElement deleteModal;

    @ElementBy(cssSelector = "[data-testid='move-repository-modal']")
    private PageElement moveModal;

    @ElementBy(id = "search-filter")
    private PageElement searchBox;

    /**
     * This hidden checkbox is only read for its state; clicks go to the visible container in
     * clickSelectAll.
     */
    @ElementBy(cssSelector = "[data-testid='select-all-repositories--hidden-checkbox']")
    private CheckboxElement selectAllCheckbox;

    @ElementBy(className = "select-all-repositories")
    private PageElement selectAllContainer;

    @ElementBy(cssSelector = "[data-testid='bulk-select-count']")
    private PageElement selectionCount;

    @ElementBy(className = "repository-management-table")
    private PageElement table;

    @ElementBy(className = "location-filter-select")
    private PageElement locationFilter;

    @ElementBy(className = "repository-management-date-filter")
    private PageElement activityFilter;

    public void clickBulkArchive() {
        bulkArchiveButton.click();
    }

    public void clickBulkDelete() {
        bulkDeleteButton.click();
    }

    public void clickBulkMove() {
        bulkMoveButton.click();
    }

    /**
     * Clicks the visible container rather than the hidden checkbox; read the result back through
     * getSelectAllState.
     */
    public void clickSelectAll() {
        selectAllContainer.click();
    }

    public void enterTextInSearchBox(String text) {
        searchBox.type(text);
    }

    /**
     * Waits for the shared bulk modal and binds it with this page, so call it only after
     * clickBulkDelete; the other two bulk getters follow the same order with their own buttons.
     */
    public BulkDeleteConfirmationDialog getBulkDeleteConfirmationDialog() {
        Poller.waitUntilTrue(bulkActionModal.timed().isVisible());
        return pageBinder.bind(BulkDeleteConfirmationDialog.class, this, bulkActionModal);
    }

    public BulkMoveConfirmationDialog getBulkMoveConfirmationDialog() {
        Poller.waitUntilTrue(bulkActionModal.timed().isVisible());
        return pageBinder.bind(BulkMoveConfirmationDialog.class, this, bulkActionModal);
    }

    public BulkToggleArchiveConfirmationDialog getBulkToggleArchiveConfirmationDialog() {
        Poller.waitUntilTrue(bulkActionModal.timed().isVisible());
        return pageBinder.bind(BulkToggleArchiveConfirmationDialog.class, this, bulkActionModal);
    }

    public DeleteConfirmationDialog getDeleteConfirmationDialog() {
        Poller.waitUntilTrue(deleteModal.timed().isVisible());
        return pageBinder.bind(DeleteConfirmationDialog.class, this, deleteModal);
    }

    public MoveConfirmationDialog getMoveConfirmationDialog() {
        Poller.waitUntilTrue(moveModal.timed().isVisible());
        return pageBinder.bind(MoveConfirmationDialog.class, this, moveModal);
    }

    /**
     * Binds only the filter element and passes no page reference, unlike the dialogs.
     */
    public LocationSelector getLocationSelector() {
        return pageBinder.bind(LocationSelector.class, locationFilter);
    }

    public ActivityFilter getActivityFilter() {
        return pageBinder.bind(ActivityFilter.class, activityFilter);
    }

    /**
     * The supplier runs again on every poll, re-finding each "tr" in the table body and binding it
     * with this page, so a poll never sees stale rows; each result is an immutable list in table
     * order.
     */
    public TimedQuery<List<RepositoryListItem>> getRepositories() {
        return Queries.forSupplier(timeouts, () ->
                table.findAll(By.cssSelector("table > tbody > tr")).stream()
                        .map(e -> pageBinder.bind(RepositoryListItem.class, e, this))
                        .collect(MoreCollectors.toImmutableList())
        );
    }

    /**
     * Waits only until at least one row exists, then filters that one snapshot and takes the first
     * match without polling again. For example, if three rows are loaded and none matches, the
     * result is an AssertionError even when a matching row would appear later.
     */
    public RepositoryListItem getRowMatching(Matcher<RepositoryListItem> matcher) {
        return Poller.waitUntil(getRepositories(), Matchers.not(Matchers.empty())).stream()
                .filter(matcher::matches)
                .findFirst()
                .orElseThrow(() -> {
                    // The matcher's own description fills the error message, for example "No row
                    // found matching" followed by that text.
                    StringDescription description = new StringDescription();
                    matcher.describeTo(description);

                    return new AssertionError("No row found matching " + description);
                });
    }

    /**
     * Reads the highlighted-term elements once, without polling, and returns their texts in
     * document order; the list is empty when nothing is highlighted.
     */
    public List<String> getHighlights() {
        return table.findAll(By.className("highlighted-term"))
                .stream()
                .map(p -> p.getText())
                .collect(Collectors.toList());
    }

    public String getSelectAllState() {
        return selectAllCheckbox.getAttribute(SELECT_ALL_ATTR_CHECKED);
    }

    public PageElement getSelectionCount() {
        return selectionCount;
    }

    /**
     * Takes the first flag from getFlags, on the premise that the success flag is the first one
     * shown.
     */
    public Flag getSuccessAlert() {
        return getFlags().get(0);
    }

    /**
     * Tests presence, not visibility, and answers at once with no waiting.
     */
    public boolean isRelatedRepositoriesPage() {
        return elementFinder.find(By.className("related-repositories-page")).isPresent();
    }

    public String getRelatedToRepositoryDetails() {
        return elementFinder.find(By.className("repository-details")).getText();
    }

    public void clickGoBack() {
        elementFinder.find(By.className("go-back")).click();
    }

    /**
     * Goes back through the browser history, while clickGoBack uses the page's own go-back link.
     */
    public void browserBack() {
        driver.navigate().back();
    }

    @Override
    public String getUrl() {
        return "/admin/repository-management";
    }

    /**
     * Returns a timed condition rather than a boolean, so callers can poll or assert on it.
     */
    public TimedCondition isBulkDeleteVisible() {
        return bulkDeleteButton.timed().isVisible();
    }

    public TimedCondition isBulkMoveVisible() {
        return bulkMoveButton.timed().isVisible();
    }

    /**
     * The binder runs this after binding, so the page is not handed back until the table is
     * visible.
     */
    @WaitUntil
    public void waitForContent() {
        Poller.waitUntilTrue(table.timed().isVisible());
    }
}
