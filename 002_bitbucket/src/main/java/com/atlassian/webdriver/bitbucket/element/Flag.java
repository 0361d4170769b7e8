package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * A flag: a message shown at the top of the page, {@code .aui-flag} with its {@code .title}.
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
}
