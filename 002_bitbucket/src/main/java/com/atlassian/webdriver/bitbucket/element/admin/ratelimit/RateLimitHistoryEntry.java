/*
 * Wraps one row of the rate limit history table. It exposes the user, the last-limited time and
 * the reject count as timed queries, and opens the exemption dialog from the row's actions menu.
 * Each entry keeps the table that created it, so getUpdatedRejectCount can refresh the whole table
 * before reading. The binder and finder are passed in explicitly and handed on to the actions
 * menu, and from there to the dialog.
 */
package com.atlassian.webdriver.bitbucket.element.admin.ratelimit;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.TimedUtils;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

@SuppressWarnings("FieldCanBeLocal")
public class RateLimitHistoryEntry extends AbstractElementPageObject {
    private final PageElement actionsButton;
    private final PageBinder binder;
    private final PageElementFinder finder;
    private final RateLimitHistoryTable historyTable;
    private final TimedElement rejectCount;
    private final TimedElement timestamp;
    private final TimedElement username;

    public RateLimitHistoryEntry(@Nonnull final PageElement container,
                                 final PageBinder binder,
                                 final PageElementFinder finder,
                                 final RateLimitHistoryTable table) {
        super(container);
        // Cells are found relative to the row and wrapped as timed elements, so each query reads
        // the current cell content when polled.
        this.rejectCount = container.find(By.cssSelector("td.reject-count")).timed();
        this.username = container.find(By.cssSelector("td.user-name")).timed();
        this.timestamp = container.find(By.cssSelector("td.last-limited > time")).timed();
        this.actionsButton = container.find(By.cssSelector("td.actions > button"));
        this.binder = binder;
        this.finder = finder;
        historyTable = table;
    }

    public TimedQuery<Integer> getCurrentRejectCount() {
        // Parses the cell text as an int. Non-numeric text makes parseInt throw
        // NumberFormatException when the query is evaluated.
        return TimedUtils.toMappable(rejectCount.getText()).map(Integer::parseInt);
    }

    public TimedQuery<String> getTimestamp() {
        return timestamp.getAttribute("datetime");
    }

    public TimedQuery<Integer> getUpdatedRejectCount() {
        // Each evaluation clicks refresh on the whole table and then reads this row's count, so
        // polling this query picks up counts that changed after the page loaded.
        return Queries.forSupplier(timeouts, () -> {
            historyTable.refreshEntries();
            return getCurrentRejectCount().byDefaultTimeout();
        });
    }

    public TimedQuery<String> getUsername() {
        return username.getText();
    }

    public ManageUserExemptionDialog manageExemptions() {
        actionsButton.click();
        // The menu is searched inside this row, so it must be rendered within the row after the
        // click.
        final PageElement actionsMenu = find(By.cssSelector("[role='menu']"));
        return ElementUtils.bind(binder, RateLimitHistoryActionsMenu.class, binder, finder)
                .apply(actionsMenu)
                .manageExemptions();
    }

    public static class RateLimitHistoryActionsMenu extends AbstractElementPageObject {

        private final PageBinder binder;
        private final PageElementFinder finder;
        private final PageElement manageExemptionsAction;

        public RateLimitHistoryActionsMenu(@Nonnull final PageElement container,
                                           final PageBinder binder,
                                           final PageElementFinder finder) {
            super(container);
            // Takes the first menu item found in the menu as the manage exemptions action.
            this.manageExemptionsAction = container.find(By.cssSelector("[role='menuitem']"));
            this.binder = binder;
            this.finder = finder;
        }

        public TimedCondition isVisible() {
            return container.timed().isVisible();
        }

        public ManageUserExemptionDialog manageExemptions() {
            manageExemptionsAction.click();
            // Binds the dialog with the page-wide finder because the dialog locates itself from
            // the page, not from this menu.
            return binder.bind(ManageUserExemptionDialog.class, finder);
        }
    }

}
