package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.WebDriverElement;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;

import org.openqa.selenium.By;

/**
 * The navigation items of a project's or repository's sidebar: links marked by their
 * {@code data-item}, {@code settings}, {@code repositories}, {@code commits} or {@code clone}.
 */
public class ProjectSidebarNav extends WebDriverElement
{
    public ProjectSidebarNav(By locator, TimeoutType timeoutType)
    {
        super(locator, timeoutType);
    }

    public void clickSettingsItem()
    {
        getItem("settings").click();
    }

    public void clickRepositoriesItem()
    {
        getItem("repositories").click();
    }

    public void clickCommitsItem()
    {
        getItem("commits").click();
    }

    public void clickCloneItem()
    {
        getCloneItem().click();
    }

    public PageElement getCloneItem()
    {
        return getItem("clone");
    }

    private PageElement getItem(String item)
    {
        return find(By.cssSelector("[data-item='" + item + "']"));
    }
}
