package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.webdriver.bitbucket.util.Locators;

import java.util.NoSuchElementException;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * A dropdown menu: a trigger whose {@code aria-controls} names the menu it opens, and the menu's
 * items, links or buttons named by their text.
 */
public class AUIDropdown2
{
    @Inject
    private PageElementFinder elementFinder;

    private final PageElement trigger;

    public AUIDropdown2(PageElement trigger)
    {
        this.trigger = trigger;
    }

    /**
     * Clicks the trigger unless the menu is open already, then waits until it is shown.
     */
    public AUIDropdown2 open()
    {
        if (!getMenu().isVisible())
        {
            trigger.click();
        }
        Poller.waitUntilTrue(getMenu().timed().isVisible());
        return this;
    }

    /**
     * Clicks the item and waits until the menu has closed.
     */
    public void clickItem(String itemName)
    {
        findItem(itemName).click();
        Poller.waitUntilFalse(getMenu().timed().isVisible());
    }

    /**
     * @return the link or button of the menu whose text is the name
     */
    public PageElement findItem(String itemName)
    {
        return findItemByText(itemName, "a, button");
    }

    /**
     * @param text the text of the item
     * @param itemSelector what items are, e.g. "button"
     * @return the first item of the menu with that text
     * @throws NoSuchElementException if there is none
     */
    public PageElement findItemByText(String text, String itemSelector)
    {
        return getMenu().findAll(By.cssSelector(itemSelector)).stream()
                .filter(item -> text.equals(item.getText().trim()))
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("No item " + text + " in the menu"));
    }

    private PageElement getMenu()
    {
        return elementFinder.find(By.id(trigger.getAttribute(Locators.ATTR_ARIA_CONTROLS)));
    }
}
