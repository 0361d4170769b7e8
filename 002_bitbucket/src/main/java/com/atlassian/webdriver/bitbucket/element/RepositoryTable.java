/*
 * Base page object for a repository table that loads more rows as the document is scrolled. The
 * row type R either comes from the concrete subclass's generic type argument, through the locator
 * constructor, or is passed in directly. getRepositories() binds each table row to R,
 * findRepositoryByName() scans those rows by link text, and scrollToRepository() alternates that
 * scan with scroll-triggered loads until the repository appears or its limit runs out.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.Locators;

import jakarta.annotation.Nonnull;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;

/**
 * A table displaying a list of repositories.
 */
public abstract class RepositoryTable<R extends RepositoryTable.RepositoryRow> extends LegacyElementPageObject {

    private final Class<R> rowClass;

    @SuppressWarnings("unchecked")
    public RepositoryTable(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
        // Reads the first type argument of the direct superclass, so class MyTable extends
        // RepositoryTable<MyRow> gives MyRow.class; a raw superclass or a type variable in that
        // position causes a ClassCastException here.
        rowClass = (Class<R>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected RepositoryTable(@Nonnull PageElement pageElement, @Nonnull Class<R> rowClass) {
        super(pageElement);
        this.rowClass = Objects.requireNonNull(rowClass, "rowClass");
    }

    /**
     * Scrolls down until we have loaded a repository with the given name, then returns the row.
     * Throws an exception if no such repository can be found after 20 page loads.
     *
     * @param repositoryName the name of the repository to find
     * @return the row for the given repository
     */
    public R scrollToRepository(String repositoryName) {
        // Try to find the repo for up to 20 pages.
        for (int attempts = 0; attempts < 20 ; attempts++) {
            // Each round rescans every row loaded so far, starting from the top of the table.
            R repository = findRepositoryByName(repositoryName);
            if (repository != null) {
                return repository;
            }
            loadNextPage();
        }
        throw new AssertionError("Could not find repository: " + repositoryName);
    }

    public R findRepositoryByName(String repositoryName) {
        for (R row : getRepositories()) {
            // Exact, case-sensitive match on the link text; the first matching row wins, and null
            // is returned when no row matches.
            if (row.getRepositoryName().equals(repositoryName)) {
                return row;
            }
        }
        return null;
    }

    public List<R> getRepositories() {
        return findAll(Locators.tableRow(), rowClass);
    }

    private void loadNextPage() {
        ElementUtils.waitUntilUpdated(this, new Runnable() {
            public void run() {
                // The scroll is the only action used to bring in more rows.
                ElementUtils.scrollDocument(RepositoryTable.this);
            }
        });
    }

    public static class RepositoryRow extends LegacyElementPageObject {

        /**
         * The lookbehind takes the path segment that follows "/repos/", so
         * ".../projects/PRJ/repos/my-repo/browse" gives "my-repo"; the match stops at the next
         * slash.
         */
        private static final Pattern REPO_SLUG = Pattern.compile("(?<=/repos/)([^/]+)");

        public RepositoryRow(@Nonnull PageElement pageElement) {
            super(pageElement);
        }

        public RepositoryRow(By locator, TimeoutType timeoutType) {
            super(locator, timeoutType);
        }

        public RepositoryRow(WebDriverLocatable locatable, TimeoutType timeoutType) {
            super(locatable, timeoutType);
        }

        protected PageElement getNameColumn() {
            // The name column is the row's first td cell; both the name and the slug come from the
            // first link inside it.
            return findAll(By.tagName("td")).get(0);
        }

        public String getRepositoryName() {
            return getRepositoryLink().getText();
        }

        public String getRepositorySlug() {
            String url = getRepositoryLink().getUrl();
            Matcher urlMatcher = REPO_SLUG.matcher(url);
            // If the URL has no "/repos/" segment, nothing matches and a RuntimeException is
            // thrown instead of returning a value.
            if(urlMatcher.find()) {
                return urlMatcher.group();
            } else {
                throw new RuntimeException("The repository URL format has changed. Please update the pattern.");
            }
        }

        protected LinkElement getRepositoryLink() {
            return getNameColumn().find(By.tagName("a"), LinkElement.class);
        }
    }
}
