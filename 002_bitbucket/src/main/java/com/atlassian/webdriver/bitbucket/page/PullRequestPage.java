/*
 * Page object for a single pull request in a repository. Its fields are bound to parts of the page
 * by CSS selector. Its methods read the header and branch details, or return typed wrappers for
 * toolbar and "more"-menu buttons, each of which carries a supplier for the page or dialog it
 * should bind next. A pull request id of 0 means "unknown": doWait then reads the id from the
 * browser URL before the base wait runs. The switchTo methods scroll up, click a tab and bind the
 * matching subpage with the same project, repo and id.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementActions;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.element.Avatar;
import com.atlassian.webdriver.bitbucket.element.PullRequestDeclineDialog;
import com.atlassian.webdriver.bitbucket.element.PullRequestDeleteDialog;
import com.atlassian.webdriver.bitbucket.element.PullRequestEditDialog;
import com.atlassian.webdriver.bitbucket.element.PullRequestMergeConfirmDialog;
import com.atlassian.webdriver.bitbucket.element.PullRequestRemoveSelfDialog;
import com.atlassian.webdriver.bitbucket.element.PullRequestTabs;
import com.atlassian.webdriver.bitbucket.element.TabItem;
import com.atlassian.webdriver.bitbucket.element.activity.MergeButton;
import com.atlassian.webdriver.bitbucket.element.activity.ToolbarButton;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.KeyboardShortcuts;
import com.google.common.base.Supplier;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page object for pull-requests
 */
public abstract class PullRequestPage<T extends PullRequestPage<T>> extends BaseRepositoryPage
{
    private static final Logger log = LoggerFactory.getLogger(PullRequestPage.class);

    /**
     * Protected so subclasses can reach the tab strip directly.
     */
    @ElementBy (cssSelector = ".content-body .aui-page-panel-content > .aui-tabs")
    protected PullRequestTabs pullRequestTabs;

    @ElementBy (cssSelector = ".pull-request-content .author-avatar-item .user-avatar")
    private Avatar authorAvatar;

    @ElementBy (cssSelector = ".pull-request-content .author")
    private PageElement authorField;

    @ElementBy (cssSelector = ".pull-request-more-trigger")
    private PageElement moreButton;

    @ElementBy (cssSelector = ".ref-name-from")
    private PageElement sourceBranchLozengeName;

    @ElementBy (cssSelector = ".ref-name-to")
    private PageElement targetBranchLozengeName;

    @ElementBy (cssSelector = ".pull-request-header h2")
    private PageElement titleField;

    @ElementBy (cssSelector = ".pull-request-header h2 a")
    private PageElement titleLink;

    @ElementBy (cssSelector = "#edit-pull-request-dialog")
    private PageElement editDialog;

    @Inject
    private PageElementActions actions;

    /**
     * Not final, because doWait fills it in from the URL when the constructor was given 0.
     */
    private long pullRequestId;

    public PullRequestPage(String projectKey, String slug, long pullRequestId)
    {
        super(projectKey, slug);
        this.pullRequestId = pullRequestId;
    }

    public void addSelfAsReviewer()
    {
        // Turns off transition animations before the click so the button and the later click do
        // not act on moving elements.
        ElementUtils.disableTransitionAnimations(javascriptExecutor);
        getAddSelfButton().clickButton();
        // After the button click, moves the pointer to an h2 heading and clicks there.
        actions.moveToElement(elementFinder.find(By.tagName("h2"))).click().perform();
    }

    public boolean canEdit()
    {
        // Checks only that the "edit" entry exists in the more menu, not that it is visible, so
        // the menu does not have to be opened first.
        return content.find(getMoreButtonSelector("edit")).isPresent();
    }

    @Override
    public void doWait()
    {
        if (pullRequestId == 0)
        {
            // The page was constructed without a known PR id, so parse it from the current URL
            String url = driver.getCurrentUrl();
            try
            {
                // For example, ".../pull-requests/42/overview" gives "42/overview", which splits
                // to "42". With no "/pull-requests/" in the URL, substringAfter returns "",
                // parseLong throws, the warning is logged and the id stays 0.
                pullRequestId = Long.parseLong(StringUtils.substringAfter(url, "/pull-requests/").split("/")[0]);
            }
            catch (NumberFormatException e)
            {
                log.warn("Error parsing pull request id in {}", url, e);
            }
        }

        // The id is parsed before the base wait, so it is already set when that wait runs and
        // after it returns.
        super.doWait();
    }

    public void editWithShortcut()
    {
        KeyboardShortcuts.editPullRequest(body);
    }

    public ToolbarButton<T> getAddSelfButton()
    {
        // The compound class selects the .aui-button inside the .add-self element, giving
        // ".pull-request-actions .add-self .aui-button".
        return getToolbarButton("add-self .aui-button", noSpinner());
    }

    public ToolbarButton<T> getApproveButton()
    {
        return getToolbarButton("approve", noSpinner());
    }

    public ToolbarButton<PullRequestDeclineDialog<T>> getDeclineButton()
    {
        // The supplier is a lambda and binds the decline dialog with this page only when it is
        // called, not when the button is created.
        return getToolbarButtonInMore("decline", () -> pageBinder.bind(PullRequestDeclineDialog.class, By.id("pull-request-decline-dialog"), TimeoutType.DIALOG_LOAD, this));
    }

    public ToolbarButton<PullRequestDeleteDialog> getDeleteButton()
    {
        // The delete dialog gets the project key and slug rather than this page.
        return getToolbarButtonInMore("delete", () -> pageBinder.bind(PullRequestDeleteDialog.class, By.id("pull-request-delete-dialog"), TimeoutType.DIALOG_LOAD, projectKey, slug));
    }

    public TabItem getDiffTab()
    {
        return pullRequestTabs.getTab("Diff");
    }

    public ToolbarButton<PullRequestEditDialog<T>> getEditButton()
    {
        return getToolbarButtonInMore("edit", () -> pageBinder.bind(PullRequestEditDialog.class, By.id("edit-pull-request-dialog"), TimeoutType.DIALOG_LOAD, this));
    }

    public PageElement getEditDialog()
    {
        return editDialog;
    }

    public String getFullSourceName()
    {
        // Reads the lozenge's "original-title" attribute, not its visible text.
        return sourceBranchLozengeName.getAttribute("original-title");
    }

    public MergeButton<T> getMergeButton()
    {
        final By locator = getToolbarButtonSelector("merge-button");
        // The cast gives the lambda a functional interface type; it is passed among bind's plain
        // Object arguments, so without the cast it would not compile.
        return pageBinder.bind(MergeButton.class, locator, TimeoutType.DEFAULT, this, (Supplier<PullRequestMergeConfirmDialog>) () -> pageBinder.bind(PullRequestMergeConfirmDialog.class, By.id("pull-request-merge-dialog"), TimeoutType.DIALOG_LOAD, this));
    }

    public ToolbarButton<T> getNeedsWorkButton()
    {
        // Matches an element that has both the aui-button and needs-work classes, inside the
        // actions bar.
        return getToolbarButton("aui-button.needs-work", noSpinner());
    }

    public long getPullRequestId()
    {
        return pullRequestId;
    }

    public String getPullRequestAuthor()
    {
        return authorField.getText();
    }

    public Avatar getPullRequestAuthorAvatar()
    {
        return authorAvatar;
    }

    public String getPullRequestTitle()
    {
        return titleField.getText();
    }

    public String getPullRequestTitleJiraIssueKey()
    {
        // Waits until the title contains a link, so the call fails on the poller timeout when the
        // title has no link.
        Poller.waitUntilTrue(titleLink.timed().isPresent());
        return titleLink.getAttribute("data-issue-keys");
    }

    public PullRequestRemoveSelfDialog getRemoveSelfDialog()
    {
        ElementUtils.disableTransitionAnimations(javascriptExecutor);
        // Clicks the viewer's own avatar, which is expected to open the remove-self dialog bound
        // on the next line.
        actions.moveToElement(content.find(By.className("self-avatar"))).click().perform();

        return pageBinder.bind(PullRequestRemoveSelfDialog.class, PullRequestPage.this);
    }

    public ToolbarButton<T> getReopenButton()
    {
        return getToolbarButton("reopen-button", noSpinner());
    }

    public String getSourceBranch()
    {
        return sourceBranchLozengeName.find(By.cssSelector(".branch-name")).getText();
    }

    public String getTargetBranch()
    {
        return targetBranchLozengeName.find(By.cssSelector(".branch-name")).getText();
    }

    @Override
    public String getUrl()
    {
        // With an id of 0 this builds a URL ending in "/pull-requests/0", so the id should be
        // known or parsed first.
        return "/projects/" + projectKey + "/repos/" + slug + "/pull-requests/" + String.valueOf(pullRequestId);
    }

    public ToolbarButton getWatchButton()
    {
        // Returns a raw ToolbarButton; the supplier yields this page.
        return getToolbarButtonInMore("watch", noSpinner());
    }

    public boolean isAddSelfButtonPresent()
    {
        return content.find(getToolbarButtonSelector("add-self .aui-button")).isPresent();
    }

    public PullRequestCommitDiffPage switchToCommitDiff(final String commit)
    {
        scrollToTop();
        pullRequestTabs.clickDiffTab();
        // The Diff tab is clicked and the commit is only passed to the bound page, so that page's
        // own wait decides when the commit's diff is shown.
        return pageBinder.bind(PullRequestCommitDiffPage.class, projectKey, slug, pullRequestId, commit);
    }

    public PullRequestCommitsPage switchToCommits()
    {
        scrollToTop();
        pullRequestTabs.clickCommitsTab();
        final PullRequestCommitsPage page = pageBinder.bind(PullRequestCommitsPage.class, projectKey, slug, pullRequestId);
        // Unlike the other switch methods, this one also waits for the commits table before
        // returning.
        page.waitUntilCommitsTableLoaded();
        return page;
    }

    public PullRequestEffectiveDiffPage switchToEffectiveDiff()
    {
        scrollToTop();
        pullRequestTabs.clickDiffTab();
        return pageBinder.bind(PullRequestEffectiveDiffPage.class, projectKey, slug, pullRequestId);
    }

    public PullRequestIterativeDiffPage switchToIterativeDiff(final String since, final String until)
    {
        scrollToTop();
        pullRequestTabs.clickDiffTab();
        return pageBinder.bind(PullRequestIterativeDiffPage.class, projectKey, slug, pullRequestId, since, until);
    }

    public PullRequestOverviewPage switchToOverview()
    {
        scrollToTop();
        pullRequestTabs.clickOverviewTab();
        return pageBinder.bind(PullRequestOverviewPage.class, projectKey, slug, pullRequestId);
    }

    /**
     * Runs when the page is bound, after the header appears.
     */
    @WaitUntil
    public void waitUntilPageLoaded()
    {
        // Wait for the header, then make sure the activity spinner has gone
        Poller.waitUntilTrue(this.elementFinder.find(By.className("pull-request-header")).timed().isPresent());
        // The supplier counts spinner children again on every poll, so the wait ends once none are
        // left in the activity area.
        Poller.waitUntilFalse("The spinner is no longer active", Conditions.forSupplier(() ->
                this.elementFinder.findAll(By.cssSelector(".pull-request-activity-content .spinner > div")).size() > 0));
    }

    private By getMoreButtonSelector(final String buttonDataAction)
    {
        // For example, "edit" gives "#pull-request-header-more button[data-action='edit']".
        return By.cssSelector("#pull-request-header-more button[data-action='" + buttonDataAction + "']");
    }

    private <X> ToolbarButton<X> getToolbarButton(final String buttonClass, final Supplier<X> supplier)
    {
        final By locator = getToolbarButtonSelector(buttonClass);
        return pageBinder.bind(ToolbarButton.class, locator, TimeoutType.DEFAULT, this, supplier);
    }

    private <X> ToolbarButton<X> getToolbarButtonInMore(final String buttonDataAction, final Supplier<X> supplier)
    {
        // Opens the more menu only when it is hidden, so a second call does not click the trigger
        // again.
        if (!body.find(By.cssSelector("#pull-request-header-more")).isVisible())
        {
            moreButton.click();
        }
        final By locator = getMoreButtonSelector(buttonDataAction);
        return pageBinder.bind(ToolbarButton.class, locator, TimeoutType.DEFAULT, this, supplier);
    }

    private By getToolbarButtonSelector(final String buttonClass)
    {
        // The argument is appended after a dot, so "approve" gives ".pull-request-actions
        // .approve".
        return By.cssSelector(".pull-request-actions ." + buttonClass);
    }

    private Supplier<T> noSpinner()
    {
        // Unchecked cast: it holds only while a subclass passes itself as T.
        return () -> (T) PullRequestPage.this;
    }
}
