/*
 * Wraps a dialog element for browser tests: the constructor finds the cancel control inside the
 * container, and close clicks it through JavaScript and then waits until the container is hidden.
 * isOpen supplies both the up-front check and that wait.
 */
package com.atlassian.webdriver.applinks.component.v3;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.webdriver.applinks.util.PageElementUtils;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public class EditApplinksDialog
{
    protected final PageElement container;
    protected final PageElement cancel;

    public EditApplinksDialog(@Nonnull PageElement container)
    {
        this.container = container;

        cancel = this.container.find(By.className("cancel"));
    }

    public void close()
    {
        // Visibility is checked once, without waiting, so closing a dialog that is already hidden
        // fails at once.
        if (!isOpen().now())
        {
            throw new IllegalStateException("Cannot close, dialog is not open");
        }

        PageElementUtils.jsClick(cancel);

        Poller.waitUntilFalse(isOpen());
    }

    public TimedCondition isOpen()
    {
        return container.timed().isVisible();
    }
}
