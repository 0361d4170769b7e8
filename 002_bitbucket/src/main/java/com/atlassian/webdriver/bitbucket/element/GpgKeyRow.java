/*
 * Base for a row in a GPG key list. clickDelete reveals and clicks the row's delete action, then a
 * subclass decides which page object the result binds to.
 */
package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.TimedElement;
import com.atlassian.webdriver.bitbucket.util.ElementUtils;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

public abstract class GpgKeyRow<T> extends AbstractElementPageObject
{
    protected GpgKeyRow(@Nonnull PageElement container)
    {
        super(container);
    }

    public T clickDelete()
    {
        PageElement deleteButton = container.find(By.className("delete-action"));
        // Made visible first, since WebDriver will not click a hidden element.
        ElementUtils.makeVisible(deleteButton).click();

        return bindToNextPage();
    }

    public TimedElement timed()
    {
        return container.timed();
    }

    protected abstract T bindToNextPage();
}
