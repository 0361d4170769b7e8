package com.atlassian.webdriver.bitbucket.element;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.annotation.Nonnull;

import org.openqa.selenium.By;

/**
 * A select whose parts carry class names made of a prefix: {@code <prefix>__control} opens
 * {@code <prefix>__menu}, which lists the {@code <prefix>__option}s.
 */
public class ReactSelect extends AbstractElementPageObject
{
    private final String classNamePrefix;

    public ReactSelect(@Nonnull PageElement container, String classNamePrefix)
    {
        super(container);
        this.classNamePrefix = classNamePrefix;
    }

    /**
     * Opens the menu and picks the first option whose text holds {@code name}.
     */
    public void selectOptionByPartialName(String name)
    {
        find(By.className(classNamePrefix + "__control")).click();
        Poller.waitUntilTrue(find(By.className(classNamePrefix + "__menu")).timed().isVisible());
        find(By.xpath(".//*[contains(concat(' ', @class, ' '), ' " + classNamePrefix + "__option ')]"
                + "[contains(., '" + name + "')]")).click();
    }
}
