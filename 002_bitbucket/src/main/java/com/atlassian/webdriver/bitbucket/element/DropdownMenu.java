package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * A menu of actions inside a container, found by its test id: the trigger has the test id
 * {@code <testId>-trigger} and the menu the test id itself.
 */
public class DropdownMenu extends AbstractElementPageObject
{
    private final PageElement menu;
    private final PageElement trigger;

    public DropdownMenu(@Nonnull PageElement container, String testId)
    {
        super(container);
        menu = find(By.cssSelector("[data-testid='" + testId + "']"));
        trigger = find(By.cssSelector("[data-testid='" + testId + "-trigger']"));
    }

    /**
     * Opens the menu and clicks its item whose text is {@code text}.
     */
    public void clickMenuItem(String text)
    {
        trigger.click();
        Poller.waitUntilTrue(menu.timed().isVisible());
        menu.find(By.xpath(".//*[self::a or self::button][normalize-space()='" + text + "']")).click();
    }
}
