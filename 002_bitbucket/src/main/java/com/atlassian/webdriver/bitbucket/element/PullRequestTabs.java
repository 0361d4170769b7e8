package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import java.util.NoSuchElementException;

import org.openqa.selenium.By;

/**
 * The tabs of a pull request, {@code .aui-tabs}: overview, diff, commits and the like, each a
 * {@code .tabs-menu .menu-item} named by its text.
 */
public class PullRequestTabs extends LegacyElementPageObject
{
    public PullRequestTabs(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public void clickCommitsTab()
    {
        getTab("Commits").click();
    }

    public void clickDiffTab()
    {
        getTab("Diff").click();
    }

    public void clickOverviewTab()
    {
        getTab("Overview").click();
    }

    /**
     * @param name the text of the tab
     * @return the tab
     * @throws NoSuchElementException if no tab has that text
     */
    public TabItem getTab(String name)
    {
        return findAll(By.cssSelector(".tabs-menu .menu-item")).stream()
                .map(item -> pageBinder.bind(TabItem.class, item))
                .filter(tab -> name.equals(tab.getName()))
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("No pull request tab named " + name));
    }
}
