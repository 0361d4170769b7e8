package com.atlassian.webdriver.bitbucket.page;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.webdriver.bitbucket.element.AUISideBar;

/**
 * Base of the pages that have a sidebar, {@code #content > .aui-sidebar}: project and repository
 * pages.
 */
public abstract class BaseSidebarPage extends BitbucketPage
{
    @ElementBy(cssSelector = "#content > .aui-sidebar")
    private PageElement sidebar;

    public AUISideBar getSidebar()
    {
        return pageBinder.bind(AUISideBar.class, sidebar);
    }
}
