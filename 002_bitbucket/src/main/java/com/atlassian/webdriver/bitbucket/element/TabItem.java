package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;

import org.openqa.selenium.By;

/**
 * One tab of an AUI tabs menu, {@code .menu-item}, whose link shows the tab's pane.
 */
public class TabItem extends AbstractElementPageObject
{
    public TabItem(PageElement container)
    {
        super(container);
    }

    /**
     * @return the text of the tab
     */
    public String getName()
    {
        return container.getText().trim();
    }

    public void click()
    {
        find(By.tagName("a")).click();
    }
}
