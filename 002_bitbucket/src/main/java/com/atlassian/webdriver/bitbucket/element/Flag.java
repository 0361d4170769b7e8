package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * A flag: a message shown at the top of the page, {@code .aui-flag} with its {@code .title} and
 * its {@code .aui-close-button}.
 */
public class Flag extends AbstractElementPageObject
{
    public Flag(@Nonnull PageElement container)
    {
        super(container);
    }

    public String getTitle()
    {
        return find(By.className("title")).getText();
    }

    public TimedCondition isVisible()
    {
        return container.timed().isVisible();
    }

    /**
     * Clicks the flag's close button and waits until the flag has gone.
     */
    public void close()
    {
        find(By.className("aui-close-button")).click();
        Poller.waitUntilFalse(isVisible());
    }
}
