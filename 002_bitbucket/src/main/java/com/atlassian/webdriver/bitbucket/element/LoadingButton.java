package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * A button that shows a spinner while the request it started is under way.
 */
public class LoadingButton extends AbstractElementPageObject
{
    public LoadingButton(@Nonnull PageElement container)
    {
        super(container);
    }

    public LoadingButton click()
    {
        container.click();
        return this;
    }

    /**
     * Waits until the button holds no spinner.
     */
    public void waitUntilFinishedLoading()
    {
        Poller.waitUntilFalse(find(By.className("aui-spinner")).timed().isPresent());
    }
}
