// Stand-in for the page-object framework this library is written on: only the members the library calls.
package com.atlassian.pageobjects.elements;

import javax.inject.Inject;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.interactions.Actions;

/**
 * Chains pointer and key actions; nothing happens until {@link #perform()}.
 */
public class PageElementActions
{
    private final WebDriver driver;
    private Actions actions;

    @Inject
    public PageElementActions(WebDriver driver)
    {
        this.driver = driver;
        this.actions = new Actions(driver);
    }

    public PageElementActions moveToElement(PageElement element)
    {
        actions.moveToElement(element.asWebElement());
        return this;
    }

    public PageElementActions click()
    {
        actions.click();
        return this;
    }

    public PageElementActions sendKeys(CharSequence... keys)
    {
        actions.sendKeys(keys);
        return this;
    }

    public void perform()
    {
        actions.perform();
        actions = new Actions(driver);
    }
}
