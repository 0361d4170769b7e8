/*
 * Page object for one commit's diff, addressed by project key, repository slug and commit. When
 * PageBinder binds the page, it runs diffLoaded, which blocks until the diff view is marked fully
 * loaded. The other methods act on the diff-options dropdown and the file tree.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.DiffSelectionDropdown;

import org.openqa.selenium.By;

public class BaseCommitDiffPage extends BaseRepositoryPage
{

    @SuppressWarnings("unused")
    @ElementBy(id = "diff-options-dropdown-trigger")
    protected PageElement dropdown;
    @ElementBy(className = "collapse-file-tree")
    protected PageElement collapseFileTreeButton;

    protected final String commit;

    public BaseCommitDiffPage(String projectKey, String slug, String commit)
    {
        super(projectKey, slug);
        this.commit = commit;
    }

    @Override
    public String getUrl()
    {
        // For project "PRJ", slug "repo" and commit "abc123", this gives
        // "/projects/PRJ/repos/repo/commits/abc123".
        return "/projects/" + projectKey + "/repos/" + slug + "/commits/" + commit;
    }

    public DiffSelectionDropdown openDropdownSelector()
    {
        // Binds the dropdown page object to the trigger element, then opens it and returns
        // whatever open() returns.
        return pageBinder.bind(
                DiffSelectionDropdown.class, dropdown
        ).open();
    }

    @WaitUntil
    public void diffLoaded()
    {
        Poller.waitUntilTrue(isFullyLoaded());
    }

    public TimedCondition isFullyLoaded()
    {
        // Uses the component-load timeout rather than the default one. The condition becomes true
        // only once the diff-view element carries the fully-loaded class.
        return content.withTimeout(TimeoutType.COMPONENT_LOAD)
                .find(By.className("diff-view"))
                .timed().hasClass("fully-loaded");
    }

    public String getCommit()
    {
        return commit;
    }

    public void collapseFileTree()
    {
        collapseFileTreeButton.click();
        try
        {
            // Blocks for a fixed 500 ms after the click; an interrupt ends the pause early and is
            // not rethrown.
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {
        }
    }
}
