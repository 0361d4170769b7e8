package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.NoSuchElementException;

import org.openqa.selenium.By;

/**
 * A select made of a trigger that shows the value chosen and the menu it opens, whose
 * {@code li} items are the values.
 */
public class SimpleSelect
{
    private final PageElement trigger;
    private final PageElement dropdown;

    public SimpleSelect(PageElement trigger, PageElement dropdown)
    {
        this.trigger = trigger;
        this.dropdown = dropdown;
    }

    /**
     * @return the value chosen, as the trigger shows it
     */
    public String getSelection()
    {
        return trigger.getText().trim();
    }

    /**
     * Opens the menu, picks the value and waits until the menu has closed.
     *
     * @throws NoSuchElementException if the menu has no such value
     */
    public void setSelect(String value)
    {
        trigger.click();
        Poller.waitUntilTrue(dropdown.timed().isVisible());
        dropdown.findAll(By.tagName("li")).stream()
                .filter(item -> value.equals(item.getText().trim()))
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("No value " + value + " in the select"))
                .click();
        Poller.waitUntilFalse(dropdown.timed().isVisible());
    }
}
