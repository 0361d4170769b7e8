/*
 * Page object for the admin page that edits application navigator links in a REST-style table.
 * Each action scrolls the form with JavaScript, to the left before it reaches the name and URL
 * cells and to the right before it clicks the row buttons. Reading the table yields one [display
 * name, URL] pair per read-only row. A lookup by display name returns that row's index, which
 * deleteNavLink then uses to pick the row element.
 */
package com.atlassian.webdriver.bitbucket.page.admin;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.utils.WebDriverUtil;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;

public class NavLinksPage extends BitbucketAdminPage
{
    @ElementBy(id = "custom-app-admin-content")
    private PageElement tableElement;

    public NavLinksPage()
    {
    }

    public NavLinksPage(String webSudoPassword)
    {
        super(webSudoPassword);
    }

    @Override
    public String getUrl()
    {
        return "/plugins/servlet/customize-application-navigator";
    }

    public void addNavLink(String displayName, String url)
    {
        // The new link is entered in the create row: the display name goes in its named cell and
        // the URL in the third column.
        scrollTable(TableSide.LEFT);
        PageElement createRow = tableElement.find(By.cssSelector(".aui-restfultable-create tr"));
        PageElement displayNameInput = createRow.find(By.cssSelector(".custom-apps-restfultable-displayname input"));
        PageElement urlInput = createRow.find(By.cssSelector("td:nth-child(3) input"));

        displayNameInput.clear().type(displayName);
        urlInput.clear().type(url);
        // Scrolls right before clicking, so the operations cell holding the add button is reached.
        scrollTable(TableSide.RIGHT);

        createRow.find(By.cssSelector(".aui-restfultable-operations .aui-button")).click();

        // Wait until the create row no longer has the "loading" class
        Poller.waitUntilFalse(createRow.timed().hasClass("loading"));
    }

    public void deleteNavLink(String displayName)
    {
        scrollTable(TableSide.LEFT);
        // findNavLink and getTableRows run the same row query, so the index points at the same row
        // as long as the table does not change between the two calls.
        int index = findNavLink(displayName);
        if (index == -1)
        {
            throw new IllegalArgumentException("No nav link in page with display name '" + displayName + "'");
        }

        final PageElement row = getTableRows().get(index);
        scrollTable(TableSide.RIGHT);
        row.find(By.className("aui-restfultable-delete")).click();
        // Waits for the clicked row element to disappear, so the method returns only after the
        // deletion shows in the table.
        Poller.waitUntilFalse("Nav link row should be removed", row.timed().isPresent());
    }

    /**
     * Each inner list holds the display name at index 0 and the third column's text at index 1.
     * The table is scrolled left again for every row.
     */
    public List<List<String>> getNavLinks()
    {
        final List<PageElement> tableRows = getTableRows();
        List<List<String>> rows = new ArrayList<List<String>>(tableRows.size());
        for (PageElement tableRow : tableRows)
        {
            List<String> row = new ArrayList<String>(2);
            scrollTable(TableSide.LEFT);
            row.add(tableRow.find(By.className("custom-apps-restfultable-displayname")).getText());
            row.add(tableRow.find(By.cssSelector("td:nth-child(3)")).getText());
            rows.add(row);
        }
        return rows;
    }

    public boolean hasNavLink(String displayName)
    {
        return findNavLink(displayName) != -1;
    }

    /**
     * The first exact match wins, so with duplicate display names the earliest index is returned;
     * -1 means none matched.
     */
    private int findNavLink(String displayName)
    {
        final List<List<String>> navLinks = getNavLinks();
        for (int i = 0; i < navLinks.size(); i++)
        {
            if (navLinks.get(i).get(0).equals(displayName))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only read-only rows are counted, so the create row is never part of the results.
     */
    private List<PageElement> getTableRows()
    {
        return tableElement.findAll(By.className("aui-restfultable-readonly"));
    }

    /**
     * LEFT sets scrollLeft to 0 and RIGHT sets it to 1000; the browser limits a larger value to
     * the widest scroll the form allows.
     */
    private void scrollTable(TableSide side)
    {
        JavascriptExecutor executor = WebDriverUtil.as(driver, JavascriptExecutor.class);
        int scrollPos;
        switch (side)
        {
            case LEFT:
                scrollPos = 0;
                break;
            case RIGHT:
            default:
                scrollPos = 1000;
        }
        executor.executeScript("document.querySelector('.aui-page-panel-content > form.aui').scrollLeft = " + scrollPos + ";");
    }

    private enum TableSide
    {
        LEFT,
        RIGHT
    }
}
