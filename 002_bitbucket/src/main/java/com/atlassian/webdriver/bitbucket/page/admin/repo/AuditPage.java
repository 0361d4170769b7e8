/*
 * Page objects for a web audit log: an abstract page that locates the filter dropdowns, search
 * box, pagination buttons and event table, plus nested wrappers for one dropdown filter, one table
 * row and one affected-object link. Rows are found again on each evaluation of the timed queries
 * built with forSupplier, so polling sees the live table rather than a cached list. Binding the
 * page blocks until the table has at least one row. Filter methods return the owning page, so a
 * test can select items and then call applyFilter, which clicks apply and waits for the loader to
 * go. The subclasses in this package supply the URL.
 */
package com.atlassian.webdriver.bitbucket.page.admin.repo;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.testing.PageElementMatchers;
import com.atlassian.webdriver.bitbucket.element.AbstractElementPageObject;
import com.atlassian.webdriver.bitbucket.page.BaseSidebarPage;
import com.atlassian.webdriver.bitbucket.page.CommitPage;
import com.atlassian.webdriver.bitbucket.page.FileBrowserPage;
import com.atlassian.webdriver.bitbucket.page.ProjectOverviewPage;
import com.atlassian.webdriver.bitbucket.page.PullRequestOverviewPage;
import com.atlassian.webdriver.bitbucket.page.UserProfilePage;
import com.atlassian.webdriver.bitbucket.page.admin.GroupEditPage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.hamcrest.Matcher;
import org.openqa.selenium.By;

import static com.atlassian.bitbucket.util.MoreCollectors.toImmutableList;
import static com.atlassian.pageobjects.elements.query.Queries.forSupplier;
import static com.atlassian.pageobjects.elements.timeout.TimeoutType.AJAX_ACTION;
import static com.atlassian.pageobjects.elements.timeout.TimeoutType.PAGE_LOAD;
import static com.atlassian.pageobjects.elements.timeout.TimeoutType.SLOW_PAGE_LOAD;
import static com.atlassian.pageobjects.elements.timeout.TimeoutType.UI_ACTION;
import static java.lang.String.format;
import static java.util.Objects.requireNonNull;
import static java.util.stream.Collectors.toList;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItems;

/**
 * PageObject for abstract Audit page.
 */
public abstract class AuditPage extends BaseSidebarPage {

    @ElementBy(cssSelector = "[data-testid=audit-log-action-filter]")
    private PageElement summaryFilter;

    @ElementBy(className = "audit-table")
    private PageElement auditTable;

    @ElementBy(cssSelector = "[data-testid=audit-log-category-filter]")
    private PageElement categoryFilter;

    /**
     * Targets an svg inside the element that directly follows the events table; isLoaderVisible
     * tests only its presence.
     */
    @ElementBy(cssSelector = "[data-testid=audit-log-events--table] + div svg")
    private PageElement loader;

    @ElementBy(cssSelector = "[data-testid=audit-log-search-box]")
    private PageElement searchBox;

    /**
     * Selects the parent of the select control, so the container an AuditFilter wraps holds both
     * the control and the menu that getMenuItems searches for.
     */
    @ElementBy(xpath = "//div[contains(@class,'multi-author-select__control')]/..")
    private PageElement userFilter;

    /**
     * Run when the page is bound and again by reloadAuditRows after each refresh; the wait fails
     * if the table stays empty, so a page with no audit events cannot be bound.
     */
    @WaitUntil
    public List<AuditRow> waitForContent() {
        return Poller.waitUntil("Audit table should have at least 1 row", getAuditRows(), not(empty()));
    }

    public AuditPage applyFilter() {
        // Looked up at call time rather than injected, so the button is found in the current DOM.
        elementFinder.find(By.className("audit-log-apply-btn")).click();
        // Waiting for the loader to disappear keeps a following getAuditRows from reading the rows
        // from before the filter was applied.
        Poller.waitUntilFalse(isLoaderVisible());
        return this;
    }

    /**
     * By clicking on this button, all the available filters will be displayed
     *
     * @return the modified AuditPage based on the click on the More button.
     */
    public AuditPage clickMoreButton() {
        // Returns straight after the click, without waiting for the extra filters to render.
        elementFinder.find(By.cssSelector("[data-testid=show-more-filters-btn]")).click();
        return this;
    }

    public AuditPage enterTextInSearchBox(String text) {
        searchBox.type(text);
        return this;
    }

    public AuditFilter<AuditPage> getSummaryFilter() {
        // AuditFilter is bound with this page and the injected container, matching its (page,
        // container) constructor.
        return pageBinder.bind(AuditFilter.class, this, summaryFilter);
    }

    public TimedQuery<List<AuditRow>> getAuditRows() {
        // Rows whose data-testid contains "supplementary" are the expanded detail rows; excluding
        // them makes each AuditRow a main event row, and AuditRow.getExpandRow finds the detail
        // row again from its testid.
        By rowSelector = By.cssSelector("tr[data-testid*=audit-log-events--row]:not([data-testid*=supplementary])");
        // Each evaluation finds and binds the rows afresh, with PAGE_LOAD as the default timeout.
        return forSupplier(timeouts, () -> elementFinder.findAll(rowSelector)
                .stream()
                .map(e -> pageBinder.bind(AuditRow.class, e, this))
                .collect(toImmutableList()), PAGE_LOAD);
    }

    public AuditFilter<AuditPage> getCategoryFilter() {
        return pageBinder.bind(AuditFilter.class, this, categoryFilter);
    }

    /**
     * Compares the summary by exact, case-sensitive equality, not by substring, and takes the
     * first matching row in table order; yields null when no row matches, which a poll treats as
     * not yet present.
     */
    public TimedQuery<AuditRow> getLatestRowContaining(String summary) {
        return forSupplier(timeouts, () -> getAuditRows().now().stream()
                .filter(ar -> ar.getSummary().equals(summary))
                .findFirst()
                .orElse(null));
    }

    /**
     * Same as getLatestRowContaining, but any Matcher decides which row counts.
     */
    public TimedQuery<AuditRow> getLatestRowMatching(Matcher<AuditRow> auditRowMatcher) {
        return forSupplier(timeouts,
                () -> getAuditRows().now().stream().filter(auditRowMatcher::matches).findFirst().orElse(null));
    }

    public PageElement getNextPageButton() {
        return elementFinder.find(By.cssSelector("button[aria-label='Next']"));
    }

    /**
     * Page selectors are the buttons carrying a page attribute.
     */
    public TimedQuery<List<PageElement>> getPageSelectors() {
        return forSupplier(timeouts, () -> elementFinder.findAll(By.cssSelector("button[page]")));
    }

    public PageElement getPreviousPageButton() {
        return elementFinder.find(By.cssSelector("button[aria-label='Previous']"));
    }

    public AuditFilter<AuditPage> getUserFilter() {
        return pageBinder.bind(AuditFilter.class, this, userFilter);
    }

    @SafeVarargs
    public final AuditPage waitForEventsAudited(Matcher<AuditRow>... matchers) {
        // if the events don't show up in time, keep reloading the page until they do
        if (!Conditions.forMatcher(getAuditRows(), hasItems(matchers)).byDefaultTimeout()) {
            // Reached only after the default timeout; hasItems needs every matcher to match some
            // row in any order, and each poll of reloadAuditRows refreshes the page, with
            // SLOW_PAGE_LOAD as that query's default timeout.
            Poller.waitUntil(reloadAuditRows(), hasItems(matchers));
        }
        return this;
    }

    public TimedCondition isLoaderVisible() {
        // Despite the name this checks presence, not visibility, and waits use the AJAX_ACTION
        // timeout.
        return Conditions.forSupplier(timeouts, loader::isPresent, AJAX_ACTION);
    }

    /**
     * Every evaluation refreshes the browser and then blocks in waitForContent, so a single poll
     * can take a whole page load.
     */
    private TimedQuery<List<AuditRow>> reloadAuditRows() {
        return forSupplier(timeouts, () -> {
            refresh();
            return waitForContent();
        }, SLOW_PAGE_LOAD);
    }

    /**
     * Wraps one select control; T lets selectItems and click return the concrete page type for
     * chaining.
     */
    public static class AuditFilter<T extends AuditPage> extends AbstractElementPageObject {
        private final T auditPage;

        public AuditFilter(@Nonnull T auditPage, @Nonnull PageElement container) {
            super(container);
            this.auditPage = requireNonNull(auditPage, "auditPage");
        }

        /**
         * Each evaluation clicks the control to open the menu before reading the options, so a
         * poll that retries also clicks again.
         */
        public TimedQuery<List<PageElement>> getMenuItems() {
            return forSupplier(timeouts, () -> {
                find(By.cssSelector("[class*=-select__control]")).click();
                return container.findAll(By.cssSelector("[class*=-select__menu-list] > div"));
            }, UI_ACTION);
        }

        public TimedQuery<List<PageElement>> getSelectedItems() {
            return forSupplier(timeouts, () -> container.findAll(By.cssSelector("[class*=-select__multi-value__label]")),
                    UI_ACTION);
        }

        /**
         * For each item, waits for a non-empty menu and clicks the first option whose text matches
         * ignoring case; an item with no matching option is passed over here, but the final wait
         * then fails.
         */
        public T selectItems(String... items) {
            for (String item : items) {
                List<PageElement> menuItems = Poller.waitUntil(getMenuItems(), not(empty()));
                // map is used only for its side effect: the option is clicked when one was found.
                menuItems.stream()
                        .filter(e -> e.getText().equalsIgnoreCase(item))
                        .findFirst()
                        .map(PageElement::click);
            }
            // The selected labels must then match exactly the given items, in the given order and
            // with no extras, so a filter that already held other selections fails the wait.
            Matcher<PageElement>[] itemMatchers = Arrays.stream(items)
                    .map(PageElementMatchers::withText)
                    .toArray(Matcher[]::new);
            Poller.waitUntil(getSelectedItems(), contains(itemMatchers));
            return auditPage;
        }

        public T click() {
            container.click();
            return auditPage;
        }
    }

    /**
     * Each navigation method reads any text it needs before clicking, because the click leaves the
     * page and the element can no longer be read.
     */
    public static class AffectedObject extends AbstractElementPageObject {

        public AffectedObject(@Nonnull PageElement container) {
            super(container);
        }

        public String getLink() {
            return container.getAttribute("href");
        }

        public String getText() {
            return container.getText();
        }

        public CommitPage goToCommit(String projectKey, String repoSlug, String commitId) {
            container.click();
            return pageBinder.bind(CommitPage.class, projectKey, repoSlug, commitId);
        }

        public GroupEditPage goToGroup() {
            container.click();
            return pageBinder.bind(GroupEditPage.class);
        }

        public ProjectOverviewPage goToProject() {
            String projectKey = container.getText();
            container.click();
            return pageBinder.bind(ProjectOverviewPage.class, projectKey);
        }

        public PullRequestOverviewPage goToPullRequest(String projectKey, String repoSlug) {
            // Drops the first three characters and parses the rest, so a text such as "PR#42"
            // gives 42; text shorter than three characters or a non-numeric rest throws.
            String pullRequestId = container.getText().substring(3);
            // Scrolled into view first so the click lands on the link.
            ElementUtils.scrollIntoView(container).click();
            return pageBinder.bind(PullRequestOverviewPage.class, projectKey, repoSlug, Integer.valueOf(pullRequestId));
        }

        public FileBrowserPage goToRepository(String projectKey) {
            String repoSlug = container.getText();
            container.click();
            return pageBinder.bind(FileBrowserPage.class, projectKey, repoSlug);
        }

        public UserProfilePage goToUser() {
            String userSlug = container.getText();
            container.click();
            return pageBinder.bind(UserProfilePage.class, userSlug);
        }
    }

    /**
     * Cells are read by index: 1 timestamp, 2 user, 3 category, 4 summary.
     */
    public static class AuditRow extends AbstractElementPageObject {
        private static final String EXPAND_BUTTON_CLOSED_LABEL = "Expand more information";
        private final AuditPage auditPage;

        public AuditRow(PageElement element, AuditPage auditPage) {
            super(element);
            this.auditPage = auditPage;
        }

        /**
         * The username is read before the click because the bound profile page needs it after the
         * row is gone.
         */
        public UserProfilePage clickUser() {
            String username = getUsername();
            find(By.cssSelector("[data-testid=audit-log-events--cell-2]")).find(By.tagName("a")).click();
            return pageBinder.bind(UserProfilePage.class, username);
        }

        /**
         * Clicks only while the label shows the collapsed state, so calling expand twice does not
         * collapse the row again.
         */
        public void expand() {
            PageElement expandButton = find(By.cssSelector("[data-testid*=toggle-expand]"));
            if (EXPAND_BUTTON_CLOSED_LABEL.equals(expandButton.getAttribute("aria-label"))) {
                expandButton.click();
            }
        }

        /**
         * Searches only inside the main row; objects shown after expanding come from
         * getMoreAffectedObjects.
         */
        public List<AffectedObject> getAffectedObjects() {
            return container.findAll(By.cssSelector(".audit-log-view-affected-object-item"))
                    .stream()
                    .map(e -> pageBinder.bind(AffectedObject.class, e))
                    .collect(toList());
        }

        public String getCategory() {
            return find(By.cssSelector("[data-testid=audit-log-events--cell-3]")).getText();
        }

        public PageElement getExpandRow() {
            // The detail row's testid is the row's own testid plus "-supplementary", e.g.
            // "audit-log-events--row-5" gives
            // "tr[data-testid=audit-log-events--row-5-supplementary]"; it is searched from the
            // page because it is a sibling, not inside the row.
            String cssSelector = format("tr[data-testid=%s-supplementary]", container.getAttribute("data-testid"));
            return auditPage.elementFinder.find(By.cssSelector(cssSelector));
        }

        public List<AffectedObject> getMoreAffectedObjects() {
            // Expanding first makes the detail row present before it is searched.
            expand();
            return getExpandRow().findAll(By.cssSelector(".audit-log-view-affected-object-item"))
                    .stream()
                    .map(e -> pageBinder.bind(AffectedObject.class, e))
                    .collect(toList());
        }

        public String getSummary() {
            return find(By.cssSelector("[data-testid=audit-log-events--cell-4]")).getText();
        }

        public String getTimestamp() {
            return find(By.cssSelector("[data-testid=audit-log-events--cell-1]")).getText();
        }

        public String getUsername() {
            return find(By.cssSelector("[data-testid=audit-log-events--cell-2]")).getText();
        }
    }
}
