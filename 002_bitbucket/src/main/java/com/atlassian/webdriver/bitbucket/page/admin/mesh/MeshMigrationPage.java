/*
 * Mesh repository migration admin page. It offers a search box, project and status filter
 * selectors bound over their container elements, and the repository table rows as a timed query of
 * RepositoryRow. The search methods return the page for chaining, so a caller can clear, type,
 * then poll getRepositories until the filtered rows settle.
 */
package com.atlassian.webdriver.bitbucket.page.admin.mesh;

import com.atlassian.bitbucket.util.MoreCollectors;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Queries;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.page.admin.BitbucketAdminPage;

import java.util.List;

import org.openqa.selenium.By;

public class MeshMigrationPage extends BitbucketAdminPage {

    @ElementBy(id = "migration-search-filter")
    private PageElement repoNameSearchFilter;

    @ElementBy(id = "repository-migration-container")
    private PageElement container;

    @ElementBy(id = "search-filter")
    private PageElement searchBox;

    @ElementBy(className = "migration-select-filter")
    private PageElement projectFilter;

    @ElementBy(className = "migration-status-select-filter")
    private PageElement statusFilter;

    public MeshMigrationPage() {
        // default no argument constructor
    }

    public MeshMigrationPage(String webSudoPassword) {
        super(webSudoPassword);
    }

    @Override
    public String getUrl() {
        return "/admin/git/mesh/migrations";
    }

    /**
     * Typing adds to whatever the box already holds; call clearTextInSearchBox first to replace
     * the text.
     */
    public MeshMigrationPage enterTextInSearchBox(final String text) {
        searchBox.type(text);
        return this;
    }

    public MeshMigrationPage clearTextInSearchBox() {
        searchBox.clear();
        return this;
    }

    public TimedQuery<List<RepositoryRow>> getRepositories() {
        // Each evaluation re-reads only the tbody rows inside the container, leaving out header
        // rows. A caller can poll it, for example with Poller.waitUntil(getRepositories(),
        // iterableWithSize(2)), after a filter change.
        return Queries.forSupplier(
                timeouts,
                () -> container
                        .findAll(By.cssSelector("table > tbody > tr"))
                        .stream()
                        .map(RepositoryRow::new)
                        .collect(MoreCollectors.toImmutableList()));
    }

    public AsyncProjectSelector getProjectSelector() {
        // Binds a new selector over the project filter element on each call.
        return pageBinder.bind(AsyncProjectSelector.class, projectFilter);
    }

    public MigrationStatusSelector getMigrationStatusSelector() {
        // Binds a new selector over the status filter element on each call.
        return pageBinder.bind(MigrationStatusSelector.class, statusFilter);
    }
}
