/*
 * Drives the repositories menu in the page header, where a trigger opens a container holding a
 * recent-repositories section and a link to the public repository list. Every helper looks up its
 * section again under the container on each call, so nothing found earlier is reused. open()
 * clicks the trigger and blocks until isOpen() holds; openPublicRepositories() only waits, so the
 * menu must already be opening. Recent entries are bound through the injected PageBinder into
 * RecentRepo objects, whose open() clicks the entry and binds the repository page the caller
 * names.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.bitbucket.util.Chainable;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.bitbucket.page.BaseRepositoryPage;
import com.atlassian.webdriver.bitbucket.page.PublicRepositoryListPage;
import com.google.common.base.Supplier;

import jakarta.annotation.Nonnull;
import jakarta.inject.Inject;

import java.util.Objects;

import org.openqa.selenium.By;

public class RecentReposDropdown {

    @ElementBy(id = "com.atlassian.bitbucket.server.bitbucket-server-web-fragments-repositories-menu")
    protected PageElement container;

    @ElementBy(id = "repositories-menu-trigger")
    protected PageElement trigger;

    @Inject
    protected PageBinder pageBinder;
    @Inject
    protected Timeouts timeouts;


    @Nonnull
    public TimedQuery<Boolean> hasRecentRepositories() {
        // True while the "no-recent-repos" marker is absent, so callers should wait for isOpen()
        // first to get a meaningful answer.
        return Conditions.not(getNoRecentReposIndicator().timed().isPresent());
    }

    @Nonnull
    public TimedCondition isOpen() {
        // Both parts must hold, so a visible menu that still shows the loading indicator counts as
        // not open, which keeps reads away from a half-loaded list.
        return Conditions.and(container.timed().isVisible(),
                Conditions.not(getLoadingRecentRepositoriesIndicator().timed().isVisible()));
    }

    @Nonnull
    public RecentReposDropdown open() {
        trigger.click();
        // If the menu was already open, this click closes it and the wait then fails on timeout;
        // use toggle() to close or flip the menu without waiting.
        Poller.waitUntilTrue(isOpen());
        return this;
    }

    @Nonnull
    public PublicRepositoryListPage openPublicRepositories() {
        // Nothing here clicks the trigger, so without an earlier open() or toggle() this wait
        // times out.
        Poller.waitUntilTrue(isOpen());
        getPublicRepositoriesListSection().find(By.tagName("a")).click();

        return pageBinder.bind(PublicRepositoryListPage.class);
    }

    @Nonnull
    public RecentReposDropdown toggle() {
        trigger.click();
        return this;
    }

    @Nonnull
    public TimedQuery<Iterable<RecentRepo>> getRecentRepositories() {
        // The supplier runs again on every poll, so each evaluation finds the current
        // ".repository-link" elements and binds a fresh RecentRepo list; the query follows list
        // changes until its timeout.
        return Queries.forSupplier(timeouts, new Supplier<Iterable<RecentRepo>>() {
            public Iterable<RecentRepo> get() {
                return Chainable.chain(getRecentRepositoriesSection().findAll(By.cssSelector(".repository-link")))
                        .transform(input -> pageBinder.bind(RecentRepo.class, input))
                        .toList();
            }
        });
    }

    @Nonnull
    protected PageElement getLoadingRecentRepositoriesIndicator() {
        return getRecentRepositoriesSection().find(By.className("loading-recent-repos"));
    }

    @Nonnull
    protected PageElement getNoRecentReposIndicator() {
        return getRecentRepositoriesSection().find(By.className("no-recent-repos"));
    }

    @Nonnull
    protected PageElement getRecentRepositoriesSection() {
        return container.find(By.className("recent-repositories-section"));
    }

    @Nonnull
    protected PageElement getPublicRepositoriesListSection() {
        return container.find(By.className("public-repo-list-link-section"));
    }

    /**
     * Wraps one ".repository-link" element; its data-project-key and data-repository-slug
     * attributes identify the repository it links to.
     */
    public static class RecentRepo {
        private final PageElement repoListItem;

        @Inject
        private PageBinder pageBinder;

        public RecentRepo(@Nonnull PageElement repoListItem) {
            // Rejects a null element at construction, so every later getter works on a real
            // element.
            this.repoListItem = Objects.requireNonNull(repoListItem, "repoListItem");
        }

        @Nonnull
        public String getProjectKey() {
            return repoListItem.getAttribute("data-project-key");
        }

        @Nonnull
        public String getRepoSlug() {
            return repoListItem.getAttribute("data-repository-slug");
        }

        @Nonnull
        public <RP extends BaseRepositoryPage> RP open(Class<RP> expectedRepositoryPage) {
            // The page class passed in must be the one the link leads to, since it is bound with
            // this item's project key and slug, read before the visit reorders the list.
            String projectKey = getProjectKey();
            String repoSlug = getRepoSlug();
            repoListItem.click();
            return pageBinder.bind(expectedRepositoryPage, projectKey, repoSlug);
        }
    }
}
