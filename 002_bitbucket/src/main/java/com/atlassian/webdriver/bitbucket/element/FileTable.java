/*
 * Page object for a file browse table that binds rows as FileRow objects. Each row gives a file's
 * name from its first link and its description from the message cell. findByFileName scans getRows
 * in order, and getFocusedRow binds the row marked as focused.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverLocatable;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.List;

import org.openqa.selenium.By;

public class FileTable extends LegacyElementPageObject
{
    public static final String ID = "browse-table";

    public FileTable(PageElement pageElement)
    {
        super(pageElement);
    }

    public FileTable(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    /**
     * Returns the first row whose link text equals fileName exactly (case-sensitive), or null when
     * no row matches.
     */
    public FileRow findByFileName(String fileName)
    {
        for(FileRow row : getRows())
        {
            if(row.getFileName().equals(fileName))
            {
                return row;
            }
        }
        return null;
    }

    public FileRow getFocusedRow()
    {
        return find(FileRow.FOCUSED_ROW_LOCATOR, FileRow.class);
    }

    public List<FileRow> getRows()
    {
        return findAll(Locators.tableRow(), FileRow.class);
    }

    public static class FileRow extends LegacyElementPageObject
    {
        /**
         * Relative to the table, so it matches a body row carrying focused-file, not a header row.
         */
        static final By FOCUSED_ROW_LOCATOR = By.cssSelector("tbody > tr.focused-file");

        public FileRow(PageElement pageElement)
        {
            super(pageElement);
        }

        public FileRow(By locator, TimeoutType timeoutType)
        {
            super(locator, timeoutType);
        }

        public FileRow(WebDriverLocatable locatable, TimeoutType timeoutType)
        {
            super(locatable, timeoutType);
        }

        public FileRow(By locator, WebDriverLocatable parent)
        {
            super(locator, parent, TimeoutType.DEFAULT);
        }

        public String getDescription()
        {
            return getDescriptionElement().getText();
        }

        public PageElement getDescriptionElement()
        {
            return find(By.cssSelector("td.message > a"));
        }

        public String getFileName()
        {
            return getFileLink().getText();
        }

        public PageElement getFileLink()
        {
            // Takes the first link anywhere in the row, so getFileName depends on the file link
            // coming before any other link in the row.
            return find(By.cssSelector("a"));
        }
    }
}
