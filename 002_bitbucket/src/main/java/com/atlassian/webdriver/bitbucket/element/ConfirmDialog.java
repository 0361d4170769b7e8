package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * A modal that asks to confirm an action, with one button per answer.
 */
public class ConfirmDialog extends AbstractElementPageObject
{
    public ConfirmDialog(@Nonnull PageElement container)
    {
        super(container);
    }

    /**
     * Clicks the button whose text is {@code text}, once the modal shows it.
     */
    public void clickButton(String text)
    {
        PageElement button = find(By.xpath(".//button[normalize-space()='" + text + "']"));
        Poller.waitUntilTrue(button.timed().isVisible());
        button.click();
    }
}
