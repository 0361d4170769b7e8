/*
 * Drives the header quick search input. Typing a query with a trailing newline submits it and
 * binds the full SearchResultsPage. Typing without the newline binds a QuickSearchResultList that
 * shares the same input element: arrow keys go to that input, while result lookups and clicks are
 * scoped to the quick-search-dialog. Results are mapped into CommitItem and RepositoryItem values,
 * which compare by their data attributes and build the CSS selector used to click the matching
 * entry.
 */
package com.atlassian.webdriver.bitbucket.page.search;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.google.inject.Inject;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class QuickSearch {
    @Inject
    private PageBinder pageBinder;

    @ElementBy(id = "quick-search")
    private PageElement searchInput;

    public void click() {
        searchInput.click();
    }

    /**
     * Bypasses "Quick Search" entirely by just submitting the query to the backend
     * and returning the full results.
     *
     * @param query the search query
     * @return The page object for full code search results.
     */
    public SearchResultsPage quickCodeSearch(String query) {
        // Clearing first keeps text from an earlier query out of the new one.
        searchInput.clear();
        // The trailing newline acts as Enter, submitting the query to the full search instead of
        // waiting on dropdown results.
        searchInput.type(query + "\n");
        return pageBinder.bind(SearchResultsPage.class);
    }

    public QuickSearchResultList quickSearch(String query) {
        searchInput.clear();
        searchInput.type(query);
        // The input element is handed to the result list constructor so that its focus keys reach
        // the same field. Binding runs the list's @WaitUntil ready method, which blocks until a
        // result item is visible.
        return pageBinder.bind(QuickSearchResultList.class, searchInput);
    }

    public static class QuickSearchResultList {
        @ElementBy(id = "quick-search-dialog")
        protected PageElement quickSearchDialog;
        /**
         * Kept so that focusNext and focusPrevious type into the search field rather than into the
         * dialog.
         */
        private final PageElement searchInput;

        public QuickSearchResultList(PageElement searchInput) {
            this.searchInput = searchInput;
        }

        /**
         * Clicks on the item matching the given selector
         *
         * @param item The selector for the item to click
         * @return the search result list page, which may still have focus
         * @throws AssertionError if an item cannot be found with that selector
         */
        public QuickSearchResultList click(QuickSearchItem item) {
            // Each item's selector already starts with .quick-search-results, and it is searched
            // inside the dialog element.
            PageElement element = quickSearchDialog.find(By.cssSelector(item.getCssSelector()));
            // An explicit presence check gives a failure message naming the selector, rather than
            // failing later on the click.
            if (!element.isPresent()) {
                throw new AssertionError("Unable to find quick search item with css selector '" + item.getCssSelector() + "'");
            }
            element.click();
            return this;
        }

        public QuickSearchResultList focusNext() {
            // Moves the focused entry, which selectFocused then clicks by its focused class.
            searchInput.type(Keys.ARROW_DOWN);
            return this;
        }

        public QuickSearchResultList focusPrevious() {
            searchInput.type(Keys.ARROW_UP);
            return this;
        }

        public List<CommitItem> getCommitResults() {
            return getQuickSearchResults(".commit-link",
                    e -> new CommitItem(e.getAttribute("data-commit-id")));
        }

        public List<RepositoryItem> getRepositoryResults() {
            return getQuickSearchResults(".repository-link",
                    e -> new RepositoryItem(e.getAttribute("data-project-key"),
                            e.getAttribute("data-repository-slug")));
        }

        /**
         * The page binder calls this when the list is bound. It waits for any result item, not a
         * specific kind, so callers expecting commits or repositories should also call the
         * matching wait method.
         */
        @WaitUntil
        public void ready() {
            waitForQuickSearchResults(".quick-search-results li");
        }

        public void selectFocused() {
            // Clicks the anchor inside the entry carrying the focused class, as moved by focusNext
            // or focusPrevious.
            quickSearchDialog.find(By.cssSelector(".quick-search-results .focused > a")).click();
        }

        public void waitForCommitResults() {
            waitForQuickSearchResults(".quick-search-results li.commit");
        }

        public void waitForRepositoryResults() {
            waitForQuickSearchResults(".quick-search-results li.repository");
        }

        /**
         * findAll reads the elements present at call time without waiting. Results not yet
         * rendered are missed, and none gives an empty list, so a wait method should run first.
         */
        private <T> List<T> getQuickSearchResults(String cssSelector,
                                                  Function<PageElement, T> resultMapper) {
            List<PageElement> resultElements =
                    quickSearchDialog.findAll(By.cssSelector(cssSelector));
            return resultElements.stream().map(resultMapper).collect(Collectors.toList());
        }

        private void waitForQuickSearchResults(String cssSelector) {
            // Waits only until the first element matching the selector is visible; otherwise the
            // poll times out and throws.
            Poller.waitUntilTrue(quickSearchDialog.find(By.cssSelector(cssSelector)).timed().isVisible());
        }
    }

    public interface QuickSearchItem {
        String getCssSelector();
    }

    public static class CommitItem implements QuickSearchItem {
        private final String commitHash;

        public CommitItem(String commitHash) {
            this.commitHash = commitHash;
        }

        /**
         * Equality rests on the commit hash alone, so items returned by getCommitResults can be
         * compared with items built from known hashes.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CommitItem that = (CommitItem) o;
            return Objects.equals(commitHash, that.commitHash);
        }

        @Override
        public String getCssSelector() {
            // For hash abc123 this yields .quick-search-results li.commit
            // [data-commit-id="abc123"].
            return String.format(".quick-search-results li.commit [data-commit-id=\"%s\"]", commitHash);
        }

        @Override
        public int hashCode() {
            return Objects.hash(commitHash);
        }

        @Override
        public String toString() {
            return "CommitItem{" + "commitHash='" + commitHash + '\'' + '}';
        }
    }

    public static class RepositoryItem implements QuickSearchItem {
        private final String projectKey;
        private final String repoSlug;

        public RepositoryItem(String projectKey, String repoSlug) {
            this.projectKey = projectKey;
            this.repoSlug = repoSlug;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RepositoryItem that = (RepositoryItem) o;
            // Both the project key and the slug must match, because the same slug can appear under
            // different projects.
            return Objects.equals(projectKey, that.projectKey) &&
                    Objects.equals(repoSlug, that.repoSlug);
        }

        @Override
        public String getCssSelector() {
            // The slug fills the first placeholder and the key the second. For project PRJ and
            // slug repo this yields .quick-search-results li.repository
            // [data-repository-slug="repo"][data-project-key="PRJ"], which matches only an entry
            // carrying both attributes.
            return String.format(".quick-search-results li.repository [data-repository-slug=\"%s\"]"
                    + "[data-project-key=\"%s\"]", repoSlug, projectKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(projectKey, repoSlug);
        }

        @Override
        public String toString() {
            return "RepositoryItem{" + "projectKey='" + projectKey + '\'' + ", "
                    + "repoSlug='" + repoSlug + '\'' + '}';
        }
    }
}
