/*
 * Base for pages that list build results for a repository or pull request. The optional at value
 * is stored for subclasses to place in their URLs. getRows waits for the loading spinner to go
 * away, then wraps each build-row element in a BuildResultRow.
 */
package com.atlassian.webdriver.bitbucket.page.builds;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.element.builds.BuildResultRow;
import com.atlassian.webdriver.bitbucket.page.BaseRepositoryPage;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

public abstract class AbstractBuildsPage extends BaseRepositoryPage
{
    /**
     * May be null; subclasses leave it out of the URL when it is blank.
     */
    protected final String at;

    public AbstractBuildsPage(String projectKey, String repoSlug, String at)
    {
        super(projectKey, repoSlug);
        this.at = at;
    }

    public AbstractBuildsPage(String projectKey, String repoSlug)
    {
        this(projectKey, repoSlug, null);
    }

    public List<BuildResultRow> getRows()
    {
        // Waits until the spinner is no longer visible, so rows are not read while the list is
        // still loading.
        Poller.waitUntilFalse(elementFinder.find(By.className("builds-list-spinner")).timed().isVisible());
        return elementFinder.findAll(By.className("build-row")).stream().map(element -> new BuildResultRow(elementFinder, element)).collect(Collectors.toList());
    }

    public PageElement getBuildServerAuthorizationSuccessfulFlag()
    {
        return elementFinder.find(By.cssSelector("[data-testid=\"build-server-authorization-successful-notification\"]"));
    }

    public PageElement getActionSuccessfulFlag(String buildKey, String actionId)
    {
        // The test id joins the action id and then the build key; for example, action rerun and
        // build key B1 give build-action-success-rerun-B1.
        return elementFinder.find(By.cssSelector("[data-testid=\"build-action-success-" + actionId + "-" + buildKey + "\"]"));
    }
}
