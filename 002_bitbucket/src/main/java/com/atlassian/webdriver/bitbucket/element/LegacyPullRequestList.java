/*
 * Deprecated page object for a pull request table: getRows binds each row matched by
 * Locators.tableRow as an Entry, and getColumnNames reads the header labels. Each Entry reads its
 * fields with lookups scoped to its own row, using the text, title, datetime or data attributes of
 * its cells. getPluginColumn binds an arbitrary cell to an element type the caller chooses.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.Locators;
import com.google.common.collect.Lists;

import java.util.List;

import org.openqa.selenium.By;

@Deprecated
public class LegacyPullRequestList extends LegacyElementPageObject
{
    public LegacyPullRequestList(PageElement pageElement)
    {
        super(pageElement);
    }

    public LegacyPullRequestList(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public List<Entry> getRows()
    {
        return findAll(Locators.tableRow(), Entry.class);
    }

    public List<String> getColumnNames()
    {
        final List<PageElement> headers = findAll(By.tagName("th"));
        // Lists.transform gives a lazy view, so each header's text is read when that element is
        // accessed, not here.
        return Lists.transform(headers, header -> header.getText());
    }

    public static class Entry extends LegacyElementPageObject
    {
        public Entry(PageElement pageElement)
        {
            super(pageElement);
        }

        public Entry(By locator, TimeoutType timeoutType)
        {
            super(locator, timeoutType);
        }

        public Entry(WebDriverLocatable locatable, TimeoutType timeoutType)
        {
            super(locatable, timeoutType);
        }

        public String getAuthor()
        {
            return find(By.cssSelector("td.author-avatar > span")).getAttribute("data-username");
        }

        public String getCommentCount()
        {
            // Returns the cell's title attribute rather than its text; check hasCommentCount first
            // when the count may be absent.
            return find(By.cssSelector("td.comments > span.comment-count")).getAttribute("title");
        }

        public String getMachineUpdated()
        {
            // Reads the time element's datetime attribute; getUpdated reads a title attribute from
            // the updated cell instead.
            return find(By.cssSelector("td.timestamp > time")).getAttribute("datetime");
        }

        public long getPullRequestId()
        {
            // Long.parseLong throws NumberFormatException when the attribute is missing or not a
            // whole number.
            return Long.parseLong(getAttribute("data-pullrequestid"));
        }

        public List<Participant> getReviewers()
        {
            return findAll(By.cssSelector("td.reviewers > .user-avatar"), Participant.class);
        }

        public String getStatus()
        {
            return find(By.cssSelector("span.pull-request-state-lozenge")).getText();
        }

        public String getTargetBranch()
        {
            return find(By.cssSelector("td.summary > div.state-title-and-target-branch > span.target-branch")).getText();
        }

        public String getTitle()
        {
            return find(By.cssSelector("a.pull-request-title")).getText();
        }

        public String getUpdated()
        {
            return find(By.cssSelector("td.updated > time")).getAttribute("title");
        }

        public boolean hasCommentCount()
        {
            return find(By.cssSelector("td.comments > span.comment-count")).isPresent();
        }

        public <T extends WebDriverElement> T getPluginColumn(int col, Class<T> colClass)
        {
            // col is zero-based and XPath positions start at 1, so col 0 selects td[1]; the path
            // is relative to this row.
            return find(By.xpath("td[" + (col + 1) + "]"), colClass);
        }
    }
}
