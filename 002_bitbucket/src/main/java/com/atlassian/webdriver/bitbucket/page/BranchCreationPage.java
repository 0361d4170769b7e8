/*
 * Drives the branch-creation form at the create-branch servlet, whose query string is fixed when
 * the page is constructed and can be assembled with the nested builder. Setters return this so a
 * test can chain repository, branch type, source ref and name choices, then call createBranch,
 * which submits the form and binds the file browser for the given project and repository. The
 * selector getters bind a new selector object around the injected trigger elements on every call.
 * Preview, issue-key and build-status methods only read what the form currently shows.
 */
package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.bitbucket.test.BuildStatusTestHelper;
import com.atlassian.bitbucket.test.TestContext;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.bitbucket.element.SearchableSelector;
import com.atlassian.webdriver.bitbucket.element.SimpleSelect;
import com.atlassian.webdriver.bitbucket.util.UrlUtils;

import org.openqa.selenium.By;

/**
 * Branch Creation page
 */
public class BranchCreationPage extends BitbucketPage
{
    @ElementBy(id = "repository-selector")
    private PageElement repositorySelectorTriggerElem;

    @ElementBy(id = "branch-type")
    private PageElement branchTypeTriggerElem;

    @ElementBy(id = "branch-type-menu")
    private PageElement branchTypeDropdownElem;

    @ElementBy(id = "branch-from-selector")
    private PageElement branchFromTriggerElem;

    @ElementBy(id = "branch-name")
    private PageElement branchNameElem;

    @ElementBy(id = "create-branch-submit")
    private PageElement createBranchSubmit;

    @ElementBy(cssSelector = ".buttons-container .submit-spinner")
    private PageElement createBranchSpinner;

    @ElementBy(className = "jira-issue-key")
    private PageElement jiraIssueKey;

    /**
     * Query string appended after '?' in getUrl; it is not encoded here, so callers pass
     * ready-encoded text such as the output of BranchParamsBuilder.build(). Example:
     * "repoId=3&branchType=feature" gives
     * "/plugins/servlet/create-branch?repoId=3&branchType=feature".
     */
    private final String urlParams;

    public BranchCreationPage()
    {
        // An empty string leaves the URL as "/plugins/servlet/create-branch?" with no parameters.
        this("");
    }

    public BranchCreationPage(final String urlParams)
    {
        this.urlParams = urlParams;
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/create-branch?" + urlParams;
    }

    public String getBranchType()
    {
        return getBranchTypeSelector().getSelection();
    }

    public String getBranchPrefix()
    {
        PageElement branchPrefix = elementFinder.find(By.className("branch-name-prefix"));
        // Presence is checked once, with no polling; when there is no prefix element the result is
        // "" rather than null, so callers can concatenate it directly.
        return branchPrefix.isPresent() ? branchPrefix.getText() : "";
    }

    /**
     * Returned as a timed query so callers can wait for the preview diagram to catch up after a
     * selection changes.
     */
    public TimedQuery<String> getPreviewSourceBranchName()
    {
        return elementFinder.find(By.cssSelector(".branch-diagram-create .source-ref .name")).timed().getText();
    }

    public TimedQuery<String> getPreviewTargetBranchName()
    {
        return elementFinder.find(By.cssSelector(".branch-diagram-create .target-ref .name")).timed().getText();
    }

    public String getIssueKey()
    {
        return jiraIssueKey.getText();
    }

    public BranchCreationPage setRepository(final String projectName, final String repoName)
    {
        // The selector item is looked up by "project/repo" text. Example: projectName "Project 1"
        // and repoName "rep_1" select the item named "Project 1/rep_1".
        getRepositorySelector()
                .open()
                .selectItemByName(projectName + "/" + repoName);
        // Blocks until the repository spinner is gone, so later setters do not act while the page
        // is still updating after the repository choice.
        Poller.waitUntilFalse(elementFinder.find(By.cssSelector(".repository-spinner > .spinner")).timed().isPresent());
        return this;
    }

    public BranchCreationPage setBranchType(final String branchType)
    {
        getBranchTypeSelector().setSelect(branchType);
        return this;
    }

    public BranchCreationPage setBranchFrom(final String branchId)
    {
        // Source refs are chosen by id here. Use setBranchFromOfTypeTag for tags, which switches
        // the dialog to its tags list and matches by name.
        getBranchFromSelector().open().selectItemById(branchId);
        return this;
    }

    public BranchCreationPage setBranchFromOfTypeTag(final String tagId)
    {
        getBranchFromSelector().open().selectTags().selectItemByName(tagId);
        return this;
    }

    public BranchCreationPage setBranchName(final String branchName)
    {
        // Clearing first makes the typed text replace any prefilled name instead of being appended
        // to it.
        branchNameElem.clear();
        branchNameElem.type(branchName);
        return this;
    }

    public FileBrowserPage createBranch(final String projectKey, final String repoSlug)
    {
        // A null context means the created branch is not recorded anywhere for later cleanup.
        return createBranch(projectKey, repoSlug, null);
    }

    public FileBrowserPage createBranch(final String projectKey, final String repoSlug, final TestContext context)
    {
        // The submit steps are handed as a Runnable to the inherited waitForPageLoad, and the file
        // browser is bound only after that call returns.
        waitForPageLoad(new Runnable()
        {
            @Override
            public void run()
            {
                // The submit button must be enabled before clicking. Otherwise the click would not
                // submit the form.
                Poller.waitUntilTrue(createBranchSubmit.timed().isEnabled());
                if (context != null)
                {
                    // The target name is read from the preview before the click, while the form is
                    // still on screen.
                    context.addCreatedBranch(projectKey, repoSlug, getPreviewTargetBranchName().now());
                }
                createBranchSubmit.click();
                // Waits until the submit spinner is no longer visible before leaving the runnable.
                Poller.waitUntilFalse(createBranchSpinner.timed().isVisible());
            }
        });

        // The page expected after a successful create is the file browser of the same project and
        // repository passed in.
        return pageBinder.bind(FileBrowserPage.class, projectKey, repoSlug);
    }

    public boolean hasEmptyRepositoryError()
    {
        return elementFinder.find(By.cssSelector(".repository-field .error")).isPresent();
    }

    public boolean hasBranchTypes()
    {
        return branchTypeTriggerElem.isVisible();
    }

    public boolean hasNoWriteAccess()
    {
        return elementFinder.find(By.className("no-write-access")).isPresent();
    }

    public SearchableSelector getRepositorySelector()
    {
        // A fresh selector is bound on every call around the trigger, with its dialog found by id
        // "repository-selector-dialog".
        return pageBinder.bind(SearchableSelector.class, repositorySelectorTriggerElem, By.id("repository-selector-dialog"));
    }

    public SimpleSelect getBranchTypeSelector()
    {
        // Binds a simple select from the branch-type trigger and its dropdown menu; hasBranchTypes
        // reports whether that trigger is visible.
        return pageBinder.bind(SimpleSelect.class, branchTypeTriggerElem, branchTypeDropdownElem);
    }

    public SearchableSelector getBranchFromSelector()
    {
        return pageBinder.bind(SearchableSelector.class, branchFromTriggerElem, By.id("branch-from-selector-dialog"));
    }

    public TimedQuery<Boolean> hasBuildStatus()
    {
        // The CSS "+" combinator matches only a build icon placed directly after the branch-from
        // selector.
        PageElement buildIcon = elementFinder.find(By.cssSelector("#branch-from-selector + .build-icon"));

        return buildIcon.timed().isPresent();
    }

    public BuildStatusTestHelper.State getBuildStatus()
    {
        PageElement buildIcon = elementFinder.find(By.cssSelector("#branch-from-selector + .build-icon"));

        // Waits for the icon to appear, then maps its CSS class to a state in the fixed order
        // FAILED, SUCCESSFUL, INPROGRESS, UNKNOWN, CANCELLED. The first class that matches wins.
        Poller.waitUntilTrue(buildIcon.timed().isPresent());

        if (buildIcon.hasClass("failed-build-icon"))
        {
            return BuildStatusTestHelper.State.FAILED;
        }
        if (buildIcon.hasClass("successful-build-icon"))
        {
            return BuildStatusTestHelper.State.SUCCESSFUL;
        }
        if (buildIcon.hasClass("inprogress-build-icon"))
        {
            return BuildStatusTestHelper.State.INPROGRESS;
        }
        if (buildIcon.hasClass("unknown-build-icon"))
        {
            return BuildStatusTestHelper.State.UNKNOWN;
        }
        if (buildIcon.hasClass("cancelled-build-icon"))
        {
            return BuildStatusTestHelper.State.CANCELLED;
        }
        // Returns null when the icon carries none of the five known classes.
        return null;
    }

    /**
     * Collects optional query parameters for the create-branch URL. Fields never set stay null and
     * are left out of build(); calling a setter twice keeps the last value.
     */
    public static class BranchParamsBuilder {
        private Integer repoId;
        private String branchFrom;
        private String branchType;
        private String issueKey;
        private String issueSummary;
        private String issueType;

        /**
         * Repo ID url param value
         * @param repoId to use in branch creation
         */
        public BranchParamsBuilder repo(int repoId) {
            this.repoId = repoId;
            return this;
        }

        /**
         * branchFrom url param value
         * @param branchFrom to use in branch creation
         */
        public BranchParamsBuilder branchFrom(String branchFrom) {
            this.branchFrom = branchFrom;
            return this;
        }

        /**
         * Branch type url param value
         * @param branchType to use in branch creation
         */
        public BranchParamsBuilder branchType(String branchType) {
            this.branchType = branchType;
            return this;
        }

        /**
         * Branch issue key url param value
         * @param issueKey to use in branch creation
         */
        public BranchParamsBuilder issueKey(String issueKey) {
            this.issueKey = issueKey;
            return this;
        }

        /**
         * Branch issue summary url param value
         * @param issueSummary to use in branch creation
         */
        public BranchParamsBuilder issueSummary(String issueSummary) {
            this.issueSummary = issueSummary;
            return this;
        }

        /**
         * Branch issue type url param value
         * @param issueType to use in branch creation
         */
        public BranchParamsBuilder issueType(String issueType) {
            this.issueType = issueType;
            return this;
        }

        /**
         * Build the url params that will be passed in url when creating a branch
         */
        public String build() {
            // Each non-null field is appended as "&name=value" with its value URI-encoded, in a
            // fixed order. Example: repo(3).branchType("feature") builds
            // "repoId=3&branchType=feature"; with nothing set it builds "".
            StringBuilder builder = new StringBuilder();
            if (repoId != null) builder.append("&repoId=").append(UrlUtils.uriEncode(Integer.toString(repoId)));
            if (branchFrom != null) builder.append("&branchFrom=").append(UrlUtils.uriEncode(branchFrom));
            if (branchType != null) builder.append("&branchType=").append(UrlUtils.uriEncode(branchType));
            if (issueKey != null) builder.append("&issueKey=").append(UrlUtils.uriEncode(issueKey));
            if (issueSummary != null) builder.append("&issueSummary=").append(UrlUtils.uriEncode(issueSummary));
            if (issueType != null) builder.append("&issueType=").append(UrlUtils.uriEncode(issueType));
            // Removing only the first character is enough because every appended piece starts with
            // '&'. The length check covers the empty case.
            if (builder.length() > 0 && builder.charAt(0) == '&') builder.deleteCharAt(0);
            return builder.toString();
        }
    }
}
