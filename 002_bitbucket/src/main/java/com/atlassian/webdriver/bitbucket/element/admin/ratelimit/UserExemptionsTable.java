/*
 * Drives a filterable, paged table of user rate limit exemptions and exposes each row as a
 * UserExemption. Filter changes are wrapped in ElementUtils.waitUntilUpdated on the table, so a
 * call returns after the table has changed. Each row reads its cells by waiting for visible,
 * non-empty text and turns the max tokens and replacement rate cells into TokenBucketSettings.
 * Rows open their edit or delete action through their actions menu, using the page-wide finder for
 * menu items and dialogs that lie outside the row.
 */
package com.atlassian.webdriver.bitbucket.element.admin.ratelimit;

import com.atlassian.bitbucket.dmz.ratelimit.TokenBucketSettings;
import com.atlassian.bitbucket.hamcrest.OptionalMatcher;
import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.admin.ratelimit.RateLimitExemptionsPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.hamcrest.Matchers;
import org.openqa.selenium.By;

public class UserExemptionsTable extends AbstractElementPageObject {
    @Inject
    private PageElementFinder elementFinder;
    @ElementBy(cssSelector = "div.paged-table-container > table.paged-table")
    private PageElement exemptionsTable;
    @ElementBy(cssSelector = "div.paged-table-filter > input.paged-table-filter-input")
    private PageElement filterInput;

    public UserExemptionsTable(@Nonnull final PageElement container) {
        super(container);
    }

    @Nonnull
    public UserExemptionsTable clearFilter() {
        // Typing a space before the final clear makes the input content change even when it is
        // already empty, so clearing has an edit to wait on.
        ElementUtils.waitUntilUpdated(exemptionsTable, () -> filterInput.clear().type(" ").clear());

        return this;
    }

    @Nonnull
    public TimedQuery<List<UserExemption>> getExemptions() {
        // Rows are re-read and re-bound each time the query is evaluated, and each UserExemption
        // gets the page-wide finder as its extra argument.
        return Queries.forSupplier(timeouts, () -> exemptionsTable.findAll(By.cssSelector("tbody > tr")).stream()
                .map(ElementUtils.bind(pageBinder, UserExemption.class, elementFinder))
                .collect(MoreCollectors.toImmutableList()));
    }

    public TimedCondition isVisible() {
        return container.timed().isVisible();
    }

    @Nonnull
    public UserExemptionsTable setFilter(@Nonnull String filter) {
        ElementUtils.waitUntilUpdated(exemptionsTable, () ->
                filterInput.clear().type(Objects.requireNonNull(filter, "filter")));

        return this;
    }

    public static class UserExemption extends AbstractElementPageObject {
        /**
         * Text shown in both limit cells for a user without limits. It is compared ignoring case.
         */
        private final static String UNLIMITED_TEXT = "Unlimited";
        /**
         * Page-wide finder, used for the actions menu items and the confirmation dialog, which are
         * looked up outside the row.
         */
        private final PageElementFinder parentElementFinder;

        public UserExemption(@Nonnull final PageElement container, @Nonnull PageElementFinder parentElementFinder) {
            super(container);
            this.parentElementFinder = Objects.requireNonNull(parentElementFinder, "parent");
        }

        public RateLimitExemptionsPage delete() {
            // Open the actions menu and select the delete menu item
            selectAction("a.delete");

            // Click the Delete button in the confirmation dialog
            ElementUtils.waitUntilVisible(parentElementFinder.find(By.cssSelector("button.revoke")), timeouts).click();

            return pageBinder.bind(RateLimitExemptionsPage.class);
        }

        public ManageUserExemptionDialog edit() {
            selectAction("a.edit");

            return pageBinder.bind(ManageUserExemptionDialog.class, parentElementFinder);
        }

        /**
         * Gets the {@link TokenBucketSettings} for this user, or {@link Optional#empty()} to represent an unlimited number
         * of rate limit requests.
         *
         * @return the user's {@link TokenBucketSettings} or {@link Optional#empty()} for an unlimited number of rate limit requests
         * @throws AssertionError if the user has invalid or unparseable limits
         */
        @Nonnull
        public TimedQuery<Optional<TokenBucketSettings>> getSettings() {
            return Queries.forSupplier(timeouts, () -> {
                String maxTokens = getMaxTokens();
                String replacementRate = getReplacementRate();

                // When both cells are Unlimited the result is empty, and when exactly one is the
                // result is an AssertionError naming the user. Otherwise both are parsed, so '100'
                // and '5' give capacity 100 and fill rate 5.
                if (UNLIMITED_TEXT.equalsIgnoreCase(maxTokens) && UNLIMITED_TEXT.equalsIgnoreCase(replacementRate)) {
                    return Optional.empty();
                } else if (UNLIMITED_TEXT.equalsIgnoreCase(maxTokens) || UNLIMITED_TEXT.equalsIgnoreCase(replacementRate)) {
                    throw new AssertionError(String.format("%s: either both 'max-tokens' and 'replacement-rate' " +
                                    "must be positive integers, or both display '%s' for the case of a 'whitelisted' user " +
                                    "(max-tokens=%s, replacement-rate=%s)",
                            getUserDisplayName().now(), UNLIMITED_TEXT, maxTokens, replacementRate));
                }

                // NumberFormatException is an IllegalArgumentException, so non-numeric text such
                // as 'abc' lands in the same catch and is rethrown as an AssertionError that keeps
                // the cause.
                try {
                    return Optional.of(new TokenBucketSettings.Builder()
                            .capacity(Integer.parseInt(maxTokens))
                            .fillRate(Integer.parseInt(replacementRate))
                            .build());
                } catch (IllegalArgumentException ex) {
                    // thrown if the values are not parseable or not positive integers
                    throw new AssertionError(String.format("%s: 'max-tokens' (capacity) and 'replacement-rate' (fillRate) " +
                                    "must be positive integers (max-tokens='%s', replacement-rate='%s')",
                            getUserDisplayName().now(), maxTokens, replacementRate), ex);
                }
            });
        }

        @Nonnull
        public TimedQuery<String> getUserDisplayName() {
            return Queries.forSupplier(timeouts, () -> getElementText("td.user-display-name > div.user-name"));
        }

        @Nonnull
        public TimedQuery<String> getUsername() {
            return Queries.forSupplier(timeouts, () -> getElementText("td.user-name"));
        }

        public boolean isFocused() {
            // Reads the class once without waiting, unlike the row's other getters.
            return container.hasClass("focused");
        }

        public TimedQuery<Boolean> isWhitelisted() {
            // Applies the same case-insensitive test as the empty case of getSettings, but without
            // parsing the numbers.
            return Queries.forSupplier(timeouts, () ->
                    UNLIMITED_TEXT.equalsIgnoreCase(getMaxTokens()) && UNLIMITED_TEXT.equalsIgnoreCase(getReplacementRate()));
        }

        @Override
        public String toString() {
            // Evaluates each query once with now(). getSettings can throw AssertionError here for
            // mismatched or unparseable cells.
            return "UserExemption{" +
                    "userDisplayName=" + getUserDisplayName().now() +
                    ", whitelisted=" + isWhitelisted().now() +
                    ", tokenBucketSettings=" + getSettings().now() +
                    '}';
        }

        @Nonnull
        private String getElementText(String cssSelector) {
            // Waits for the cell to be visible, then polls until its text is non-empty, and trims
            // it. A cell that stays empty fails the wait with a message naming the element.
            PageElement element = ElementUtils.waitUntilVisible(container.find(By.cssSelector(cssSelector)), timeouts);

            return Poller.waitUntil(String.format("%s: element must contain non-empty text", element),
                    Queries.forSupplier(timeouts, element::getText),
                    Matchers.not(Matchers.isEmptyOrNullString())).trim();
        }

        @Nonnull
        private String getMaxTokens() {
            return getElementText("td.max-tokens");
        }

        @Nonnull
        private String getReplacementRate() {
            return getElementText("td.replacement-rate");
        }

        private void selectAction(String menuItemSelector) {
            // Open the actions menu
            ElementUtils.waitUntilVisible(container.find(By.cssSelector("td.actions > button[type=\"button\"]")), timeouts)
                    .click();

            // Click the select action menu item
            Poller.waitUntil(Queries.forSupplier(timeouts, () -> parentElementFinder.findAll(By.cssSelector(menuItemSelector)).stream()
                    .filter(PageElement::isVisible)
                    .findFirst()), Matchers.not(OptionalMatcher.empty()))
                    .ifPresent(PageElement::click);
        }
    }
}
