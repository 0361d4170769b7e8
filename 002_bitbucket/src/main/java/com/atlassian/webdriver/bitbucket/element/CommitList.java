/*
 * Page object for a commit table, whose rows are wrapped as CommitListEntry objects that read
 * author, message, commit id and hash, dates, signature state and build status from the row's
 * cells. getRows binds every table row through the page binder, which also injects each entry's
 * own PageBinder for the methods that bind nested page objects. JiraIssueColumnCell wraps a single
 * cell and reads its first link's text. loadNextPage delegates scrolling and waiting to
 * ElementUtils.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.bitbucket.util.Chainable;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.BuildStatusIcon;
import com.atlassian.webdriver.bitbucket.element.commit.signature.CommitSignatureDialog;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;
import com.atlassian.webdriver.bitbucket.util.Locators;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.List;

import org.openqa.selenium.By;

/**
 * Represents the list of commits.
 */
public class CommitList extends LegacyElementPageObject {

    /**
     * Entries rely on field injection, so they must be created via PageBinder.bind rather than
     * new, or pageBinder stays null.
     */
    public static class CommitListEntry {

        @Inject
        private PageBinder pageBinder;
        private final PageElement rowElement;

        public CommitListEntry(PageElement rowElement) {
            this.rowElement = rowElement;
        }

        public String getAuthor() {
            return rowElement.find(By.cssSelector("td.author")).getText();
        }

        public Avatar getAuthorAvatar() {
            return rowElement.find(By.cssSelector("td.author .user-avatar"), Avatar.class);
        }

        public String getMessage() {
            return rowElement.find(By.cssSelector("td.message")).getText();
        }

        /**
         * Display id of the commit, as shown in the list.
         * @return the commit id
         */
        public String getCommitId() {
            return rowElement.find(By.cssSelector("td.commit > a")).getText();
        }

        /**
         * The reluctant pattern deletes everything up to and including "commits/"; for example,
         * ".../repos/r/commits/abc123" becomes "abc123".
         */
        public String getCommitHash() {
            return rowElement.find(By.cssSelector("td.commit > a"), LinkElement.class)
                    .getUrl()
                    // extract the last component of the URL path which is the actual commit hash
                    .replaceAll(".*?commits\\/", "");
        }

        public Boolean isMerge() {
            return rowElement.find(By.cssSelector("td.commit > .merge-lozenge")).isPresent();
        }

        public Boolean isNotVerified() {
            return rowElement.find(By.cssSelector(".commit-signature.not-verified")).isPresent();
        }

        public Boolean isVerified() {
            return rowElement.find(By.cssSelector(".commit-signature.verified")).isPresent();
        }

        /**
         * Both date getters read the same time element: this one returns the "datetime" attribute,
         * and getCommitDate returns the "title" attribute.
         */
        public String getMachineDate() {
            return rowElement.find(By.cssSelector("td.timestamp > time")).getAttribute("datetime");
        }

        public String getCommitDate() {
            return rowElement.find(By.cssSelector("td.timestamp > time")).getAttribute("title");
        }

        /**
         * XPath positions start at 1, so columnIndex 0 selects td[1]; the cell is then bound as
         * the given class.
         */
        public <T> T getPluginColumn(int columnIndex, Class<T> columnClass) {
            // a position-based xpath so that the locator only depends on the column index
            return pageBinder.bind(columnClass, rowElement.find(By.xpath("td[" + (columnIndex + 1) + "]")));
        }

        public TimedCondition hasBuildStatus() {
            return rowElement.find(By.className("build-icon")).timed().isPresent();
        }

        public BuildStatusIcon getBuildStatusIcon() {
            final PageElement buildIcon = rowElement.find(By.cssSelector("td.build-status-commit-list-col > .build-icon"));
            return pageBinder.bind(BuildStatusIcon.class, buildIcon);
        }

        /**
         * The dialog is looked up inside the row after the click, so it must be rendered within
         * the row element.
         */
        public CommitSignatureDialog openCommitSignatureVerificationDialog() {
            rowElement.find(By.cssSelector("[data-testid='commit-signature-dialog-button']")).click();

            final PageElement commitSignatureDialog = rowElement.find(By.cssSelector("[data-testid='commit-signature-dialog']"));

            return pageBinder.bind(CommitSignatureDialog.class, commitSignatureDialog);
        }
    }

    public static class JiraIssueColumnCell {
        private final PageElement cellElement;

        public JiraIssueColumnCell(PageElement cellElement) {
            this.cellElement = cellElement;
        }

        /**
         * Throws IndexOutOfBoundsException when the cell contains no link.
         */
        public String getTriggerText() {
            final List<LinkElement> links = cellElement.findAll(By.tagName("a"), LinkElement.class);
            return links.get(0).getText();
        }
    }

    public CommitList(PageElement listContainer) {
        super(listContainer);
    }

    public CommitList(By locator, TimeoutType timeoutType) {
        super(locator, timeoutType);
    }

    /**
     * Rows come from Locators.tableRow, and each row is bound through pageBinder so that it
     * receives injection.
     */
    public List<CommitListEntry> getRows() {
        return Chainable.chain(findAll(Locators.tableRow()))
                .transform(row -> pageBinder.bind(CommitListEntry.class, row)).toList();
    }

    /**
     * Lists.transform gives a lazy view, so each header's text is read when that element is
     * accessed.
     */
    public List<String> getColumnNames() {
        List<PageElement> headers = findAll(By.tagName("th"));
        return Lists.transform(headers, header -> header.getText());
    }

    public void loadNextPage() {
        ElementUtils.scrollDocumentAndWait(this);
    }
}
