/*
 * Page object for creating a pull request in a repository identified by project key and slug.
 * Source and target are chosen through selector widgets that are bound on each request, continue
 * reveals the form, and change can be clicked to alter the branches; the collapsed branches are
 * exposed as ref lozenges. Submitting goes through the FormPage base, which yields an overview
 * page on success or this page when errors are expected. Build-status icons for either side are
 * bound only once they are visible.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.BuildStatusIcon;
import com.atlassian.webdriver.bitbucket.element.CommitList;
import com.atlassian.webdriver.bitbucket.element.PullRequestDetails;
import com.atlassian.webdriver.bitbucket.element.RefLozenge;
import com.atlassian.webdriver.bitbucket.element.SearchableSelector;
import com.atlassian.webdriver.bitbucket.element.SourceTargetSelector;

import java.util.List;

import org.openqa.selenium.By;

@Deprecated
public class PullRequestCreatePage extends FormPage<PullRequestOverviewPage, FileBrowserPage>
{
    /**
     * Both values build the URL and are passed as URL bindings on every submit.
     */
    private final String projectKey;
    private final String slug;

    @ElementBy (className = "pull-request-details")
    private PullRequestDetails details;

    @ElementBy (id = "submit-form")
    private PageElement submitButton;

    @ElementBy (id = "show-create-pr-button")
    private PageElement continueButton;

    @ElementBy (cssSelector = ".branch-change.show-hide-button")
    private PageElement changeButton;

    @ElementBy (className = "commits-table", pageElementClass = CommitList.class)
    private CommitList commitList;

    @ElementBy (cssSelector = ".aui-lozenge.source-branch")
    private RefLozenge sourceBranch;

    @ElementBy (cssSelector = ".aui-lozenge.target-branch")
    private RefLozenge targetBranch;

    public PullRequestCreatePage(String projectKey, String slug)
    {
        this.projectKey = projectKey;
        this.slug = slug;
    }

    @Override
    public String getUrl()
    {
        return String.format("/projects/%s/repos/%s/pull-requests?create", projectKey, slug);
    }

    public PullRequestDetails getDetails()
    {
        return details;
    }

    public boolean canCreate()
    {
        return submitButton.isEnabled();
    }

    public SearchableSelector getSourceRepositorySelector()
    {
        // Binds a new SourceTargetSelector on every call instead of holding one as a field; the
        // other three selector getters do the same.
        return pageBinder.bind(SourceTargetSelector.class).getSourceRepositorySelector();
    }

    public SearchableSelector getSourceBranchSelector()
    {
        return pageBinder.bind(SourceTargetSelector.class).getSourceBranchSelector();
    }

    public SearchableSelector getTargetRepositorySelector()
    {
        return pageBinder.bind(SourceTargetSelector.class).getTargetRepositorySelector();
    }

    public SearchableSelector getTargetBranchSelector()
    {
        return pageBinder.bind(SourceTargetSelector.class).getTargetBranchSelector();
    }

    public RefLozenge getCollapsedSourceBranch()
    {
        return sourceBranch;
    }

    public RefLozenge getCollapsedTargetBranch()
    {
        return targetBranch;
    }

    public PullRequestCreatePage clickContinue()
    {
        continueButton.click();
        return this;
    }

    public PullRequestCreatePage clickChange()
    {
        changeButton.click();
        return this;
    }

    public boolean isShowingPRForm()
    {
        // The form counts as shown whenever the continue button is not visible.
        return !continueButton.isVisible();
    }

    public CommitList getCommitList()
    {
        return commitList;
    }

    @Override
    public PullRequestCreatePage clickSubmitExpectingErrors(Object... urlBindings)
    {
        // The caller's urlBindings are not used; projectKey and slug are passed instead, and the
        // base result is cast back to this page type.
        return (PullRequestCreatePage) super.clickSubmitExpectingErrors(projectKey, slug);
    }

    @Override
    public PullRequestOverviewPage clickSubmit(Object... urlBindings)
    {
        // Likewise binds the resulting overview page with projectKey, slug and 0 in place of the
        // caller's arguments.
        return super.clickSubmit(projectKey, slug, 0);
    }

    public List<String> getTitleFieldErrors()
    {
        // Error messages the form shows for the title field.
        return form.getFieldErrors("title");
    }

    public BuildStatusIcon getSourceBuildIcon()
    {
        return getBuildStatusIcon("source");
    }

    public BuildStatusIcon getTargetBuildIcon()
    {
        return getBuildStatusIcon("target");
    }

    private BuildStatusIcon getBuildStatusIcon(final String selector)
    {
        // For "source" the selector becomes "#build-status-source-selector .build-icon"; "target"
        // gives the matching target selector.
        final PageElement icon = elementFinder.find(By.cssSelector("#build-status-" + selector + "-selector .build-icon"));

        // Binding happens only after the icon is visible; the poll fails with an error if it never
        // appears within its timeout.
        Poller.waitUntilTrue(icon.timed().isVisible());

        return pageBinder.bind(BuildStatusIcon.class, icon);
    }
}
