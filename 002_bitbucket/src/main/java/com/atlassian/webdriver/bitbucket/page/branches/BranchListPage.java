/*
 * Page object for a repository's branch list, driven mostly by single-key shortcuts: j and k move
 * the focus, f focuses the filter, Delete opens the delete dialog and o opens a compare view. The
 * optional base ref becomes a base query parameter in the page URL. When the base branch is
 * switched, the list's last-updated value is read first and handed to the new page object. That
 * page passes it on whenever it binds the BranchList.
 */
package com.atlassian.webdriver.bitbucket.page.branches;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.webdriver.bitbucket.element.BranchDeleteDialog;
import com.atlassian.webdriver.bitbucket.element.BranchList;
import com.atlassian.webdriver.bitbucket.page.BranchLayoutPage;
import com.atlassian.webdriver.bitbucket.page.compare.CommitsComparePage;
import com.atlassian.webdriver.bitbucket.page.compare.ComparePage;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.UrlUtils;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

/**
 * Page of list of branches.
 */
public class BranchListPage extends BranchLayoutPage
{
    /**
     * Null or empty means no base query parameter in the URL.
     */
    private final String baseRef;
    private final Long lastUpdated;

    public BranchListPage(String projectKey, String repoSlug)
    {
        this(projectKey, repoSlug, null, null);
    }

    public BranchListPage(String projectKey, String repoSlug, Long lastUpdated)
    {
        this(projectKey, repoSlug, lastUpdated, null);
    }

    /**
     * Both optional values may be null; the shorter constructors pass null for whichever they
     * omit.
     */
    public BranchListPage(String projectKey, String repoSlug, Long lastUpdated, String baseRef)
    {
        super(projectKey, repoSlug);
        this.baseRef = baseRef;
        this.lastUpdated = lastUpdated;
    }

    public BranchListPage deleteFocusedBranch()
    {
        // The Delete shortcut acts on the focused branch, so a branch must already be focused with
        // j or k. The modal is found by its test id and confirmed at once, and the method returns
        // without waiting for the row to disappear.
        useShortcut(Keys.DELETE);
        PageElement dialogContainer = elementFinder.find(By.cssSelector("[data-testid=\"delete-branch-modal\"]"));
        BranchDeleteDialog dialog = pageBinder.bind(BranchDeleteDialog.class, dialogContainer);
        dialog.clickConfirm();
        return this;
    }

    public BranchListPage focusFilter()
    {
        useShortcut("f");
        return this;
    }

    public BranchList getBranchList()
    {
        // Binds the list with the table element, the paged-table filter input and the stored
        // lastUpdated value.
        return pageBinder.bind(BranchList.class,
                this, elementFinder.find(By.id("branch-list")),
                elementFinder.find(By.id("paged-table-input-for-branch-list")),
                lastUpdated);
    }

    public String getMessageText()
    {
        PageElement message = getMessageElement();
        // Returns null rather than text when the empty-state element is not visible.
        return message.isVisible() ? message.getText() : null;
    }

    @Override
    public String getUrl()
    {
        String url = "/projects/" + projectKey + "/repos/" + slug + "/branches";
        // For example, projectKey PRJ, slug rep and a null or empty baseRef give
        // /projects/PRJ/repos/rep/branches. A non-empty ref is URI-encoded and added as the base
        // parameter.
        return StringUtils.isEmpty(baseRef) ? url : url + "?base=" + UrlUtils.uriEncode(baseRef);
    }

    public TimedCondition isModalVisible(String text)
    {
        // Matches any element whose whole string value equals the text, so partial text does not
        // match.
        return elementFinder.find(By.xpath("//*[.=(" + toXPathLiteral(text) + ")]")).timed().isVisible();

    }

    public BranchListPage moveToNextBranch()
    {
        useShortcut("j");
        return this;
    }

    public BranchListPage moveToPreviousBranch()
    {
        useShortcut("k");
        return this;
    }

    public ComparePage openCompare()
    {
        // The shortcut runs inside waitForPageLoad, so the compare page is bound only after the
        // navigation it triggers has loaded.
        waitForPageLoad(() -> useShortcut("o"));
        return pageBinder.bind(CommitsComparePage.class, getProjectKey(), getSlug());
    }

    public BranchListPage switchTo(String branch)
    {
        // Read from the list before the selector changes it, so the value reflects the list shown
        // before the switch.
        Long lastUpdated = ElementUtils.getLastUpdated(elementFinder.find(By.id("branch-list")));
        getBranchSelector()
                .open()
                .selectItemByName(branch);
        // The returned page carries the chosen branch as its base ref and the timestamp read
        // above.
        return pageBinder.bind(BranchListPage.class, projectKey, slug, lastUpdated, branch);
    }

    private PageElement getMessageElement()
    {
        return elementFinder.find(By.className("branch-list-empty-state"));
    }

    // Quotes the text as an XPath string literal, using concat() when it holds both quote kinds
    private static String toXPathLiteral(String text)
    {
        String value = String.valueOf(text);
        if (!value.contains("'"))
        {
            return "'" + value + "'";
        }
        if (!value.contains("\""))
        {
            return "\"" + value + "\"";
        }
        // Splits on each single quote. For the text it's "x", this returns concat('it', "'", 's
        // "x"').
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }
}
