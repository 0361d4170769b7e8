package com.atlassian.webdriver.bitbucket.page.compare;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.LinkElement;
import com.atlassian.webdriver.bitbucket.element.SourceTargetSelector;
import com.atlassian.webdriver.bitbucket.page.BaseRepositoryPage;
import com.atlassian.webdriver.bitbucket.page.PullRequestCreatePage;
import com.atlassian.webdriver.bitbucket.util.UrlUtils;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import org.openqa.selenium.By;

/**
 * Page object for Compare views
 */
public abstract class ComparePage extends BaseRepositoryPage {

    /**
     * tab is set by the first constructor (or by a subclass), and source and target only by the
     * second. getUrl chooses its form by which of them are null.
     */
    protected String tab;
    protected String source;
    protected String target;
    @ElementBy(className = "swap-button")
    private PageElement swapBranchesButton;
    @ElementBy(id = "show-create-pr-button")
    private PageElement createPullRequestButton;
    @ElementBy(className = "branch-compare-errors")
    private PageElement compareError;

    /**
     * Constructor for linking to the compare page without branch parameters
     */
    public ComparePage(String projectKey, String slug, String tab) {
        super(projectKey, slug);
        this.tab = tab;
    }

    /**
     * Constructor for linking to the compare page with branch parameters
     */
    public ComparePage(String projectKey, String slug, String source, String target) {
        super(projectKey, slug);
        this.source = source;
        this.target = target;
    }

    @Override
    public String getUrl() {
        String url;

        // For example, "PRJ", "repo", "diff" gives "/projects/PRJ/repos/repo/compare/diff". With
        // branches it gives "...compare/diff?sourceBranch=a&targetBranch=b" (without "/diff" when
        // tab is null). Values are not encoded, and an unset branch is written as "null".
        if (source == null && target == null) {
            if (tab != null) {
                url = String.format("/projects/%s/repos/%s/compare/%s", projectKey, slug, tab);
            } else {
                url = String.format("/projects/%s/repos/%s/compare", projectKey, slug);
            }

        } else {
            url = String.format("/projects/%s/repos/%s/compare%s?sourceBranch=%s&targetBranch=%s", projectKey, slug,
                    tab == null ? "" : "/" + tab, source, target);
        }

        return url;
    }

    /**
     * Reads the address the browser is on now, not the source field.
     */
    public String getSourceBranchFromUrl() {
        return UrlUtils.getQueryParams(driver.getCurrentUrl()).get("sourceBranch");
    }

    public String getTargetBranchFromUrl() {
        return UrlUtils.getQueryParams(driver.getCurrentUrl()).get("targetBranch");
    }

    public <T extends ComparePage> T clickSwapBranches() {
        swapBranchesButton.click();
        // Rebinds with only projectKey and slug, so the subclass needs a (String, String)
        // constructor and ends up using the tab form of the URL.
        return (T) pageBinder.bind(this.getClass(), projectKey, slug);
    }

    public SourceTargetSelector getSourceTargetSelector() {
        return pageBinder.bind(SourceTargetSelector.class);
    }

    public LinkElement getCreatePullRequestToolbarAction() {
        // Iterables.find throws NoSuchElementException when no action link has the create pull
        // request icon.
        return Iterables.find(getSidebar().getActionsLinks(), new Predicate<LinkElement>() {
            @Override
            public boolean apply(LinkElement link) {
                return link.find(By.className("icon-create-pull-request")).isPresent();
            }
        });
    }

    public boolean hasCompareError() {
        // Checks presence only, with no waiting.
        return compareError.isPresent();
    }

    public String getCompareErrorText() {
        return compareError.getText();
    }

    /**
     * Switches to another tab using the mouse
     *
     * @return the page to which the tab navigates to
     */
    public abstract ComparePage switchTab();

    /**
     * Switches to another tab using a keyboard shortcut
     *
     * @return the page to which the tab navigates to
     */
    public abstract ComparePage switchTabUsingKeyboard();

    protected <T extends ComparePage> T switchTab(Class<T> pageClass, String tabName) {
        // For example, "commits" gives ".menu-item[data-module-key=compare-commits-tab] strong".
        elementFinder.find(By.cssSelector(".menu-item[data-module-key=compare-" + tabName + "-tab] strong")).click();
        return pageBinder.bind(pageClass, projectKey, slug);
    }

    protected <T extends ComparePage> T switchTab(Class<T> pageClass, char keyboardKey) {
        useShortcut("" + keyboardKey);
        return pageBinder.bind(pageClass, projectKey, slug);
    }

    /**
     * Clicks the create pull request button and navigates to the pull request create page
     *
     * @return the pull request create page
     */
    public PullRequestCreatePage createPullRequest() {

        createPullRequestButton.click();
        return pageBinder.bind(PullRequestCreatePage.class, projectKey, slug);
    }

    public boolean isPullRequestButtonEnabled() {
        // The button counts as enabled only when it has no disabled attribute at all.
        return createPullRequestButton.getAttribute("disabled") == null;
    }
}
